/*
 * Holds an email and a family and given name as nullable, mutable fields, compared and hashed by
 * all three.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ThirdPartyCredentialModel(
        var email: String? = null,
        var familyName: String? = null,
        var givenName: String? = null
) {
    override fun toString(): String =
            "ThirdPartyCredentialModel(email=$email, familyName=$familyName, givenName=$givenName)"

    override fun equals(other: Any?): Boolean {
        other as ThirdPartyCredentialModel
        return Objects.equals(email, other.email) && Objects.equals(familyName, other.familyName)
                && Objects.equals(givenName, other.givenName)
    }

    /**
     * Because the fields are var, the hash follows their current values, and the hash of an
     * enclosing ThirdPartyAuthorizationModel changes with them.
     */
    override fun hashCode(): Int = Objects.hash(email, familyName, givenName)
}
