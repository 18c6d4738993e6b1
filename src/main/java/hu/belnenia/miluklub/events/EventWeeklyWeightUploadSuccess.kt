/*
 * Wraps one WeeklyWeightModel, and copy makes a new wrapper around the same model reference.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.WeeklyWeightModel

data class EventWeeklyWeightUploadSuccess(
        val weeklyWeightModel: WeeklyWeightModel
)
