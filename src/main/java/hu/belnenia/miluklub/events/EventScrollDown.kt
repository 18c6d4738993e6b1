/*
 * Has no fields or members, so code receiving it can only react to its type.
 */
package hu.belnenia.miluklub.events

class EventScrollDown
