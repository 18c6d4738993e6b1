package hu.belnenia.miluklub.events

/**
 * Event which signals a successful password recovery.
 */
class EventPasswordRecoverySuccess
