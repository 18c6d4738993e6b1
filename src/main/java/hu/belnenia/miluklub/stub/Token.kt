/*
 * Pairs a token string, held in _Token, with a validTo date; two tokens are equal only when the
 * string and the exact millisecond of validTo both match.
 */
package hu.belnenia.miluklub.stub

import java.util.Date
import java.util.Objects

open class Token(
        var _Token: String? = null,
        var validTo: Date? = null
) {
    override fun toString(): String = "Token(_Token=${_Token}, validTo=$validTo)"

    override fun equals(other: Any?): Boolean {
        other as Token
        return Objects.equals(_Token, other._Token) && Objects.equals(validTo, other.validTo)
    }

    override fun hashCode(): Int = Objects.hash(_Token, validTo)
}
