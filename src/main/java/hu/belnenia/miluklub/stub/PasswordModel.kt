/*
 * Old and new password strings for a password change; two instances are equal only when both
 * strings match.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

data class PasswordModel(
    var oldPassword: String? = null,
    var newPassword: String? = null,
) {
    override fun equals(other: Any?): Boolean {
        other as PasswordModel
        return oldPassword == other.oldPassword && newPassword == other.newPassword
    }

    override fun hashCode(): Int = Objects.hash(oldPassword, newPassword)
}
