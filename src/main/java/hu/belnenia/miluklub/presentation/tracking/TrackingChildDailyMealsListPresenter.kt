/*
 * Drives the daily meals screen: it asks the tracking interactor for a child's meals on one date
 * or to delete a meal, and reacts to the matching success events by updating the screen.
 * Interactor calls are handed to executor, while results arrive in the two onEventMainThread
 * handlers, which push meals or a deleted position back through
 * ITrackingChildDailyMealsListActivity. Every screen call goes through an as? cast, so nothing
 * happens when no matching screen is attached.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.view.View
import hu.belnenia.miluklub.events.EventDeleteMealSuccess
import hu.belnenia.miluklub.events.EventGetDailyMealsSuccess
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.util.IDateHelper

class TrackingChildDailyMealsListPresenter: BasePresenter(),
    ITrackingChildDailyMealsListPresenter {

    private val scope = getKoin().rootScope
    private val trackingInteractor: ITrackingInteractor by lazy {
        scope.get<ITrackingInteractor>()
    }

    /**
     * Each configuration clears the shown rows before loading, so reloaded meals replace rather
     * than add to the list.
     */
    override fun configureScreen() {
        super.configureScreen()
        reloadDataForScreen()
    }

    private fun reloadDataForScreen() {
        (screen as? ITrackingChildDailyMealsListActivity)?.emptyRecyclerView()
        loadDailyMeals()
    }

    /**
     * Loads only when a screen implementing the interface is attached and both childId and
     * mealModelDateAsString are non-null; otherwise it returns without any call. The date string
     * is converted to a UTC string before reaching the interactor.
     */
    override fun loadDailyMeals() {
        screen?.also {
            (screen as? ITrackingChildDailyMealsListActivity)?.let { trackingChildDailyMealsListActivity ->
                trackingChildDailyMealsListActivity.childId?.also { childId ->
                    (screen as? ITrackingChildDailyMealsListActivity)?.let { mainActivity ->
                        mainActivity.mealModelDateAsString?.also { mealModelDateAsString ->
                            executor.execute {
                                trackingInteractor.getDailyMealsByDate(
                                    childId,
                                    IDateHelper.convertStringDateToUTCString(mealModelDateAsString),
                                    true
                                )
                            }
                        }
                    }
                }
            }

        }

    }

    override fun deleteDailyMeal(id: Long, childId: Long, position: Int, showLoader: Boolean) {
        executor.execute {
            trackingInteractor.deleteMeal(id, childId, position, showLoader = showLoader)
        }
    }

    fun onEventMainThread(event: EventGetDailyMealsSuccess) {
        event.dailyMeals.also {
            // An empty result only shows the no-data text; rows already in the adapter are left
            // unchanged.
            if(it.isEmpty()) {
                handleEmptyDailyMealsResult()
            } else {
                (screen as? ITrackingChildDailyMealsListActivity)?.handleDailyMealResults(it)
                (screen as? ITrackingChildDailyMealsListActivity)?.handleNoDailyMealsTextVisibility(View.GONE)
            }
        }
    }

    private fun handleEmptyDailyMealsResult() {
        (screen as? ITrackingChildDailyMealsListActivity)?.handleNoDailyMealsTextVisibility(View.VISIBLE)
    }

    fun onEventMainThread(event: EventDeleteMealSuccess) {
        // A null position is ignored, so the screen removes no row.
        event.position?.also {
            (screen as? ITrackingChildDailyMealsListActivity)?.handleMealDeleted(it)
        }
    }
}
