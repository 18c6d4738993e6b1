package hu.belnenia.miluklub.events

/**
 * Event which signals that a like was sent for a sub comment.
 */
class EventLikeSentSubComments
