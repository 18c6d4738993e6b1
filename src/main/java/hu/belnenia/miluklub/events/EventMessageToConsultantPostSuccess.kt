package hu.belnenia.miluklub.events

/**
 * Event which signals that a message to the consultant was posted successfully.
 */
class EventMessageToConsultantPostSuccess
