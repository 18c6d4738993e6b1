/*
 * Popup variant of the set-new-password screen. It overrides setupPopupBehavior, which initContent
 * calls after the layout and listeners exist, to register with the auth interactor's popup list,
 * show the save button, resize the parent layout and swap the header. The replacement header's
 * close button dismisses every registered popup and ends the popup registration flow through the
 * presenter.
 */
package hu.belnenia.miluklub.presentation.setnewpw

import android.view.View
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.util.UnregisteredPopupHelper
import kotlinx.android.synthetic.main.activity_set_new_pw.*
import org.koin.android.ext.android.inject

class SetNewPwActivityPopup : SetNewPwActivity(), IPopupBehavior {

    private val authInteractor: IAuthInteractor by inject()

    override fun setupPopupBehavior() {
        super.setupPopupBehavior()
        authInteractor.popupScreenList.add(this)
        pbSave.visibility = View.VISIBLE
        UnregisteredPopupHelper.resizeParentLayoutForPopup(applicationContext,cflParent)
        val headerView = UnregisteredPopupHelper.replaceHeader(
            applicationContext,
            headerSection,
            header
        )
        headerView.setOnCloseClickListener {
            authInteractor.closeEveryPopupScreen()
            (getPresenter() as BasePresenter).endPopupRegistrationFlow()
        }
    }
}
