/*
 * Presenter contract for paging symptom diaries and deleting one. Deletion takes the diary id, a
 * nullable child id and the entry's list position.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface ITrackingDayListPresenter : IBasePresenter {
    fun resetPaging()
    var isReachedEndOfResults:Boolean
    fun emptySymptomDiariesList()
    fun loadSymptomDiaries()
    fun deleteSymptomDiary(id: Long, childId: Long?, position:Int, showLoader: Boolean)
    var isLoadingLocked:Boolean
}
