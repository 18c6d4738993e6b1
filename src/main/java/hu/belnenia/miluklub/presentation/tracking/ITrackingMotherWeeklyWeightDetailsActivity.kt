/*
 * Screen contract for weekly weight details. It receives a possibly null weekly weight with a
 * save-afterwards flag defaulting to false, closes its calendar and runs the save sequence.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.WeeklyWeightModel

interface ITrackingMotherWeeklyWeightDetailsActivity : IBaseScreen {
    fun handleWeeklyWeightForDateResult(weeklyWeightModelResult: WeeklyWeightModel?, shouldSaveAfterwards: Boolean = false)
    fun setCalendarClosed()
    fun handleSaveSequence()
}
