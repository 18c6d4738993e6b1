package hu.belnenia.miluklub.events

/**
 * Event class for notifying [GrowthDiaryFragment] about the
 * removal of a [GrowthDiaryModel] and passing its position in order to update the UI.
 * [shouldSaveAfterwards] determines whether a save request should be fired in [GrowthDiaryFragment].
 *
 */
data class EventDeleteGrowthDiarySuccess(val position: Int?, val shouldSaveAfterwards: Boolean? = null)
