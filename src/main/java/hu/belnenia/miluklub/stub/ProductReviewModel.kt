/*
 * Holds one review as seven nullable, mutable fields, with equality and hashing based on the
 * values of all of them, so two instances with the same contents compare equal.
 */
package hu.belnenia.miluklub.stub

import java.util.Date
import java.util.Objects

open class ProductReviewModel(
        var id: Long? = null,
        var name: String? = null,
        var score: Int? = null,
        var note: String? = null,
        var answer: String? = null,
        var insertDate: Date? = null,
        var answerDate: Date? = null
) {
    override fun toString(): String =
            "ProductReviewModel(id=$id, name=$name, score=$score, note=$note, answer=$answer, insertDate=$insertDate, answerDate=$answerDate)"

    override fun equals(other: Any?): Boolean {
        other as ProductReviewModel
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(score, other.score)
                && Objects.equals(note, other.note) && Objects.equals(answer, other.answer)
                && Objects.equals(insertDate, other.insertDate) && Objects.equals(answerDate, other.answerDate)
    }

    /**
     * Hashes the same seven fields that equals compares, so equal reviews get equal hashes; the
     * Date fields compare and hash by their millisecond value.
     */
    override fun hashCode(): Int = Objects.hash(id, name, score, note, answer, insertDate, answerDate)
}
