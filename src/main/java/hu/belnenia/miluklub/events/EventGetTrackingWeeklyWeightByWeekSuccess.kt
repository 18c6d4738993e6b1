package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.WeeklyWeightModel

/**
 * Event which signals the successful processing of the weekly weight entry for a week.
 */
data class EventGetTrackingWeeklyWeightByWeekSuccess(val weeklyWeightModel: WeeklyWeightModel?, val shouldSaveAfterwards: Boolean)
