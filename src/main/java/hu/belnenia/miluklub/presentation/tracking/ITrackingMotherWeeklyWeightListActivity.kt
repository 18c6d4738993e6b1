/*
 * Screen contract for a paged weekly weight list, shaped like the symptom diary list. Result
 * batches come in, a no-results text's visibility is set, a deleted row is removed by position and
 * a paging loader is shown or hidden.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.WeeklyWeightModel
import java.util.ArrayList

interface ITrackingMotherWeeklyWeightListActivity : IBaseScreen {
    fun emptyRecyclerView()
    fun handleWeeklyWeightsResult(weeklyWeights: ArrayList<WeeklyWeightModel>)
    fun handleNoWeeklyWeightsTextVisibility(visibility:Int)
    fun handleWeeklyWeightListItemDeleted(position:Int)
    fun showPagingLoader()
    fun hidePagingLoader()
}
