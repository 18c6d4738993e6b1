/*
 * Saves the fetus birth date in the background and returns the edited child to the screen.
 * setFetusBirthDate sends the edit, and the EventEditChildSuccess handler then sends statistics,
 * copies the birth date onto the cached fetus and calls setChildResult.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.events.EventEditChildSuccess
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter

import org.koin.core.inject

class TrackingBirthCalculatorPresenter : BasePresenter(), ITrackingBirthCalculatorPresenter {

    private val profileInteractor: IProfileInteractor by inject()

    override fun setFetusBirthDate(childId: Long) {
        executor.execute {
            // Runs on the executor. first throws if no child in the list has childId.
            profileInteractor.editChild(getChildrenList().first { child ->
                child.id == childId
            }, 0)
        }
    }

    /**
     * The as? cast skips any screen that does not implement ITrackingBirthCalculatorActivity, so
     * only this calculator is finished with the child.
     */
    fun onEventMainThread(event: EventEditChildSuccess) {
        sendChildChangeStatistics(arrayListOf(event.child))
        getFetus()?.birthDate = event.child.birthDate
        (screen as? ITrackingBirthCalculatorActivity)?.setChildResult(event.child)
    }
}
