/*
 * Contract that lets the presenter ask the change-password screen to reset its inputs.
 */
package hu.belnenia.miluklub.presentation.profileaccountchangepw

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface IProfileAccountChangePwActivity : IBaseScreen {
    fun resetInputFieldsState()
}
