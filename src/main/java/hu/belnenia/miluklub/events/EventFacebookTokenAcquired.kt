/*
 * Holds no state, and without an equals override two separate instances never compare equal.
 */
package hu.belnenia.miluklub.events

class EventFacebookTokenAcquired
