/*
 * Popup variant of the permission-error screen that resizes its layout into a popup and replaces
 * the header with one that has a close button.
 */
package hu.belnenia.miluklub.presentation.platformregistration

import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.util.UnregisteredPopupHelper
import kotlinx.android.synthetic.main.activity_platform_permission_error.*
import org.koin.android.ext.android.inject

class PlatformPermissionErrorActivityPopup : PlatformPermissionErrorActivity(), IPopupBehavior {
    private val authInteractor: IAuthInteractor by inject()

    override fun setupPopupBehavior() {
        super.setupPopupBehavior()
        // Registering here lets closeEveryPopupScreen on the shared auth interactor close this
        // screen too.
        authInteractor.popupScreenList.add(this)
        // This runs from initContent after setContentView, so the synthetic view references
        // already resolve.
        val parent = cflParent
        UnregisteredPopupHelper.resizeParentLayoutForPopup(applicationContext, parent)
        val originalHeaderView = header
        UnregisteredPopupHelper.replaceHeader(applicationContext, headerSection, originalHeaderView).setOnCloseClickListener {
            // Closing ends the whole popup registration flow, not just this screen.
            authInteractor.closeEveryPopupScreen()
            (getPresenter() as BasePresenter).endPopupRegistrationFlow()
        }
    }
}
