/*
 * Holds one nullable CommentModel, with equals and copy generated by the data class.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.CommentModel

data class EventGetCommentByIdSuccess(val commentModel: CommentModel?)
