/*
 * Copies a ConversationCategoryModel stub into a list item, field by field, keeping depth and
 * parentId so the category hierarchy survives.
 */
package hu.belnenia.miluklub.model

import hu.belnenia.miluklub.stub.ConversationCategoryModel

class ConversationCategoryHelper {

    companion object {
        fun convertConversationCategoryFromStub(from: ConversationCategoryModel): ConversationCategoryListItemModel {
            val model = ConversationCategoryListItemModel()
            model.id = from.id
            model.name = from.name
            model.depth = from.depth
            model.parentId = from.parentId
            // The item's generic count holds the category's conversation count.
            model.count = from.conversationCount
            return model
        }
    }
}
