/*
 * Login screen shown as a popup. Setup resizes the parent layout for popup display and swaps in a
 * popup header whose close button ends the whole popup flow.
 */
package hu.belnenia.miluklub.presentation.login

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.util.UnregisteredPopupHelper
import org.koin.android.ext.android.inject

class LoginActivityPopup: LoginActivity(), IPopupBehavior {

    private val authInteractor: IAuthInteractor by inject()

    override fun setupPopupBehavior() {
        super.setupPopupBehavior()
        // Added to the interactor's shared list of popup screens, the same interactor whose
        // closeEveryPopupScreen the close button calls.
        authInteractor.popupScreenList.add(this)

        UnregisteredPopupHelper.resizeParentLayoutForPopup(applicationContext, findViewById(R.id.cflParent))
        UnregisteredPopupHelper.replaceHeader(applicationContext, findViewById(R.id.headerSection), findViewById(R.id.header))
                .setOnCloseClickListener {
                    authInteractor.closeEveryPopupScreen()
                    getPresenter().endPopupRegistrationFlow()
                }
    }
}
