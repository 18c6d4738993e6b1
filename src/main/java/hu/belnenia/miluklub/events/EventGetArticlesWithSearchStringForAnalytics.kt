/*
 * Holds one non-null search string, and data-class equality treats equal strings as equal events.
 */
package hu.belnenia.miluklub.events

data class EventGetArticlesWithSearchStringForAnalytics(val searchString: String)
