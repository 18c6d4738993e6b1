/*
 * Account screen contract that lets the presenter show or hide the password row.
 */
package hu.belnenia.miluklub.presentation.profileaccount

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface IProfileAccountActivity : IBaseScreen {
    fun setModifyPasswordMenuItemVisibility(visibility: Int)
}
