/*
 * Presenter contract for paging weekly weights, with end-of-results and loading-lock flags, and
 * for deleting one entry by id and list position.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface ITrackingMotherWeeklyWeightListPresenter : IBasePresenter {
    fun emptyWeeklyWeightsList()
    fun loadWeeklyWeights()
    fun resetPaging()
    var isReachedEndOfResults:Boolean
    var isLoadingLocked: Boolean
    /**
     * shouldSaveAfterwards defaults to false but showLoader does not, so a call that omits the
     * flag has to name showLoader.
     */
    fun deleteWeeklyWeightListItem(
        id: Long,
        position: Int,
        shouldSaveAfterwards: Boolean = false,
        showLoader: Boolean
    )
}
