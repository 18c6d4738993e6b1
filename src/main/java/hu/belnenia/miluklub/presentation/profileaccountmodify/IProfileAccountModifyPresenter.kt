/*
 * Presenter contract for the profile edit screen: load the profile, then save the edited model.
 */
package hu.belnenia.miluklub.presentation.profileaccountmodify

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ProfileModel

interface IProfileAccountModifyPresenter : IBasePresenter {

    fun fetchProfileModel()
    fun saveProfile(profileModel: ProfileModel)
}
