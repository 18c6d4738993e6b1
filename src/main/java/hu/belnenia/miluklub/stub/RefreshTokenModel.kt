/*
 * Wraps one nullable token string and compares and hashes instances by that string alone.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class RefreshTokenModel(
        var token: String? = null
) {
    override fun toString(): String = "RefreshTokenModel(token=$token)"

    override fun equals(other: Any?): Boolean {
        // A null argument or any other type makes the result false before the field is read.
        if (other !is RefreshTokenModel) return false
        return Objects.equals(token, other.token)
    }

    override fun hashCode(): Int = Objects.hash(token)
}
