package hu.belnenia.miluklub.events

/**
 * Event class for notifying [MealDiaryFragment] about the
 * removal of a [MealDiaryModel] and passing its position in order to update the UI.
 * [shouldSaveAfterwards] determines whether a save request should be fired in [MealDiaryFragment].
 *
 */
data class EventDeleteMealSuccess(val position: Int?, val shouldSaveAfterwards: Boolean? = null)
