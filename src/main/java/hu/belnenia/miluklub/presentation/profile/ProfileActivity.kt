/*
 * Shows the profile menu and routes header and menu taps either to other profile screens or to a
 * sign-out confirmation. initContent inflates the layout and binds the menu list and header, and
 * menu taps arrive in onHorizontalMenuItemSelected. The isLogoutDialogShowing flag keeps the
 * confirmation dialog to one at a time, and confirming calls logout on the injected presenter.
 */
package hu.belnenia.miluklub.presentation.profile

import androidx.appcompat.app.AlertDialog
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.ProfileMenus
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.HorizontalMenuItem
import hu.belnenia.miluklub.presentation.profileaccount.ProfileAccountActivity
import hu.belnenia.miluklub.presentation.profilechildren.ProfileChildrenActivity
import hu.belnenia.miluklub.presentation.profilecoupon.ProfileCouponActivity
import hu.belnenia.miluklub.util.IHorizontalMenuItem
import org.koin.android.ext.android.inject

class ProfileActivity() : BaseActivity(), IProfileActivity, IHorizontalMenuItem {

    override fun getPresenter(): ICvPresenter = profilePresenter
    private val profilePresenter: IProfilePresenter by inject()

    override fun initContent() {
        setContentView(R.layout.activity_profile)

        // Passes this activity, which implements IHorizontalMenuItem, along with the rows in
        // menus_list, so taps can reach onHorizontalMenuItemSelected.
        HorizontalMenuItem.initMenuItems(this, findViewById(R.id.menus_list))
        setupHeader()
    }

    private fun setupHeader() {
        // Only the LEFT button is registered, and it acts as back; any other button type is
        // ignored.
        findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                when (button) {
                    HeaderButtonType.LEFT -> onBackPressed()
                    else -> {
                    }
                }
            }
        }, HeaderButtonType.LEFT)
    }

    /**
     * Ids are compared with ProfileMenus values; an id that matches none of them does nothing.
     */
    override fun onHorizontalMenuItemSelected(id: String) {
        when (id) {
            ProfileMenus.ACCOUNT.value -> navigate(ProfileAccountActivity::class.java)
            ProfileMenus.CHILDREN.value -> navigate(ProfileChildrenActivity::class.java)
            ProfileMenus.COUPONS.value -> navigate(ProfileCouponActivity::class.java)
            ProfileMenus.SIGN_OUT.value -> showLogoutConfirmationDialog()
        }
    }

    /**
     * Stays true while the sign-out dialog is open, so repeated taps on the sign-out row do not
     * stack dialogs.
     */
    private var isLogoutDialogShowing = false

    private fun showLogoutConfirmationDialog() {
        if (isLogoutDialogShowing) {
            return
        }

        // Set before the dialog is built; the cancel, confirm and dismiss paths below each clear
        // it again.
        isLogoutDialogShowing = true

        val logoutConfirmationDialog = buildDialog(
            title = getString(R.string.profile_dialog_title_logout),
            message = getLanguageString(R.string.profile_dialog_message_logout)
        )

        logoutConfirmationDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getLanguageString(R.string.cancel))
        { _, _ ->
            logoutConfirmationDialog.dismiss()
            isLogoutDialogShowing = false
        }

        logoutConfirmationDialog.setButton(AlertDialog.BUTTON_POSITIVE, getLanguageString(R.string.yes))
        { _, _ ->
            profilePresenter.logout()
            isLogoutDialogShowing = false
        }

        // Covers closes that go through neither button, such as cancelling, which would otherwise
        // leave the flag true and block every later sign-out dialog.
        logoutConfirmationDialog.setOnDismissListener {
            isLogoutDialogShowing = false
        }

        logoutConfirmationDialog.show()
    }
}
