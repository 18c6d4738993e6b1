/*
 * Sends sign-out requests from the profile screen to the auth interactor, running the call on the
 * base presenter's executor rather than the caller's thread.
 */
package hu.belnenia.miluklub.presentation.profile

import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import org.koin.core.inject

class ProfilePresenter : BasePresenter(), IProfilePresenter {

    val authInteractor: IAuthInteractor by inject()

    override fun logout() {
        getExecutor().execute {
            authInteractor.logout()
        }
    }
}
