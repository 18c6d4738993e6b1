/*
 * Runs profile loading and saving on the executor and passes the resulting events back to the
 * screen on the main thread. A load success hands the profile to loadProfileData. A save success
 * disables the save button, shows a confirmation and logs the chosen role. Nickname-related faults
 * go to the nickname field, and other errors go to the base handling.
 */
package hu.belnenia.miluklub.presentation.profileaccountmodify

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.events.EventEditProfileSuccess
import hu.belnenia.miluklub.events.EventGetProfileSuccess
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.ProfileModel

import org.koin.core.inject

class ProfileAccountModifyPresenter : BasePresenter(), IProfileAccountModifyPresenter {

    private val profileInteractor: IProfileInteractor by inject()

    override fun fetchProfileModel() {
        // The interactor call runs on the executor, not the caller's thread; its result arrives
        // only as one of the events below.
        executor.execute(Runnable {
            profileInteractor.getProfile(true)
        })
    }

    override fun saveProfile(profileModel: ProfileModel) {
        executor.execute(Runnable {
            profileInteractor.saveProfile(profileModel, true)
        })
    }

    fun onEventMainThread(event: EventGetProfileSuccess) {
        // A success event without a profile is ignored, leaving the screen unfilled.
        event.profile?.let {
            (screen as? IProfileAccountModifyActivity)?.loadProfileData(it)
        }
    }

    fun onEventMainThread(event: EventEditProfileSuccess) {
        (screen as? IProfileAccountModifyActivity)?.setSaveButtonEnabledState(false)
        (screen as? IProfileAccountModifyActivity)?.showMessage(context.getString(R.string.profile_account_edited_successfully))
        (screen as? IProfileAccountModifyActivity)?.logProfileGenderData()
    }

    override fun onEventMainThread(exp: MobileAppException) {
        // Only NICKNAME_TAKEN and BAD_REQUEST are shown on the nickname field; every other fault
        // falls through to the base presenter.
        if (exp.fault == "NICKNAME_TAKEN" || exp.fault == "BAD_REQUEST") {
            (screen as? IProfileAccountModifyActivity)?.showNicknameInputError(exp)
        } else {
            super.onEventMainThread(exp)
        }
    }
}
