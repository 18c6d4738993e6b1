/*
 * Shows the registration screen as a popup. When the popup behaviour is set up, the screen
 * registers itself with the shared auth interactor, resizes its form container and swaps in a
 * popup header. The header's close button closes every popup screen the interactor tracks and then
 * ends the popup registration flow through the presenter, so closing any one popup ends the whole
 * chain.
 */
package hu.belnenia.miluklub.presentation.registration

import android.view.ViewGroup
import android.widget.LinearLayout
import hu.belnenia.cvframeworklibrary.presentation.component.CvFormLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.util.UnregisteredPopupHelper
import org.koin.android.ext.android.inject

class RegistrationActivityPopup : RegistrationActivity(), IPopupBehavior {

    private val authInteractor by inject<IAuthInteractor>()

    override fun setupPopupBehavior() {
        super.setupPopupBehavior()
        // Adding this screen to the shared list lets closeEveryPopupScreen close it together with
        // the other popup screens.
        authInteractor.popupScreenList.add(this)

        UnregisteredPopupHelper.resizeParentLayoutForPopup(
                applicationContext,
                findViewById<CvFormLayout>(R.id.cflParent) as ViewGroup
        )

        UnregisteredPopupHelper.replaceHeader(
                applicationContext,
                findViewById<LinearLayout>(R.id.headerSection),
                findViewById<HeaderView>(R.id.header)
        ).onCloseClickListener = {
            authInteractor.closeEveryPopupScreen()
            (getPresenter() as BasePresenter).endPopupRegistrationFlow()
        }
    }
}
