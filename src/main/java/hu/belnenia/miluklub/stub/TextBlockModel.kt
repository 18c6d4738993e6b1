/*
 * Extends ProductBlockModel with one nullable text field.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class TextBlockModel(
        var text: String? = null
) : ProductBlockModel() {
    override fun toString(): String = "TextBlockModel(text=$text)"

    override fun equals(other: Any?): Boolean {
        other as TextBlockModel
        return super.equals(other) && Objects.equals(text, other.text)
    }

    /**
     * XORs the text hash with the parent's hash, matching equals, which needs both the parent
     * comparison and the text to agree.
     */
    override fun hashCode(): Int = Objects.hash(text) xor super.hashCode()
}
