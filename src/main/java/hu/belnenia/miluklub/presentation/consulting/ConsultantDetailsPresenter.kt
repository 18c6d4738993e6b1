/*
 * Loads a single consultant for the detail screen. getConsultantById passes the request to the
 * interactor on the executor. The result comes back as an EventGetConsultantByIdSuccess delivered
 * to onEventMainThread, which hands it to the screen. configureScreen shows or hides the profile
 * icon depending on login state.
 */
package hu.belnenia.miluklub.presentation.consulting

import hu.belnenia.miluklub.events.EventGetConsultantByIdSuccess
import hu.belnenia.miluklub.interactor.consulting.IConsultingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import org.koin.core.inject

class ConsultantDetailsPresenter : BasePresenter(), IConsultantDetailsPresenter {

    private val consultingInteractor: IConsultingInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()
        if (isLoggedIn()) {
            (screen as? IConsultantDetailActivity)?.showProfileIcon()
        } else {
            (screen as? IConsultantDetailActivity)?.hideProfileIcon()
        }
    }

    override fun getConsultantById(id: Long, showLoader: Boolean) {
        executor.execute {
            consultingInteractor.getConsultantById(id, showLoader)
        }
    }

    //region lib bus handlers
    //----------------------------------------------------------------------------------------------
    fun onEventMainThread(event: EventGetConsultantByIdSuccess) {
        // A null consultant is dropped, so the screen stays unchanged. A screen that does not
        // implement the interface is also skipped by the safe cast.
        event.consultant?.let {
            (screen as? IConsultantDetailActivity)?.handleConsultantResult(it)
        }
    }
    //----------------------------------------------------------------------------------------------
    //endregion
}
