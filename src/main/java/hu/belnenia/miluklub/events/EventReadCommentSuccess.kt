/*
 * Holds a single Long comment id, and as a data class it gets value-based equals, hashCode and
 * copy.
 */
package hu.belnenia.miluklub.events

data class EventReadCommentSuccess(
        val commentId: Long
)
