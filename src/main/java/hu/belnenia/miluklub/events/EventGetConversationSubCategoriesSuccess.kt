/*
 * Wraps a non-null list of conversation subcategories in a data class.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ConversationCategoryModel

data class EventGetConversationSubCategoriesSuccess(
    val subCategories: ArrayList<ConversationCategoryModel>
)
