/*
 * Drives paged loading and deletion of a child's growth diaries for the list screen. Requests go
 * to the tracking interactor on a background executor. Results come back as events handled on the
 * main thread, where they are cached in the interactor's list and passed to the screen if one is
 * attached. Two flags gate loading: isLoadingLocked blocks overlapping requests, and
 * isReachedEndOfResults stops paging once all content has arrived.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.view.View
import hu.belnenia.miluklub.events.EventDeleteGrowthDiarySuccess
import hu.belnenia.miluklub.events.EventGetGrowthDiariesSuccess
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import org.koin.core.inject

class TrackingChildGrowthListPresenter : BasePresenter(), ITrackingChildGrowthListPresenter {

    /**
     * Starts locked, so no page loads until resetPaging unlocks it.
     */
    override var isLoadingLocked = true
    override var isReachedEndOfResults = false

    private val trackingInteractor: ITrackingInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()
        reloadDataForScreen()
    }

    /**
     * Paging is reset before loading, so the first request starts at page 1 with the lock
     * released. Both the cached list and the visible rows are cleared so old entries are not shown
     * twice.
     */
    private fun reloadDataForScreen() {

        resetPaging()
        emptyGrowthDiariesList()

        (screen as? ITrackingChildGrowthListActivity)?.emptyRecyclerView()

        loadGrowthDiaries()
    }

    override fun loadGrowthDiaries() {
        // Does nothing when there is no screen, while a request is outstanding, or after the end
        // of results was reached.
        if (screen != null && !isLoadingLocked && !isReachedEndOfResults) {
            val childId = (screen as? ITrackingChildGrowthListActivity)?.childId

            if (childId != null) {
                    (screen as? ITrackingChildGrowthListActivity)?.showPagingLoader()
                    executor.execute {
                        trackingInteractor.getGrowthDiariesWithPaging(
                            childId,
                            null,
                            false
                        )
                    }
                // The lock is set right after scheduling, on the calling thread, so scroll events
                // before the result arrives are ignored; the result handlers release it.
                isLoadingLocked = true
                }
            }
        }

    override fun resetPaging() {
        trackingInteractor.currentGrowthDiaryPage = 1
        isLoadingLocked = false
        isReachedEndOfResults = false
    }

    override fun emptyGrowthDiariesList() {
        trackingInteractor.growthDiaries.clear()
    }

    override fun deleteGrowthDiary(
        id: Long,
        childId: Long,
        position: Int,
        shouldSaveAfterwards: Boolean,
        showLoader: Boolean
    ) {
        executor.execute {
            trackingInteractor.deleteGrowthDiaryById(
                id, childId, position, shouldSaveAfterwards, showLoader
            )
        }
    }

    /**
     * A page with no items ends paging. Otherwise the page is added to the cache, and paging ends
     * once the cache holds contentCount items or more. For example, with contentCount 25 and pages
     * of 10, the third page brings the size to 25 and sets the end flag.
     */
    fun onEventMainThread(event: EventGetGrowthDiariesSuccess) {
        event.apply {
            if (growthDiaries.isEmpty()) {
                handleEmptyGrowthDiariesResult()
                return
            }
            trackingInteractor.growthDiaries.addAll(growthDiaries)
            if (trackingInteractor.growthDiaries.size >= contentCount) {

                isReachedEndOfResults = true
            }
            (screen as? ITrackingChildGrowthListActivity)?.handleGrowthDiaryResults(growthDiaries)
            (screen as? ITrackingChildGrowthListActivity)?.handleNoGrowthDiariesTextVisibility(View.GONE)

        }

        isLoadingLocked = false
    }

    fun onEventMainThread(event: EventDeleteGrowthDiarySuccess) {
        event.apply {
            // Nothing reaches the screen when the event carries no position.
            position?.let {
                (screen as? ITrackingChildGrowthListActivity)?.handleGrowthDiaryDeleted(
                    it
                )
            }
        }
    }

    /**
     * Also releases the lock and hides the loader, so neither stays on after an empty page, and
     * shows the no-data text.
     */
    private fun handleEmptyGrowthDiariesResult() {
        isReachedEndOfResults = true
        isLoadingLocked = false
        (screen as? ITrackingChildGrowthListActivity)?.hidePagingLoader()
        (screen as? ITrackingChildGrowthListActivity)?.handleNoGrowthDiariesTextVisibility(View.VISIBLE)
    }

    /**
     * Releases the lock so that a request left pending when the screen goes away does not block
     * loading later.
     */
    override fun detachScreen() {
        isLoadingLocked = false
        super.detachScreen()
    }

}
