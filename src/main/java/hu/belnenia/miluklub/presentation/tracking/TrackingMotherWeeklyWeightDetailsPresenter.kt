/*
 * Backs the weekly-weight details screen. Upload, delete and fetch-by-week requests go to the
 * tracking interactor through the executor, and each result comes back as an event handled in an
 * onEventMainThread method, which either finishes the screen or hands the data to it. Delete and
 * fetch carry a shouldSaveAfterwards flag that travels through the interactor and returns in the
 * success event, so the screen can chain a save after the delete or lookup. Lookup by id is the
 * only synchronous path, and it reads the interactor's cached list.
 */
package hu.belnenia.miluklub.presentation.tracking

import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.miluklub.events.EventDeleteWeeklyWeightListItemSuccess
import hu.belnenia.miluklub.events.EventGetTrackingWeeklyWeightByWeekSuccess
import hu.belnenia.miluklub.events.EventWeeklyWeightUploadSuccess
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.WeeklyWeightModel
import hu.belnenia.miluklub.util.CryptoHelper

import org.koin.core.inject

class TrackingMotherWeeklyWeightDetailsPresenter: BasePresenter(), ITrackingMotherWeeklyWeightDetailsPresenter {

    private val trackingInteractor: ITrackingInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()
        (screen as? ITrackingMotherWeeklyWeightDetailsActivity)?.setCalendarClosed()
    }

    override fun uploadWeeklyWeightModel(wwm: WeeklyWeightModel) {
        executor.execute {
            trackingInteractor.uploadWeeklyWeightModel(
                wwm = wwm
            )
        }
    }

    override fun deleteWeeklyWeightListItem(
        id: Long,
        shouldSaveAfterwards: Boolean,
        showLoader: Boolean
    ) {
        executor.execute {
            trackingInteractor.deleteWeeklyWeightListItemById(
                id = id,
                shouldSaveAfterwards = shouldSaveAfterwards,
                showLoader = showLoader
            )
        }
    }

    override fun getWeeklyWeightListItemByWeek(week: Int, shouldSaveAfterwards: Boolean) {
        executor.execute {
            trackingInteractor.getTrackingWeeklyWeightListItemByWeek(
                week = week,
                shouldSaveAfterwards = shouldSaveAfterwards,
                showLoader = true
            )
        }
    }

    /**
     * Runs on the caller's thread against whatever weeklyWeights the interactor currently holds,
     * and returns null when no item has that id.
     */
    override fun getWeeklyWeightListItemById(id: Long): WeeklyWeightModel? {
        return trackingInteractor.weeklyWeights.firstOrNull { it.id == id }
    }

    /**
     * Needs a loaded profile, since its id is MD5-hashed into the analytics event; the screen is
     * finished only after the event is logged.
     */
    fun onEventMainThread(event: EventWeeklyWeightUploadSuccess) {
        firebaseAnalytics.logEvent("add_mother_weight") {
            param("category", "Diary")
            param("value", event.weeklyWeightModel.week.toString())
            param("id", CryptoHelper.convertToMD5(getProfileModel()!!.id.toString()))
        }
        screen?.finish()
    }

    fun onEventMainThread(event: EventDeleteWeeklyWeightListItemSuccess) {
        // The flag is nullable, so null is treated like false and finishes the screen.
        if (event.shouldSaveAfterwards == true) {
            (screen as? ITrackingMotherWeeklyWeightDetailsActivity)?.handleSaveSequence()
        } else {
            screen?.finish()
        }
    }

    fun onEventMainThread(event: EventGetTrackingWeeklyWeightByWeekSuccess) {
        (screen as? ITrackingMotherWeeklyWeightDetailsActivity)?.handleWeeklyWeightForDateResult(
            weeklyWeightModelResult = event.weeklyWeightModel,
            shouldSaveAfterwards = event.shouldSaveAfterwards
        )
    }

}
