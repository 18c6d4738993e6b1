/*
 * Carries the list position of a child whose deletion is requested.
 */
package hu.belnenia.miluklub.events

data class EventChildDeleteRequest(val position: Int)
