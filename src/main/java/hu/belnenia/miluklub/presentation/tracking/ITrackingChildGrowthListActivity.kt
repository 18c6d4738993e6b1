/*
 * Screen contract for a list of growth diaries: results, removal by position, visibility for the
 * empty text, clearing, and a paging loader that can be shown and hidden.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.GrowthDiaryModel

interface ITrackingChildGrowthListActivity : IBaseScreen {

    fun handleGrowthDiaryResults(growthDiaries: ArrayList<GrowthDiaryModel>)
    fun handleGrowthDiaryDeleted(position: Int)
    fun handleNoGrowthDiariesTextVisibility(visibility: Int)
    fun emptyRecyclerView()
    fun showPagingLoader()
    fun hidePagingLoader()

    var childId: Long?
}
