/*
 * Drives paging for the meal summaries list by loading pages through the interactor on a
 * background executor, caching them in the interactor and pushing each page to the attached
 * screen. Two flags gate requests: isLoadingLocked blocks a new request while one is pending, and
 * isReachedEndOfResults stops paging once every item has arrived. Loading starts locked, so
 * resetPaging must run before any load can go through.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.view.View

import hu.belnenia.miluklub.events.EventGetMealSummariesSuccess
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter

import org.koin.core.KoinComponent
import org.koin.core.inject

class TrackingChildMealSummariesListPresenter : BasePresenter(), ITrackingChildMealSummariesListPresenter, KoinComponent {

    override var isReachedEndOfResults = false
    private val trackingInteractor: ITrackingInteractor by inject()
    override var isLoadingLocked = true

    override fun configureScreen() {
        super.configureScreen()

        reloadDataForScreen()
    }

    override fun loadMealSummaries() {
        if (screen == null) return
        if (isLoadingLocked) return
        if (isReachedEndOfResults) return
        (screen as? ITrackingChildMealSummariesListActivity)?.childId?.let { childId ->
            (screen as? ITrackingChildMealSummariesListActivity)?.showPagingLoader()

            // The request runs off the main thread, and its result comes back through
            // onEventMainThread, which clears the lock again.
            executor.execute { trackingInteractor.getMealSummariesWithPaging(childId, false) }
            isLoadingLocked = true
        }
    }

    /**
     * Resets the page and the flags before loading, so the first request passes the guards in
     * loadMealSummaries.
     */
    private fun reloadDataForScreen(){
        resetPaging()
        emptyMealSummariesList()
        (screen as? ITrackingChildMealSummariesListActivity)?.emptyRecyclerView()
        loadMealSummaries()
    }

    override fun resetPaging() {
        trackingInteractor.currentMealSummaryPage = 1
        isLoadingLocked = false
        isReachedEndOfResults = false
    }

    override fun emptyMealSummariesList() {
        trackingInteractor.mealSummaries.clear()
    }

    fun onEventMainThread(event: EventGetMealSummariesSuccess) {
        val mealSummaries = event.mealSummaries
        val contentCount = event.contentCount

        if (mealSummaries.isEmpty()) {
            handleEmptyMealSummariesResult()
            return
        }

        trackingInteractor.mealSummaries.addAll(mealSummaries)

        // With contentCount 25 and ten items a page, the third page brings the cache to 25 and
        // ends paging.
        if (trackingInteractor.mealSummaries.size >= contentCount) {
            isReachedEndOfResults = true
        }

        (screen as? ITrackingChildMealSummariesListActivity)?.handleMealSummaryResults(mealSummaries)
        (screen as? ITrackingChildMealSummariesListActivity)?.handleNoMealSummariesTextVisibility(View.GONE)
        isLoadingLocked = false
    }

    private fun handleEmptyMealSummariesResult() {
        // An empty page also ends paging and shows the no-data text.
        isReachedEndOfResults = true
        isLoadingLocked = false
        (screen as? ITrackingChildMealSummariesListActivity)?.hidePagingLoader()
        (screen as? ITrackingChildMealSummariesListActivity)?.handleNoMealSummariesTextVisibility(View.VISIBLE)
    }

    override fun detachScreen() {
        // Clears the lock so a request still pending at detach does not leave loading blocked.
        isLoadingLocked = false

        super.detachScreen()
    }
}
