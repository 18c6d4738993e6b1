package hu.belnenia.miluklub.events

/**
 * Event class to communicate the response of sending acceptance. If
 * [isAfterPopupRegistration] is true, it was sent from the popup registration screen.
 * Else, it was send from the [hu.belnenia.miluklub.fragments.navigationmenu.idea.RegistrationFragment].
 *
 */
data class EventAcceptConsentSuccess(val isAfterPopupRegistration: Boolean)
