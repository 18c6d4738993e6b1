/*
 * Presenter contract for loading and deleting growth diaries, with paging reset and list clearing.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface ITrackingChildGrowthListPresenter : IBasePresenter {

    fun loadGrowthDiaries()
    fun deleteGrowthDiary(id: Long, childId: Long, position: Int, shouldSaveAfterwards: Boolean, showLoader: Boolean)
    fun resetPaging()
    fun emptyGrowthDiariesList()

    /**
     * Mutable paging flags for locking loads and marking that no more results remain.
     */
    var isLoadingLocked: Boolean
    var isReachedEndOfResults: Boolean
}
