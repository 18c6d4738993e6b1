/*
 * Drives the mother-focused symptom tracking screen. Request methods hand their work to the shared
 * executor and return nothing; results come back as main-thread events, and each handler forwards
 * them only if the screen implements ITrackingSymptomsMotherActivity. configureScreen runs the
 * setup order: first the header by login state, then the father-or-no-role shortcut, then tab
 * setup and data loading only for a newly opened screen.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.widget.ImageView

import hu.belnenia.miluklub.events.EventGetBasicBodyModelSuccess
import hu.belnenia.miluklub.events.EventGetTrackingSymptomsDiarySuccess
import hu.belnenia.miluklub.events.EventGetTrackingWeeklyWeightsWithoutPagingSuccess
import hu.belnenia.miluklub.events.EventGetWeightCalculatorResultSuccess
import hu.belnenia.miluklub.events.EventScrollDown
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivity
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ProfileRole
import hu.belnenia.miluklub.util.ImageHelper

import org.koin.core.inject

class TrackingSymptomsMotherPresenter :
    BasePresenter(), ITrackingSymptomsMotherPresenter {
    /**
     * Both interactors are resolved lazily through Koin on first use.
     */
    private val trackingInteractor: ITrackingInteractor by inject()
    private val profileInteractor: IProfileInteractor by inject()


    //region Data
    override fun getProfileGivenName(): String? =
        profileInteractor.profile?.givenName

    /**
     * The showLoader flag is passed through unchanged, so the interactor decides whether a loader
     * appears.
     */
    override fun getBasicBodyModel(showLoader: Boolean) {
        executor.execute {
            trackingInteractor.getBasicBodyModel(showLoader)
        }
    }

    override fun getWeeklyWeightDataWithoutPaging() {
        executor.execute {
            trackingInteractor.getTrackingWeeklyWeightsWithoutPaging(false)
        }
    }

    /**
     * Only resets the shared page counter; getWeeklyWeightDataWithoutPaging does not read it.
     */
    override fun resetWeeklyWeightsPage() {
        trackingInteractor.currentWeeklyWeightPage = 1
    }

    override fun getWeightCalculatorByDomain(
        startWeek: Int,
        endWeek: Int,
        showLoader: Boolean
    ) {
        executor.execute {
            trackingInteractor.getWeightCalculatorByDomain(
                startWeek,
                endWeek,
                showLoader
            )
        }
    }

    /**
     * Clears the interactor's shared diary list in place; configureScreen calls this right before
     * requesting the top diaries, so that request starts from an empty list.
     */
    private fun emptySymptomDiariesList() {
        trackingInteractor.symptomDiaries.clear()
    }

    private fun loadTopSymptomDiaries() {
        executor.execute { trackingInteractor.getTopTrackingSymptomDiaries(null, false) }
    }

    override fun getChildren(): java.util.ArrayList<ChildModel> = profileInteractor.children


    /**
     * Loads through the caching helper with the presenter's context and the given width;
     * showLoader is not passed on.
     */
    override fun getImageForImageView(
        imageUrl: String,
        imageView: ImageView,
        placeHolderResId: Int,
        width: Int,
        showLoader: Boolean
    ) {
        ImageHelper.loadImageUsingCacheInto(context, imageUrl, imageView, placeHolderResId, width)
    }
    //endregion


    //region Results
    fun onEventMainThread(event: EventGetTrackingSymptomsDiarySuccess) {
        // The local copy lets the type check smart-cast, which a mutable inherited property would
        // not allow.
        val screen = screen
        if (screen is ITrackingSymptomsMotherActivity) {
            screen.handleSymptomDiaryResults(event.symptomDiaries)
        }
    }

    fun onEventMainThread(event: EventGetBasicBodyModelSuccess) {
        val screen = screen
        if (screen is ITrackingSymptomsMotherActivity) {
            screen.handleBasicBodyResults(event.body)
        }
    }

    fun onEventMainThread(event: EventGetTrackingWeeklyWeightsWithoutPagingSuccess) {
        val screen = screen
        if (screen is ITrackingSymptomsMotherActivity) {
            screen.handleWeeklyWeightsResult(event.weeklyWeights, event.contentCount)
        }
    }

    fun onEventMainThread(event: EventGetWeightCalculatorResultSuccess) {
        val screen = screen
        if (screen is ITrackingSymptomsMotherActivity) {
            screen.handleWeightCalculatorResult(event.weightCalculatorResultModel)
        }
    }


    /**
     * The safe cast makes this a no-op for any other kind of screen.
     */
    fun onEventMainThread(event: EventScrollDown) {
        (screen as? ITrackingSymptomsMotherActivity)?.scrollDown()
    }
    //endregion


    override fun configureScreen() {
        // The header is set before the early return below, so every logged-in or logged-out user
        // gets one.
        super.configureScreen()
        setHeaderByProfileStatus()

        // A null role is treated like FATHER: a logged-in user without a role lands on the second
        // tab and skips tab setup and all data loading.
        if (isLoggedIn() && (getProfileModel()?.role == ProfileRole.FATHER || getProfileModel()?.role == null)) {
            (screen as? ITrackingSymptomsMotherActivity)?.selectSecondTab()
            return
        }

        // Tab setup and reloading happen only when this screen is not already the last opened
        // activity, so returning to the same screen keeps its data.
        if (lifecycleObserver.lastOpenedActivity != screen) {
            (screen as? ITrackingSymptomsMotherActivity)?.setupTabLayout()

            if (isLoggedIn()) {
                emptySymptomDiariesList()
                loadTopSymptomDiaries()
                getBasicBodyModel(false)
            } else {
                (screen as? ITrackingSymptomsMotherActivity)?.selectFirstTab()
            }
        }
    }

    private fun setHeaderByProfileStatus() {
        if (!isLoggedIn()) {
            (screen as? ITrackingSymptomsMotherActivity)?.handleUnauthenticatedUse()
        } else {
            // Both header branches require a loaded profile with a given name, since the non-null
            // assertion throws otherwise.
            if (!profileInteractor.isProfileComplete()) {
                (screen as? ITrackingSymptomsMotherActivity)?.setHeaderAuthorizedNotComplete(
                    profileInteractor.profile?.givenName!!
                )
            } else {
                (screen as? ITrackingSymptomsMotherActivity)?.setHeaderAuthorizedSimple(profileInteractor.profile?.givenName!!)
            }
        }

    }


    /**
     * Both membership buttons only navigate; no state is changed here.
     */
    override fun onAlreadyAMemberButtonClicked() {
        screen?.navigate(LoginActivity::class.java)
    }

    override fun onWantToBeAMemberButtonClicked() {
        screen?.navigate(RegistrationActivity::class.java)
    }
}
