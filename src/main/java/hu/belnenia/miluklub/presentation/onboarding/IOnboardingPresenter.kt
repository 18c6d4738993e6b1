/*
 * Presenter contract with one callback per onboarding choice shown to the user.
 */
package hu.belnenia.miluklub.presentation.onboarding

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IOnboardingPresenter : IBasePresenter {
    fun onAlreadyAMemberButtonClicked()
    fun onWantToBeAMemberButtonClicked()
    fun onWantToLookAroundFirstButtonClicked()
}
