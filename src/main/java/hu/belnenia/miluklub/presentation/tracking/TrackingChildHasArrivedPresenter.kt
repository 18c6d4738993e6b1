/*
 * Sends an edited child to the profile interactor on a background executor, and reacts to the edit
 * success event on the main thread. On success it copies name, birth date and gender onto the
 * matching entry of the interactor's children, logs a "child_arrived" analytics event whose
 * parameters depend on which activity was last opened, reports statistics for the child and
 * finishes the screen.
 */
package hu.belnenia.miluklub.presentation.tracking

import com.google.firebase.analytics.ktx.logEvent
import hu.belnenia.miluklub.events.EventEditChildSuccess
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.util.CryptoHelper
import org.koin.core.inject

class TrackingChildHasArrivedPresenter : BasePresenter(), ITrackingChildHasArrivedPresenter {
    private val profileInteractor: IProfileInteractor by inject()

    override fun patchChild(child: ChildModel) {
        executor.execute {
            // The second argument is passed as 0 unchanged; the call runs off the calling thread.
            profileInteractor.editChild(child, 0)
        }
    }

    /**
     * Each lookup takes the first child with the event's id; when none matches, the safe call
     * skips the assignment.
     */
    fun onEventMainThread(event: EventEditChildSuccess) {
        (profileInteractor.children.find { model -> event.child.id == model.id })?.name = event.child.name
        (profileInteractor.children.find { model -> event.child.id == model.id })?.birthDate = event.child.birthDate
        (profileInteractor.children.find { model -> event.child.id == model.id })?.gender = event.child.gender
        // Coming from TrackingSymptomsFetusActivity logs the Fetus variant; any other case logs
        // the actual arrival with the MD5 of the profile id, which requires getProfileModel to be
        // non-null.
        if (lifecycleObserver.lastOpenedActivity is TrackingSymptomsFetusActivity) {
            firebaseAnalytics.logEvent("child_arrived") {
                param("category", "Fetus")
                param("label", "birth_calculator")
            }
        } else {
            firebaseAnalytics.logEvent("child_arrived") {
                param("category", "Arrived")
                param("label", "actual")
                param("id", CryptoHelper.convertToMD5(getProfileModel()!!.id.toString()))
            }
        }
        sendChildChangeStatistics(arrayListOf(event.child))
        // screen is nullable, so finish runs only while a view is attached.
        screen?.finish()
    }
}
