/*
 * Presenter for the child growth screen. It sends saves, deletions and month lookups to the
 * tracking interactor on the executor, and handles the interactor's success events on the main
 * thread. A save first logs one analytics event for each measurement that is present, then queues
 * the upload. The delete and month success events carry a shouldSaveAfterwards value, which
 * decides whether the screen finishes or its save sequence continues.
 */
package hu.belnenia.miluklub.presentation.tracking

import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.miluklub.events.EventDeleteGrowthDiarySuccess
import hu.belnenia.miluklub.events.EventGetGrowthDiaryByMonthSuccess
import hu.belnenia.miluklub.events.EventGrowthDiaryUploadSuccess
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.GrowthDiaryModel
import hu.belnenia.miluklub.stub.PercentileType
import hu.belnenia.miluklub.util.CryptoHelper

import org.koin.core.inject

class TrackingChildGrowthPresenter : BasePresenter(), ITrackingChildGrowthPresenter {

    private val trackingInteractor: ITrackingInteractor by inject()

    override fun getGrowthDiaryById(growthDiaryId: Long): GrowthDiaryModel {
        // Searches only the interactor's growthDiaries list and fetches nothing; an id that isn't
        // there throws NullPointerException.
        return this.trackingInteractor.growthDiaries.firstOrNull { it.id == growthDiaryId }!!
    }
    /**
     * Logs up to three events, for example two when only weight and height are set. Logging
     * happens before the upload is queued, whether or not the upload later succeeds.
     */
    override fun saveGrowthDiaryModel(childId: Long, growthDiaryModel: GrowthDiaryModel, showLoader: Boolean) {
        if (growthDiaryModel.weight != null)
            logAnalyticsSaveGrowth(growthDiaryModel, PercentileType.WEIGHT)

        if (growthDiaryModel.height != null)
            logAnalyticsSaveGrowth(growthDiaryModel, PercentileType.HEIGHT)

        if (growthDiaryModel.headcircum != null)
            logAnalyticsSaveGrowth(growthDiaryModel, PercentileType.HEADCIRCUM)

        executor.execute {
            this.trackingInteractor.uploadGrowthDiaryModel(childId, growthDiaryModel, showLoader)
        }
    }

    private fun logAnalyticsSaveGrowth(growthDiaryModel: GrowthDiaryModel, percentileType: PercentileType) {
        firebaseAnalytics.logEvent("add_growth") {
            param("category", "Diary")
            param("label", growthDiaryModel.month.toString())
            // Sends the enum ordinal as text, so reordering PercentileType changes the logged
            // values.
            param("value", percentileType.ordinal.toString())
            // Sends an MD5 hash of the profile id rather than the id itself, and throws if there
            // is no profile.
            param("id", CryptoHelper.convertToMD5(getProfileModel()!!.id.toString()))
        }
    }

    override fun deleteGrowthDiaryById(growthDiaryId: Long, childId: Long, shouldSaveAfterwards: Boolean, showLoader: Boolean) {
        executor.execute {
            this.trackingInteractor.deleteGrowthDiaryById(growthDiaryId, childId, null, shouldSaveAfterwards = shouldSaveAfterwards, showLoader = showLoader)
        }
    }

    override fun getGrowthDiaryByMonth(childId: Long, month: Int, shouldSaveAfterwards: Boolean, showLoader: Boolean) {
        executor.execute {
            this.trackingInteractor.getGrowthDiaryByMonth(childId, month, shouldSaveAfterwards, showLoader = showLoader)
        }
    }

    fun onEventMainThread(event: EventGrowthDiaryUploadSuccess) {
        screen?.finish()
    }

    fun onEventMainThread(event: EventDeleteGrowthDiarySuccess) {
        // No save needed afterwards
        if (event.shouldSaveAfterwards == null || event.shouldSaveAfterwards == false) {
            screen?.finish()
            return
        }

        // If the screen does not implement this interface, nothing happens and the screen stays
        // open.
        val activity = screen as? ITrackingChildGrowthActivity
        activity?.handleSaveSequence()
    }

    fun onEventMainThread(event: EventGetGrowthDiaryByMonthSuccess) {
        (screen as? ITrackingChildGrowthActivity)?.handleGrowthDiaryForMonthResult(event.growthDiaryModel, event.shouldSaveAfterwards)
    }
}
