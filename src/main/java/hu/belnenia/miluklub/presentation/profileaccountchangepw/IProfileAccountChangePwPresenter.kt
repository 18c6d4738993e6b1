/*
 * Contract through which the screen hands over an old and new password pair.
 */
package hu.belnenia.miluklub.presentation.profileaccountchangepw

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IProfileAccountChangePwPresenter : IBasePresenter {
    fun onCorrectPasswordsEntered(oldPassword: String, newPassword: String)
}
