/*
 * Holds a list of commented conversations plus a total count that may be null.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ConversationModel

data class EventGetCommentedConversationsSuccess(
    val commentedConversations: ArrayList<ConversationModel>,
    val contentCount: Int?
)
