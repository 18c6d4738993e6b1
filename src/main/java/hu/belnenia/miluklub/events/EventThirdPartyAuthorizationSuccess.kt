/*
 * Bundles a nonce, a nullable credential model and a ThirdPartyType, and only the credential may
 * be null. Data-class equality compares all three values.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ThirdPartyCredentialModel
import hu.belnenia.miluklub.stub.ThirdPartyType

data class EventThirdPartyAuthorizationSuccess(
        val nonce: String,
        val thirdPartyCredentialModel: ThirdPartyCredentialModel?,
        val thirdPartyType: ThirdPartyType
)
