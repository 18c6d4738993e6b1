/*
 * Screen-side contract for editing a profile account. The presenter uses it to push the loaded
 * profile, the save button state, nickname errors and a request to log the chosen gender for
 * analytics.
 */
package hu.belnenia.miluklub.presentation.profileaccountmodify

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ProfileModel

interface IProfileAccountModifyActivity : IBaseScreen {

    fun loadProfileData(profile: ProfileModel)
    fun setSaveButtonEnabledState(isEnabled: Boolean)
    fun showNicknameInputError(exp: MobileAppException)
    fun logProfileGenderData()
}
