/*
 * Holds only a ThirdPartyType, which data-class equals and hashCode compare by value.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ThirdPartyType

data class EventThirdPartyRegisterSuccessForAnalytics(
        val thirdPartyType: ThirdPartyType
)
