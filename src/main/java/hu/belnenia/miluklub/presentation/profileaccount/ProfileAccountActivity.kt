/*
 * Shows the account submenu, which links to profile editing and password change, and lets the
 * presenter toggle the password row. initContent inflates the layout and wires the header before
 * it binds the menu list. Every exit from this screen, including the header's LEFT button, goes
 * through navigateWithFinish with the same flags instead of onBackPressed.
 */
package hu.belnenia.miluklub.presentation.profileaccount

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.ProfileAccountMenus
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.HorizontalMenuItem
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.presentation.profileaccountchangepw.ProfileAccountChangePwActivity
import hu.belnenia.miluklub.presentation.profileaccountmodify.ProfileAccountModifyActivity
import hu.belnenia.miluklub.util.IHorizontalMenuItem
import org.koin.android.ext.android.inject

class ProfileAccountActivity() : BaseActivity(), IProfileAccountActivity, IHorizontalMenuItem {

    override fun getPresenter(): ICvPresenter = profileAccountPresenter
    private val profileAccountPresenter: IProfileAccountPresenter by inject()

    override fun initContent() {
        setContentView(R.layout.activity_profile_account)

        findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                when (button) {
                    // Goes back by opening ProfileActivity explicitly, not by popping the back
                    // stack as ProfileActivity's own header does.
                    HeaderButtonType.LEFT -> navigateWithFinish(ProfileActivity::class.java, firstTransition = false, isStackPop = false)
                    else -> {
                    }
                }
            }
        }, HeaderButtonType.LEFT)

        HorizontalMenuItem.initMenuItems(this, findViewById(R.id.menus_list))
    }

    /**
     * Expects a View visibility constant; ProfileAccountPresenter passes GONE for social accounts
     * and VISIBLE for all others.
     */
    override fun setModifyPasswordMenuItemVisibility(visibility: Int) {
        findViewById<HorizontalMenuItem>(R.id.hmi_modify_password).visibility = visibility
    }

    /**
     * Only EDIT and MODIFY_PASSWORD are handled; any other id is ignored.
     */
    override fun onHorizontalMenuItemSelected(id: String) {
        when (id) {
            ProfileAccountMenus.EDIT.value -> navigateWithFinish(ProfileAccountModifyActivity::class.java, firstTransition = false, isStackPop = false)
            ProfileAccountMenus.MODIFY_PASSWORD.value -> navigateWithFinish(ProfileAccountChangePwActivity::class.java, firstTransition = false, isStackPop = false)
        }
    }
}
