/*
 * Carries no data, and distinct instances compare by identity, so only the type itself matters.
 */
package hu.belnenia.miluklub.events

class EventRegistrationConsentAccepted
