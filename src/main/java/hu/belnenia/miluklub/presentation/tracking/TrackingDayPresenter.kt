/*
 * Presenter for the screen that shows one day's symptom diary. Load, save and delete requests go
 * to the tracking interactor on a background executor. Results come back as events on the main
 * thread, and the onEventMainThread handlers pass them to the screen when it is an
 * ITrackingDayActivity. A delete flagged with shouldSaveAfterwards leads into the screen's save
 * sequence. A successful save logs an analytics event and then closes the screen.
 */
package hu.belnenia.miluklub.presentation.tracking

import com.google.firebase.analytics.ktx.ParametersBuilder

import hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen
import hu.belnenia.miluklub.events.EventDeleteSymptomDiarySuccess
import hu.belnenia.miluklub.events.EventGetSymptomsCategoriesSuccess
import hu.belnenia.miluklub.events.EventGetSymptomsDiarySuccess
import hu.belnenia.miluklub.events.EventGetTrackingSymptomsDiaryForDateSuccess
import hu.belnenia.miluklub.events.EventSaveSymptomDiarySuccess
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.actual.ActualActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.ProfileRole
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.stub.SymptomDiaryType
import hu.belnenia.miluklub.util.CryptoHelper

import org.koin.core.inject

class TrackingDayPresenter : BasePresenter(), ITrackingDayPresenter {

    private val trackingInteractor: ITrackingInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()
        // The role is checked each time the screen is configured, so a profile switch made
        // elsewhere is caught when the user returns.
        handlePossibleRoleChange()
    }

    private fun handlePossibleRoleChange() {
        // if a profile switch happens while user is logged in, and the role is father or unspecified, the user is moved
        // away from this activity
        if (isLoggedIn() &&
            (this.screen as? ITrackingDayActivity)?.type == SymptomDiaryType.PARENT &&
            (this.getProfileModel()!!.role == ProfileRole.FATHER || this.getProfileModel()!!.role == null)
        ) {
            screen?.navigateWithFinish(ActualActivity::class.java)
        }
    }

    override fun loadParentCategories() {
        // The categories arrive later as EventGetSymptomsCategoriesSuccess and are passed to the
        // screen by the matching handler below.
        executor.execute { trackingInteractor.getTrackingSymptomCategories(SymptomDiaryType.PARENT, false) }
    }

    override fun loadChildCategories() {
        executor.execute { trackingInteractor.getTrackingSymptomCategories(SymptomDiaryType.CHILD, false) }
    }

    override fun getSymptomDiaryById(diaryId: Long, childId: Long?) {
        executor.execute {
            trackingInteractor.getTrackingSymptomDiaryById(
                diaryId,
                childId,
                true
            )
        }
    }

    /**
     * shouldSaveAfterwards comes back in EventGetTrackingSymptomsDiaryForDateSuccess, so the
     * screen learns whether a save should follow the lookup.
     */
    override fun getSymptomDiaryByDate(date: String, childId: Long?, shouldSaveAfterwards: Boolean) {
        executor.execute {
            trackingInteractor.getTrackingSymptomDiaryForDate(
                date,
                childId,
                shouldSaveAfterwards,
                true
            )
        }
    }

    override fun saveSymptomDiary(symptomDiary: SymptomDiaryModel, childId: Long?) {
        executor.execute { trackingInteractor.saveSymptomDiary(childId, symptomDiary, true) }

    }

    override fun deleteSymptomDiary(
        id: Long,
        childId: Long?,
        shouldSaveAfterwards: Boolean?,
        showLoader: Boolean
    ) {
        executor.execute {
            // The third argument is always null here. The caller's flags are passed on unchanged
            // and return with EventDeleteSymptomDiarySuccess.
            trackingInteractor.deleteSymptomDiaryById(
                id,
                childId,
                null,
                shouldSaveAfterwards,
                showLoader
            )
        }
    }

    fun onEventMainThread(event: EventGetSymptomsCategoriesSuccess) {
        (this.screen as? ITrackingDayActivity)?.loadCategories(event.symptomCategories)
    }

    fun onEventMainThread(event: EventGetSymptomsDiarySuccess) {
        (this.screen as? ITrackingDayActivity)?.loadDiary(event.symptomDiary)
    }

    fun onEventMainThread(event: EventSaveSymptomDiarySuccess) {
        // Analytics are logged before finish, while the screen's type and diary model can still be
        // read.
        logAnalyticsSaveSuccess()
        this.screen?.finish()
    }

    private fun logAnalyticsSaveSuccess() {
        val bundle = ParametersBuilder()
        val eventName =
            if ((this.screen as? ITrackingDayActivity)?.type == SymptomDiaryType.CHILD) "add_child_symptom" else "add_mother_symptom"
        bundle.param(
            "category",
            "Diary"
        )
        bundle.param(
            "value",
            (this.screen as? ITrackingDayActivity)?.symptomDiaryModel?.symptoms?.size.toString()
        )
        // The profile id is sent as an MD5 hash rather than as the raw value. The !! throws if no
        // profile model is present.
        bundle.param("id", CryptoHelper.convertToMD5(this.getProfileModel()!!.id.toString()))
        this.firebaseAnalytics.logEvent(eventName, bundle.bundle)
    }

    fun onEventMainThread(event: EventGetTrackingSymptomsDiaryForDateSuccess) {
        (this.screen as? ITrackingDayActivity)?.handleSymptomDiaryForDateResult(
            event.symptomDiaryModel,
            event.shouldSaveAfterwards
        )
    }

    fun onEventMainThread(event: EventDeleteSymptomDiarySuccess) {
        // A null flag counts as false, so a plain delete closes the screen. Only an explicit true
        // keeps it open to run the save.
        if (event.shouldSaveAfterwards != null && event.shouldSaveAfterwards) {
            (this.screen as? ITrackingDayActivity)?.handleSaveSequence()
        } else {
            this.screen?.finish()
        }
    }


}
