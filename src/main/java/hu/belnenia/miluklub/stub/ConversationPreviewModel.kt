/*
 * Mutable pairing of one ConversationCategoryModel with a list of ConversationModel entries, equal
 * when both the category and the list match in order.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ConversationPreviewModel {
    var category: ConversationCategoryModel? = null
    /**
     * A null list and an empty list are different values for equals and give different hashes.
     */
    var conversations: ArrayList<ConversationModel>? = null

    override fun toString(): String {
        return "ConversationPreviewModel(category=$category, conversations=$conversations)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ConversationPreviewModel) return false
        return category == other.category && conversations == other.conversations
    }

    override fun hashCode(): Int {
        return Objects.hash(category, conversations)
    }
}
