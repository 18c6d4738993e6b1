/*
 * Header block that carries optional content text; Jackson selects it from the block base class
 * under the name HeaderBlockModel.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

data class HeaderBlockModel(
    var content: String? = null,
) : ProductBlockModel() {
    override fun equals(other: Any?): Boolean {
        if (other !is HeaderBlockModel) return false
        return super.equals(other) && content == other.content
    }

    /**
     * Combines the content hash with the base hash 1, so a null content gives Objects.hash(null) =
     * 31, and 31 xor 1 = 30.
     */
    override fun hashCode(): Int = Objects.hash(content) xor super.hashCode()
}
