/*
 * Has no fields, so an instance conveys nothing beyond its type.
 */
package hu.belnenia.miluklub.events

class EventEmailCodeConfirmSuccess
