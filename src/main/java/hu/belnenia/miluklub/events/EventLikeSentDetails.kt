package hu.belnenia.miluklub.events

/**
 * Event which signals that a like was sent from the details.
 */
class EventLikeSentDetails
