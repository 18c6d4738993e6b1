/*
 * Presenter contract for a single symptom diary. It fetches a diary by id or by a date string,
 * loads child or parent symptom categories, saves a diary and deletes one.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.SymptomDiaryModel

interface ITrackingDayPresenter : IBasePresenter {
    fun getSymptomDiaryById(diaryId: Long, childId: Long?)
    fun getSymptomDiaryByDate(date: String, childId: Long?, shouldSaveAfterwards: Boolean)
    fun loadChildCategories()
    fun loadParentCategories()
    fun saveSymptomDiary(symptomDiary: SymptomDiaryModel, childId: Long?)
    /**
     * Here shouldSaveAfterwards is a nullable Boolean defaulting to null, unlike the false default
     * used by the meal and weekly weight presenters.
     */
    fun deleteSymptomDiary(
        id: Long,
        childId: Long?,
        shouldSaveAfterwards: Boolean? = null,
        showLoader: Boolean
    )
}
