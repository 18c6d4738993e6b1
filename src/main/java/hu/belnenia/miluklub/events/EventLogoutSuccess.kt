package hu.belnenia.miluklub.events

/**
 * Event which signals a successful logout.
 */
class EventLogoutSuccess
