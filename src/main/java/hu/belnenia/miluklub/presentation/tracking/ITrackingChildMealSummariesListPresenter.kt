/*
 * Presenter contract for paging meal summaries. It exposes end-of-results and loading-lock flags
 * beside empty, reset and load calls.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface ITrackingChildMealSummariesListPresenter : IBasePresenter {
    var isReachedEndOfResults:Boolean
    var isLoadingLocked:Boolean
    fun emptyMealSummariesList()
    fun resetPaging()
    fun loadMealSummaries()

}
