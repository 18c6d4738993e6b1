/*
 * Holds one conversation, possibly null; as a plain class it compares by reference, not by
 * contents.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ConversationModel

class EventGetConversationByIdSuccess(
    val conversationModel: ConversationModel?
)
