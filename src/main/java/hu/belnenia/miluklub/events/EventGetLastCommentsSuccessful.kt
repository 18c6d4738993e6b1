/*
 * Data class pairing CommentModel entries with a contentCount given by the creator, not computed
 * here.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.CommentModel

import java.util.ArrayList

data class EventGetLastCommentsSuccessful(val comments: ArrayList<CommentModel>, val contentCount: Int)
