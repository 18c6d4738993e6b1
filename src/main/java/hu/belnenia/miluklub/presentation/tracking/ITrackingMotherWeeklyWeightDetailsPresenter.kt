package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.WeeklyWeightModel

interface ITrackingMotherWeeklyWeightDetailsPresenter : IBasePresenter {
    fun getWeeklyWeightListItemByWeek(week: Int, shouldSaveAfterwards: Boolean = false)
    fun uploadWeeklyWeightModel(wwm: WeeklyWeightModel)
    /**
     * Returns the model directly rather than through a screen callback; null when no id matches.
     */
    fun getWeeklyWeightListItemById(id: Long): WeeklyWeightModel?
    fun deleteWeeklyWeightListItem(
        id: Long,
        shouldSaveAfterwards: Boolean = false,
        showLoader: Boolean
    )
}
