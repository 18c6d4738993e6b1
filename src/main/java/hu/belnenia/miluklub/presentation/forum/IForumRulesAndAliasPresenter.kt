package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ProfileModel

interface IForumRulesAndAliasPresenter : IBasePresenter {
    /**
     * The signature accepts a null profile, which must be handled.
     */
    fun saveProfile(profileModel: ProfileModel?)
}
