/*
 * Carries a nullable position and an optional flag left null unless the caller passes one.
 */
package hu.belnenia.miluklub.events

data class EventDeleteWeeklyWeightListItemSuccess(val position: Int?, val shouldSaveAfterwards: Boolean? = null)
