/*
 * Presenter contract with a single action: saving a ProfileModel.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ProfileModel

interface IForumRulesAndAliasPresenter : IBasePresenter {
    fun saveProfile(profileModel: ProfileModel)
}
