/*
 * Holds one Int position, and data-class equality compares only that position value.
 */
package hu.belnenia.miluklub.events

data class EventRemoveChildSuccess(
        val itemPosition: Int
)
