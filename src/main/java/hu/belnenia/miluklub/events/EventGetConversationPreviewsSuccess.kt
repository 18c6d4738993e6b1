/*
 * Wraps a non-null list of conversation previews in a data class compared by contents.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ConversationPreviewModel

data class EventGetConversationPreviewsSuccess(
    val conversationPreviews: ArrayList<ConversationPreviewModel>
)
