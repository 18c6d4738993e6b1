/*
 * Screen contract for a paged symptom diary list. It takes result batches, sets the visibility of
 * a no-results text, removes a deleted entry by its list position and shows or hides a paging
 * loader.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import java.util.ArrayList

interface ITrackingDayListActivity : IBaseScreen {
    var childId: Long?
    fun emptyRecyclerView()
    fun handleSymptomDiariesResult(symptomDiaries: ArrayList<SymptomDiaryModel>)
    fun handleNoSymptomDiariesTextVisibility(visibility:Int)
    fun handleSymptomDiaryDeleted(position:Int)
    fun showPagingLoader()
    fun hidePagingLoader()
}
