/*
 * Data class holding a nullable GrowthDiaryModel and a shouldSaveAfterwards flag for whoever
 * receives it.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.GrowthDiaryModel

data class EventGetGrowthDiaryByMonthSuccess(val growthDiaryModel: GrowthDiaryModel?, val shouldSaveAfterwards: Boolean)
