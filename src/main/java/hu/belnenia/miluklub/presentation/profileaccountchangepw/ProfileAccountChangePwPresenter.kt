/*
 * Presenter for the change-password screen. It hands the entered passwords to the auth interactor
 * through the base executor. When an EventPasswordChangeSuccess arrives, it shows a success
 * message on the screen and resets the screen's input fields.
 */
package hu.belnenia.miluklub.presentation.profileaccountchangepw

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.events.EventPasswordChangeSuccess
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.PasswordModel

import org.koin.core.inject

class ProfileAccountChangePwPresenter : BasePresenter(), IProfileAccountChangePwPresenter {

    private val authInteractor: IAuthInteractor by inject()

    /**
     * Packs both strings into a new PasswordModel and runs the interactor's password-change
     * request on executor rather than directly in the caller.
     */
    override fun onCorrectPasswordsEntered(oldPassword: String, newPassword: String) {
        executor.execute { authInteractor.requestPasswordChange(PasswordModel().also { it.oldPassword = oldPassword; it.newPassword = newPassword }) }
    }

    /**
     * Both calls use a safe cast, so nothing happens when screen is null or is not this screen
     * type. The message is shown before the fields are cleared.
     */
    fun onEventMainThread(event: EventPasswordChangeSuccess) {
        (screen as? IProfileAccountChangePwActivity)?.showMessage(context.getString(R.string.set_new_pw_page_password_change_success))
        (screen as? IProfileAccountChangePwActivity)?.resetInputFieldsState()
    }
}
