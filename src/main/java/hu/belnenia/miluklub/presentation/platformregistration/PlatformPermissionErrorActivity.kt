/*
 * Shows the permission-error screen and sends the user back to registration when its back button
 * is pressed. initContent inflates the layout and wires the button, then calls setupPopupBehavior,
 * which does nothing here, so an override runs only after the views exist.
 */
package hu.belnenia.miluklub.presentation.platformregistration

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.registration.RegistrationActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivityPopup
import kotlinx.android.synthetic.main.activity_platform_permission_error.*
import org.koin.android.ext.android.inject

open class PlatformPermissionErrorActivity : BaseActivity(), IPlatformPermissionErrorActivity, IPopupBehavior {
    private val presenter: IPlatformPermissionErrorPresenter by inject()

    override fun getPresenter(): ICvPresenter = presenter

    override fun initContent() {
        setContentView(R.layout.activity_platform_permission_error)
        pbBack.setOnClickListener {
            // The presenter's popup-registration flag picks the popup or full-screen registration
            // activity, and navigateWithFinish closes this screen.
            val intentClass = if (presenter.isPopupRegistrationStarted()) RegistrationActivityPopup::class.java else RegistrationActivity::class.java
            navigateWithFinish(intentClass)
        }
        setupPopupBehavior()
    }

    override fun setupPopupBehavior() {
    }
}
