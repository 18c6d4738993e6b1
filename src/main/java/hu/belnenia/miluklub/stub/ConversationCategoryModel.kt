/*
 * Mutable category node that points to its parent by parentId and records its depth and
 * conversationCount; equality and hashing cover all five fields.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ConversationCategoryModel {
    var id: Long? = null
    var name: String? = null
    var depth: Int? = null
    /**
     * Holds an id, not a nested object, so equality never walks up the tree, and a different
     * parent shows only as a differing number.
     */
    var parentId: Long? = null
    var conversationCount: Int? = null

    override fun toString(): String {
        return "ConversationCategoryModel(id=$id, name=$name, depth=$depth, parentId=$parentId, " +
                "conversationCount=$conversationCount)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ConversationCategoryModel) return false
        return id == other.id && name == other.name && depth == other.depth && parentId == other.parentId &&
                conversationCount == other.conversationCount
    }

    override fun hashCode(): Int {
        return Objects.hash(id, name, depth, parentId, conversationCount)
    }
}
