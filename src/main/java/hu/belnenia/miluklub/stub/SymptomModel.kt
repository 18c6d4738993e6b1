/*
 * Describes one symptom by id, name and image URL; it is the element type of the symptom lists in
 * the category and diary models, so its equals drives their list comparisons.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class SymptomModel(
        var id: Long? = null,
        var name: String? = null,
        var imageUrl: String? = null
) {
    override fun toString(): String = "SymptomModel(id=$id, name=$name, imageUrl=$imageUrl)"

    override fun equals(other: Any?): Boolean {
        other as SymptomModel
        return Objects.equals(id, other.id) && Objects.equals(name, other.name)
                && Objects.equals(imageUrl, other.imageUrl)
    }

    override fun hashCode(): Int = Objects.hash(id, name, imageUrl)
}
