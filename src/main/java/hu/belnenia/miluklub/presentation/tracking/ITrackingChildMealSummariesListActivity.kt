/*
 * Screen contract for a paged list of meal summaries. It holds the child id, receives result
 * batches, sets the visibility of a no-results text and shows or hides a paging loader.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.MealModel
import java.util.ArrayList

interface ITrackingChildMealSummariesListActivity : IBaseScreen {
    var childId: Long?
    fun emptyRecyclerView()
    fun handleMealSummaryResults(mealSummaries: ArrayList<MealModel>)
    fun handleNoMealSummariesTextVisibility(visibility: Int)
    fun showPagingLoader()
    fun hidePagingLoader()

}
