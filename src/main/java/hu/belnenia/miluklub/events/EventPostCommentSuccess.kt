package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.CommentModel

/**
 * Event which signals that a comment was posted successfully.
 */
data class EventPostCommentSuccess(val commentModel: CommentModel)
