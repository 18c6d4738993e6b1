/*
 * Has no state, and default identity equality makes every new instance unequal to the others.
 */
package hu.belnenia.miluklub.events

class EventTemporaryImageDeleteSuccess
