/*
 * Holds a non-null list of conversation categories; as a plain class, equality is by reference.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ConversationCategoryModel

class EventGetConversationCategoriesSuccess(
    val categories: ArrayList<ConversationCategoryModel>
)
