package hu.belnenia.miluklub.events

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

/**
 * Event to notify that the authentication process has finished.
 *
 */
class EventAuthFinished(var exp: MobileAppException? = null)
