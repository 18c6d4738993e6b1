/*
 * Holds a list of favourite conversations with a total count that may be null.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ConversationModel

data class EventGetFavouriteConversationsSuccess(
    val favouriteConversations: ArrayList<ConversationModel>,
    val contentCount: Int?
)
