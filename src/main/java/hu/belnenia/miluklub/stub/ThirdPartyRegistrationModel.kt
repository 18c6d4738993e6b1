/*
 * Carries a nonce and a list of consent types; equality and hashing use both, with the consent
 * list compared in order.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ThirdPartyRegistrationModel(
        var nonce: String? = null,
        var consents: ArrayList<ConsentType>? = null
) {
    override fun toString(): String = "ThirdPartyRegistrationModel(nonce=$nonce, consents=$consents)"

    override fun equals(other: Any?): Boolean {
        other as ThirdPartyRegistrationModel
        return Objects.equals(nonce, other.nonce) && Objects.equals(consents, other.consents)
    }

    override fun hashCode(): Int = Objects.hash(nonce, consents)
}
