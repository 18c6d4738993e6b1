package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.CommentModel

/**
 * Event class to notify the [hu.belnenia.miluklub.fragments.conversation.detail.ConversationDetailFragment.conversationDetailAdapter]
 * about the modified comment.
 *
 */
data class EventCommentEditSuccess(val commentModel: CommentModel)
