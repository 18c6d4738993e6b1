/*
 * Runs the paging and deletion logic behind the diary list: it starts interactor calls on the
 * executor, keeps the accumulated diaries in the interactor and forwards main-thread result events
 * to the attached screen. Two flags gate loading: isLoadingLocked stops overlapping requests and
 * isReachedEndOfResults stops requests after the last page. Loading starts locked, so resetPaging
 * must run before any load.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.view.View

import hu.belnenia.miluklub.events.EventDeleteSymptomDiarySuccess
import hu.belnenia.miluklub.events.EventGetTrackingSymptomsDiarySuccess
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter

import org.koin.core.inject

class TrackingDayListPresenter : BasePresenter(), ITrackingDayListPresenter {

    override var isLoadingLocked = true
    override var isReachedEndOfResults: Boolean = false
    private val trackingInteractor: ITrackingInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()
        reloadDataForScreen()
    }

    /**
     * Resets paging state, clears the stored diaries and clears the shown rows, so the fetch that
     * follows starts from page one.
     */
    private fun reloadDataForScreen() {
        resetPaging()
        emptySymptomDiariesList()

        (screen as? ITrackingDayListActivity)?.emptyRecyclerView()

        loadSymptomDiaries()
    }

    override fun loadSymptomDiaries() {
        // The lock is set right after the fetch is queued, so later bottom-of-list scroll events
        // are ignored until the result event clears it.
        if (screen != null && !isLoadingLocked && !isReachedEndOfResults) {
            (screen as? ITrackingDayListActivity)?.showPagingLoader()

            val childId = (screen as? ITrackingDayListActivity)?.childId
            executor.execute {
                trackingInteractor.getTrackingSymptomDiariesWithPaging(childId, false)
            }
            isLoadingLocked = true
        }
    }


    override fun resetPaging() {
        trackingInteractor.currentSymptomDiaryPage = 1
        isLoadingLocked = false
        isReachedEndOfResults = false
    }

    override fun emptySymptomDiariesList() {
        trackingInteractor.symptomDiaries.clear()
    }

    override fun deleteSymptomDiary(id: Long, childId: Long?, position: Int, showLoader: Boolean) {
        executor.execute {
            trackingInteractor.deleteSymptomDiaryById(id, childId, position, showLoader = showLoader)
        }
    }

    fun onEventMainThread(event: EventGetTrackingSymptomsDiarySuccess) {
        val symptomDiaries = event.symptomDiaries
        val totalSymptomDiaries = event.contentCount

        if (symptomDiaries.isNotEmpty()) {
            trackingInteractor.symptomDiaries.addAll(symptomDiaries)
            // The end is reached once the accumulated count meets the event's contentCount; for
            // example, pages of 10, 10 and 5 against a contentCount of 25 stop after the third
            // page.
            if (trackingInteractor.symptomDiaries.size >= totalSymptomDiaries) {
                isReachedEndOfResults = true
            }
            (screen as? ITrackingDayListActivity)?.handleSymptomDiariesResult(symptomDiaries)
            (screen as? ITrackingDayListActivity)?.handleNoSymptomDiariesTextVisibility(View.GONE)
            isLoadingLocked = false
        } else {
            handleEmptySymptomDiariesResult()
        }
    }

    fun onEventMainThread(event: EventDeleteSymptomDiarySuccess) {
        // A success event without a position removes no row.
        event.position?.let {
            (screen as? ITrackingDayListActivity)?.handleSymptomDiaryDeleted(it)
        }
    }


    private fun handleEmptySymptomDiariesResult() {
        isReachedEndOfResults = true
        isLoadingLocked = false
        (screen as? ITrackingDayListActivity)?.hidePagingLoader()
        (screen as? ITrackingDayListActivity)?.handleNoSymptomDiariesTextVisibility(View.VISIBLE)
    }

    /**
     * Clears the lock so a fetch still pending when the screen detaches cannot leave loading
     * blocked.
     */
    override fun detachScreen() {
        isLoadingLocked = false
        super.detachScreen()
    }
}
