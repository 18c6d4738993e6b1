/*
 * Empty EventBus event; a resumed CvActivity hides its loader on it.
 */
package hu.belnenia.cvframeworklibrary.communication.event

class EventHideLoader
