/*
 * Has no fields, so an instance carries only its type and no data.
 */
package hu.belnenia.miluklub.events

class EventEditProfileSuccess
