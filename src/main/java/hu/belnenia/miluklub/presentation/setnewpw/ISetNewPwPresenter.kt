/*
 * Presenter contract; the activity calls onCorrectPasswordEntered only after its password check
 * passes.
 */
package hu.belnenia.miluklub.presentation.setnewpw

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface ISetNewPwPresenter : IBasePresenter {
    fun onCorrectPasswordEntered(newPassword: String)
}
