/*
 * While configuring the screen, decides from the stored profile's auth type whether the account
 * screen shows the password-change row.
 */
package hu.belnenia.miluklub.presentation.profileaccount

import android.view.View
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.AuthType
import org.koin.core.inject

class ProfileAccountPresenter : BasePresenter(), IProfileAccountPresenter {

    private val profileInteractor: IProfileInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()

        // A null profile gives a null auth type, which is not SOCIAL, so the row stays VISIBLE; if
        // the screen is not a ProfileAccountActivity, the safe cast leaves it untouched.
        profileInteractor.profile?.authType.let {
            if (it == AuthType.SOCIAL) {
                (getScreen() as? ProfileAccountActivity)?.apply { setModifyPasswordMenuItemVisibility(View.GONE) }
            } else {
                (getScreen() as? ProfileAccountActivity)?.apply { setModifyPasswordMenuItemVisibility(View.VISIBLE) }
            }
        }
    }
}
