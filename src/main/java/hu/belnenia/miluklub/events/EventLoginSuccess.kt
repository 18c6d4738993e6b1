package hu.belnenia.miluklub.events

/**
 * Event which signals a successful login.
 */
class EventLoginSuccess
