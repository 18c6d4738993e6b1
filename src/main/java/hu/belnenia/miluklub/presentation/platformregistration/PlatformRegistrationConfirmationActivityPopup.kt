/*
 * Turns the platform registration confirmation screen into a popup. When popup behavior is set up,
 * the screen registers itself with the auth interactor and resizes its parent form layout. It also
 * swaps in a replacement header, whose close button closes the registered popup screens and then
 * ends the popup registration flow through the presenter.
 */
package hu.belnenia.miluklub.presentation.platformregistration

import android.widget.LinearLayout
import hu.belnenia.cvframeworklibrary.presentation.component.CvFormLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.util.UnregisteredPopupHelper
import org.koin.android.ext.android.inject

class PlatformRegistrationConfirmationActivityPopup : PlatformRegistrationConfirmationActivity(), IPopupBehavior {

    private val authInteractor: IAuthInteractor by inject()

    override fun setupPopupBehavior() {
        super.setupPopupBehavior()
        // Registering here keeps this screen in popupScreenList, the list that
        // closeEveryPopupScreen works through when any popup's close button is pressed.
        authInteractor.popupScreenList.add(this)
        UnregisteredPopupHelper.resizeParentLayoutForPopup(applicationContext, findViewById<CvFormLayout>(R.id.cflParent))
        UnregisteredPopupHelper.replaceHeader(
            applicationContext,
            findViewById<LinearLayout>(R.id.headerSection),
            findViewById<HeaderView>(R.id.header)
        )
            .setOnCloseClickListener {
                // The popup screens are closed before the presenter ends the flow. The presenter
                // must be a BasePresenter for the cast below to succeed.
                authInteractor.closeEveryPopupScreen()
                (getPresenter() as BasePresenter).endPopupRegistrationFlow()
            }
    }
}
