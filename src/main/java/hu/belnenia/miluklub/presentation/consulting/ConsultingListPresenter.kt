/*
 * Presenter for the consultant list screen. configureScreen shows or hides the profile icon by
 * login state. getConsultants runs the interactor request on the executor, and the result comes
 * back as an EventGetConsultantsSuccess event that is forwarded to the screen.
 */
package hu.belnenia.miluklub.presentation.consulting

import hu.belnenia.miluklub.events.EventGetConsultantsSuccess
import hu.belnenia.miluklub.interactor.consulting.IConsultingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import org.koin.core.inject

class ConsultingListPresenter : BasePresenter(), IConsultingListPresenter {

    private val consultingInteractor: IConsultingInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()
        if (isLoggedIn()) {
            (screen as? IConsultingListActivity)?.showProfileIcon()
        } else {
            (screen as? IConsultingListActivity)?.hideProfileIcon()
        }
    }

    override fun getConsultants(showLoader: Boolean) {
        // The interactor call runs on the executor rather than the calling thread.
        executor.execute { consultingInteractor.getConsultants(showLoader) }
    }

    fun onEventMainThread(event: EventGetConsultantsSuccess) {
        // A null consultant list is dropped, and so is any event while the screen isn't an
        // IConsultingListActivity.
        event.consultants?.let {
            (screen as? IConsultingListActivity)?.handleConsultantsResult(it)
        }
    }
}
