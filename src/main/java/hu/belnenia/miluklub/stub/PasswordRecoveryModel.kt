/*
 * Email address and nonce used for password recovery, compared and hashed on both values.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

data class PasswordRecoveryModel(
    var email: String? = null,
    var nonce: String? = null,
) {
    override fun equals(other: Any?): Boolean {
        other as PasswordRecoveryModel
        return email == other.email && nonce == other.nonce
    }

    override fun hashCode(): Int = Objects.hash(email, nonce)
}
