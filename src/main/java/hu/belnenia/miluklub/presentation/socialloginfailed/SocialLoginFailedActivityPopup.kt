/*
 * Popup variant of the social-login-failed screen that keeps all of the parent's setup and changes
 * only the popup hook. The parent calls setupPopupBehavior at the end of initContent, so the views
 * exist by the time this code runs. At that point it registers the screen with the auth
 * interactor, resizes the parent layout and swaps in a popup header. Closing that header closes
 * every registered popup screen and ends the popup registration flow through the presenter.
 */
package hu.belnenia.miluklub.presentation.socialloginfailed

import android.widget.LinearLayout
import hu.belnenia.cvframeworklibrary.presentation.component.CvFormLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.util.UnregisteredPopupHelper
import org.koin.android.ext.android.inject

class SocialLoginFailedActivityPopup : SocialLoginFailedActivity(), IPopupBehavior {
    // Properties
    private val authInteractor: IAuthInteractor by inject()

    // Overrides
    override fun setupPopupBehavior() {
        super.setupPopupBehavior()

        authInteractor.popupScreenList.add(this)
        UnregisteredPopupHelper.resizeParentLayoutForPopup(applicationContext, findViewById<CvFormLayout>(R.id.cflParent)).also {
            UnregisteredPopupHelper.replaceHeader(applicationContext, findViewById<LinearLayout>(R.id.headerSection), findViewById<HeaderView>(R.id.header)).also {
                it.setOnCloseClickListener {
                    authInteractor.closeEveryPopupScreen()
                    (getPresenter() as BasePresenter).endPopupRegistrationFlow()
                }

            }
        }
    }

}
