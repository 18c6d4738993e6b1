/*
 * A marker type with no fields, so its instances differ only by reference identity.
 */
package hu.belnenia.miluklub.events

class EventThirdPartyRegisterSuccess
