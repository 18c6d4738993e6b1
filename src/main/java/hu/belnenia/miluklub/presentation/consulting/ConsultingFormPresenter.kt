/*
 * Drives the consulting form. It loads the consultant list and posts the user's question through
 * the interactor on the executor, then reacts to the matching success events by updating the form
 * screen. It also exposes the logged-in profile's email and given name. Like the detail presenter,
 * it toggles the profile icon by login state.
 */
package hu.belnenia.miluklub.presentation.consulting

import hu.belnenia.miluklub.events.EventGetConsultantsSuccess
import hu.belnenia.miluklub.events.EventMessageToConsultantPostSuccess
import hu.belnenia.miluklub.interactor.consulting.IConsultingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.UserQuestionModel
import org.koin.core.inject

class ConsultingFormPresenter : BasePresenter(), IConsultingFormPresenter {

    private val consultingInteractor: IConsultingInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()
        if (isLoggedIn()) {
            (screen as? IConsultingFormActivity)?.showProfileIcon()
        } else {
            (screen as? IConsultingFormActivity)?.hideProfileIcon()
        }
    }

    override fun getConsultants() {
        executor.execute {
            // The consultant list is always fetched with the loader shown.
            consultingInteractor.getConsultants(true)
        }
    }

    override fun sendMessageToConsultant(questionModel: UserQuestionModel, showLoader: Boolean) {
        executor.execute {
            consultingInteractor.sendMessageToConsultant(questionModel, showLoader)
        }
    }

    override fun getProfileEmail(): String {
        // Requires a stored profile with a non-null email, or the !! assertions throw.
        // getProfileName follows the same rule for givenName.
        return getProfileModel()!!.email!!
    }

    override fun getProfileName(): String {
        return getProfileModel()!!.givenName!!
    }

    //region lib bus handlers
    //----------------------------------------------------------------------------------------------
    fun onEventMainThread(event: EventGetConsultantsSuccess) {
        event.consultants?.let {
            (screen as? IConsultingFormActivity)?.handleConsultantsResult(it)
        }
    }

    /**
     * After a successful post, these steps run in order: show the confirmation, log the sent form
     * data, then clear the form.
     */
    fun onEventMainThread(event: EventMessageToConsultantPostSuccess) {
        (screen as? IConsultingFormActivity)?.showConsultingSentMessage()
        (screen as? IConsultingFormActivity)?.logFormDataSentToConsultant()
        (screen as? IConsultingFormActivity)?.resetFormData()
    }
    //----------------------------------------------------------------------------------------------
    //endregion
}
