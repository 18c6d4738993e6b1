/*
 * Drives the last step of profile setup through events handled on the main thread.
 * confirmProfileSetup fetches the profile on the background executor. When the profile arrives,
 * the children and role taken from the screen are merged in and saved on the executor. When adding
 * children succeeds, statistics are sent, the loader is hidden and the screen is told the profile
 * is confirmed. Child deletion requests and list size changes go straight to the screen.
 */
package hu.belnenia.miluklub.presentation.moreaboutyou

import hu.belnenia.miluklub.events.EventAddChildrenSuccess
import hu.belnenia.miluklub.events.EventChildDeleteRequest
import hu.belnenia.miluklub.events.EventChildListSizeModified
import hu.belnenia.miluklub.events.EventGetProfileSuccess
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ProfileModel
import org.koin.core.inject

class MoreAboutYouPresenter : BasePresenter(), IMoreAboutYouPresenter {
    private val profileInteractor: IProfileInteractor by inject()
    private val authInteractor: IAuthInteractor by inject()

    fun onEventMainThread(event: EventAddChildrenSuccess) {
        sendChildChangeStatistics(event.children)
        screen?.hideLoader()
        (screen as? IMoreAboutYouActivity)?.onProfileConfirmed()
    }

    fun onEventMainThread(event: EventChildDeleteRequest) {
        (screen as? IMoreAboutYouActivity)?.showChildDeletionConfirmationDialogWithItemPosition(event.position)
    }

    fun onEventMainThread(event: EventChildListSizeModified) {
        (screen as? IMoreAboutYouActivity)?.setNextButtonEnabledStateByChildList(event.isEmpty)
    }

    fun onEventMainThread(event: EventGetProfileSuccess) {
        // Requires an attached IMoreAboutYouActivity screen and an event carrying a profile;
        // otherwise the !! throws a NullPointerException.
        val children = (screen as? IMoreAboutYouActivity)?.getChildrenStub()!!
        val profile = event.profile!!
        (screen as? IMoreAboutYouActivity)?.getProfileRole()?.let { profile.role = it }
        modifyProfile(children, profile)
    }

    private fun modifyProfile(children: ArrayList<ChildModel>, profileModel: ProfileModel) {
        // Both calls run in one task, so the profile is saved before the children are added.
        executor.execute {
            profileInteractor.saveProfile(profileModel, false)
            profileInteractor.addChildren(children, showLoader = false)
        }
    }

    override fun confirmProfileSetup() {
        executor.execute {
            val isInProfileEditingMode = false
            profileInteractor.getProfile(isInProfileEditingMode)
        }
    }

    override fun closeEveryPopupScreen() {
        authInteractor.closeEveryPopupScreen()
    }
}
