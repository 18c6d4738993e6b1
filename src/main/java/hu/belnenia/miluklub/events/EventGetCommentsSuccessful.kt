/*
 * Carries a list of comments, their total count and a DirectionEnum value; none of the three may
 * be null.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.enums.DirectionEnum
import hu.belnenia.miluklub.stub.CommentModel

data class EventGetCommentsSuccessful(
    val comments: ArrayList<CommentModel>,
    val contentCount: Int,
    val direction: DirectionEnum
)
