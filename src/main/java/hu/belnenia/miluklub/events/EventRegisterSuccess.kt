package hu.belnenia.miluklub.events

/**
 * Esemény osztály, amely csak jelző osztály.
 */
class EventRegisterSuccess
