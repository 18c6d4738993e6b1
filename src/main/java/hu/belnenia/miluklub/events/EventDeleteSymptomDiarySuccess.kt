/*
 * Carries a nullable position and an optional flag that defaults to null when omitted.
 */
package hu.belnenia.miluklub.events

data class EventDeleteSymptomDiarySuccess(val position: Int?, val shouldSaveAfterwards: Boolean? = null)
