/*
 * Presenter contract for a single growth diary: look it up by month or by id, save it, and delete
 * it, with optional loader display.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.GrowthDiaryModel

interface ITrackingChildGrowthPresenter : IBasePresenter {

    fun getGrowthDiaryByMonth(childId: Long, month: Int, shouldSaveAfterwards: Boolean, showLoader: Boolean)
    fun getGrowthDiaryById(growthDiaryId: Long): GrowthDiaryModel
    fun saveGrowthDiaryModel(childId: Long, growthDiaryModel: GrowthDiaryModel, showLoader: Boolean)
    /**
     * shouldSaveAfterwards defaults to false, so callers may leave it out, but showLoader is
     * always required.
     */
    fun deleteGrowthDiaryById(growthDiaryId: Long, childId: Long, shouldSaveAfterwards: Boolean = false, showLoader: Boolean)

}
