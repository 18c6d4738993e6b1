/*
 * Carries one sign-up: family and given name, email, password and a list of consent types, all
 * nullable and mutable.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class RegistrationModel(
        var familyName: String? = null,
        var givenName: String? = null,
        var email: String? = null,
        var password: String? = null,
        var consents: ArrayList<ConsentType>? = null
) {
    override fun toString(): String =
            "RegistrationModel(familyName=$familyName, givenName=$givenName, email=$email, password=$password, consents=$consents)"

    override fun equals(other: Any?): Boolean {
        other as RegistrationModel
        return Objects.equals(familyName, other.familyName) && Objects.equals(givenName, other.givenName)
                && Objects.equals(email, other.email) && Objects.equals(password, other.password)
                && Objects.equals(consents, other.consents)
    }

    /**
     * Equality and hash cover all five fields; consents compares as an ordered list, so the same
     * consent types in a different order make two models unequal.
     */
    override fun hashCode(): Int = Objects.hash(familyName, givenName, email, password, consents)
}
