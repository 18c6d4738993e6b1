/*
 * Has no fields, so the type itself is all an instance carries.
 */
package hu.belnenia.miluklub.events

class EventForgottenPasswordEmailCorrect
