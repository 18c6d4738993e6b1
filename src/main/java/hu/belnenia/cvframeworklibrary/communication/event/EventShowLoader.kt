/*
 * Empty EventBus event; a resumed CvActivity shows its loader on it.
 */
package hu.belnenia.cvframeworklibrary.communication.event

class EventShowLoader
