/*
 * Popup variant of the forgotten-password screen. It reuses the whole parent flow and only fills
 * in setupPopupBehavior, which the parent calls after inflating the layout. That method registers
 * the screen with the auth interactor, resizes the layout for popup display and installs a
 * closable header.
 */
package hu.belnenia.miluklub.presentation.forgottenpassword

import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.util.UnregisteredPopupHelper

import kotlinx.android.synthetic.main.activity_forgotten_password.*

import org.koin.android.ext.android.inject

class ForgottenPasswordActivityPopup: ForgottenPasswordActivity(), IPopupBehavior {

    private val authInteractor: IAuthInteractor by inject()

    override fun setupPopupBehavior() {
        super.setupPopupBehavior()
        authInteractor.popupScreenList.add(this)

        UnregisteredPopupHelper.resizeParentLayoutForPopup(applicationContext, cflParent)
        (UnregisteredPopupHelper.replaceHeader(applicationContext, headerSection, header))
            .setOnCloseClickListener{
                authInteractor.closeEveryPopupScreen()
                (getPresenter() as IBasePresenter).endPopupRegistrationFlow() }
        // This points the inherited correspondingPopup field at this instance; the plain activity
        // leaves it null.
        correspondingPopup = this
    }
}
