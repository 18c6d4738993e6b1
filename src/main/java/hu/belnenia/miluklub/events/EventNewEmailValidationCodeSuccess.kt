package hu.belnenia.miluklub.events

/**
 * Event which signals that a new e-mail validation code was requested successfully.
 */
class EventNewEmailValidationCodeSuccess
