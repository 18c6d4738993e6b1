/*
 * A class with no fields whose type alone carries meaning, and distinct instances never compare
 * equal.
 */
package hu.belnenia.miluklub.events

class EventSaveSymptomDiarySuccess
