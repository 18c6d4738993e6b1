/*
 * Presenter contract for the profile menu, adding only a logout request.
 */
package hu.belnenia.miluklub.presentation.profile

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IProfilePresenter : IBasePresenter {
    fun logout()
}
