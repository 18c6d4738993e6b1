package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ConsentModel

/**
 * Event which signals the successful retrieval of an unread consent.
 */
class EventGetUnreadConsentSuccess(val consent: ConsentModel?, val isRegistration: Boolean, val isAfterPopupRegistration: Boolean)
