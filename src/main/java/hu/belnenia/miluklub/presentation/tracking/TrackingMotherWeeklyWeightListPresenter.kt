/*
 * Runs a paged list of weekly weights. Pages are fetched through the tracking interactor on a
 * background executor, and results come back as events handled on the main thread. The interactor
 * holds the page counter and the list built so far. This presenter keeps two flags,
 * isLoadingLocked and isReachedEndOfResults, which decide whether another page may be requested.
 * configureScreen resets paging, clears the list and view, then requests the first page; each
 * result appends items and unlocks loading.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.view.View
import hu.belnenia.miluklub.events.EventDeleteWeeklyWeightListItemSuccess
import hu.belnenia.miluklub.events.EventGetTrackingWeeklyWeightsSuccess
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import org.koin.core.inject

class TrackingMotherWeeklyWeightListPresenter : BasePresenter(), ITrackingMotherWeeklyWeightListPresenter {

    private val trackingInteractor: ITrackingInteractor by inject()

    /**
     * Starts locked, so no page is requested until resetPaging unlocks it.
     */
    override var isLoadingLocked = true
    override var isReachedEndOfResults = false

    override fun configureScreen() {
        super.configureScreen()
        reloadDataForScreen()
    }

    private fun reloadDataForScreen() {
        resetPaging()
        emptyWeeklyWeightsList()
        (screen as? ITrackingMotherWeeklyWeightListActivity)?.emptyRecyclerView()
        loadWeeklyWeights()
    }

    override fun loadWeeklyWeights() {
        if (screen != null && !isLoadingLocked && !isReachedEndOfResults) {
            (screen as? ITrackingMotherWeeklyWeightListActivity)?.showPagingLoader()
            executor.execute {
                trackingInteractor.getTrackingWeeklyWeightsWithPaging(false)
            }
            // Locked right after dispatch, so repeated scroll calls send no second request until a
            // result event unlocks it.
            isLoadingLocked = true
        }
    }

    override fun resetPaging() {
        trackingInteractor.currentWeeklyWeightPage = 1
        isLoadingLocked = false
        isReachedEndOfResults = false
    }

    override fun emptyWeeklyWeightsList() {
        trackingInteractor.weeklyWeights.clear()
    }

    override fun deleteWeeklyWeightListItem(
        id: Long,
        position: Int,
        shouldSaveAfterwards: Boolean,
        showLoader: Boolean
    ) {
        executor.execute {
            trackingInteractor.deleteWeeklyWeightListItemById(
                id = id,
                position = position,
                shouldSaveAfterwards = shouldSaveAfterwards,
                showLoader = showLoader
            )
        }
    }

    fun onEventMainThread(event: EventGetTrackingWeeklyWeightsSuccess) {
        val weeklyWeights = event.weeklyWeights
        val contentCount = event.contentCount
        // An empty page is also treated as the end, and the list shows its no-items text when it holds
        // no items.
        if (weeklyWeights.isEmpty()) {
            handleEmptyWeeklyWeightsResult()
            return
        }

        trackingInteractor.weeklyWeights.addAll(weeklyWeights)
        // With contentCount 25, 20 items already held and 5 arriving, the size reaches 25, so the
        // end flag is set and loadWeeklyWeights requests no more pages.
        if (trackingInteractor.weeklyWeights.size >= contentCount) {
            isReachedEndOfResults = true
        }

        (screen as? ITrackingMotherWeeklyWeightListActivity)?.handleWeeklyWeightsResult(
            weeklyWeights = weeklyWeights
        )

        (screen as? ITrackingMotherWeeklyWeightListActivity)?.handleNoWeeklyWeightsTextVisibility(
            visibility = View.GONE
        )

        isLoadingLocked = false
    }

    fun onEventMainThread(event: EventDeleteWeeklyWeightListItemSuccess) {
        // A null position means no row removal is passed to the view.
        event.position?.let { position ->
            (screen as? ITrackingMotherWeeklyWeightListActivity)?.handleWeeklyWeightListItemDeleted(
                position = position
            )
        }
    }

    private fun handleEmptyWeeklyWeightsResult() {
        isReachedEndOfResults = true
        isLoadingLocked = false

        (screen as? ITrackingMotherWeeklyWeightListActivity)?.hidePagingLoader()

        // The no-items text appears only when earlier pages also brought nothing, not when a later
        // page comes back empty.
        if (trackingInteractor.weeklyWeights.isEmpty()) {
            (screen as? ITrackingMotherWeeklyWeightListActivity)?.handleNoWeeklyWeightsTextVisibility(
                visibility = View.VISIBLE
            )
        }
    }

    override fun detachScreen() {
        // Clears the lock so paging is not left blocked if the screen detaches before a result
        // event arrives.
        isLoadingLocked = false
        super.detachScreen()
    }
}
