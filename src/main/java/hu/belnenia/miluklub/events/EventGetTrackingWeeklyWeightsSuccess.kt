package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.WeeklyWeightModel

import java.util.ArrayList

/**
 * Event which signals the successful processing of a weekly weight list.
 */
data class EventGetTrackingWeeklyWeightsSuccess(val weeklyWeights: ArrayList<WeeklyWeightModel>, val contentCount: Int)
