/*
 * Extends ProductBlockModel with a link; equals and hashCode combine the parent's result with
 * link, while toString prints only link.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class EmbeddedBlockModel : ProductBlockModel() {
    var link: String? = null

    override fun toString(): String {
        return "EmbeddedBlockModel(link=$link)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is EmbeddedBlockModel) return false
        return super.equals(other) && link == other.link
    }

    override fun hashCode(): Int {
        return Objects.hash(link) xor super.hashCode()
    }
}
