/*
 * Carries a non-null list of conversations, a total count that may be null and a ViewType that may
 * be null.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ConversationModel
import hu.belnenia.miluklub.stub.ViewType

data class EventGetConversationsSuccess(
    val conversations: ArrayList<ConversationModel>,
    val contentCount: Int?,
    val viewType: ViewType?
)
