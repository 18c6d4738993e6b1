package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface IForumRulesAndAliasActivity : IBaseScreen {
    /**
     * exp may be null, so the screen must show an error without details.
     */
    fun showInputError(exp: MobileAppException?)
    fun handleProfileEditedSuccessfully()
}
