/*
 * Bundles a token, a nonce and a provider type with an optional nested credential model; equality
 * and hashing include the nested model, which compares by its own email and names.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ThirdPartyAuthorizationModel(
        var token: String? = null,
        var nonce: String? = null,
        var type: ThirdPartyType? = null,
        var thirdPartyCredentialModel: ThirdPartyCredentialModel? = null
) {
    override fun toString(): String =
            "ThirdPartyAuthorizationModel(token=$token, nonce=$nonce, type=$type, thirdPartyCredentialModel=$thirdPartyCredentialModel)"

    override fun equals(other: Any?): Boolean {
        other as ThirdPartyAuthorizationModel
        // type is an enum, so this check passes only when both sides hold the same constant or
        // both are null.
        return Objects.equals(token, other.token) && Objects.equals(nonce, other.nonce)
                && Objects.equals(type, other.type)
                && Objects.equals(thirdPartyCredentialModel, other.thirdPartyCredentialModel)
    }

    override fun hashCode(): Int = Objects.hash(token, nonce, type, thirdPartyCredentialModel)
}
