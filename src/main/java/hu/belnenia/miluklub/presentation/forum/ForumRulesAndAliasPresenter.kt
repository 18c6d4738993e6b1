/*
 * Saves the profile on an executor and turns the resulting success and error events into calls on
 * the attached screen, when that screen is a forum-rules screen.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.events.EventEditProfileSuccess
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.ProfileModel
import org.koin.core.inject

class ForumRulesAndAliasPresenter: BasePresenter(), IForumRulesAndAliasPresenter {

    private val profileInteractor: IProfileInteractor by inject()

    override fun saveProfile(profileModel: ProfileModel) {
        executor.execute {
            profileInteractor.saveProfile(profileModel, true)
        }
    }

    /**
     * On success the screen first updates its saved state, and only then is it closed.
     */
    fun onEventMainThread(event: EventEditProfileSuccess) {
        (screen as? IForumRulesAndAliasActivity)?.handleProfileEditedSuccessfully()
        (screen as? IForumRulesAndAliasActivity)?.onBackPressed()
    }

    override fun onEventMainThread(exp: MobileAppException) {
        (screen as? IForumRulesAndAliasActivity)?.showInputError(exp)

    }
}
