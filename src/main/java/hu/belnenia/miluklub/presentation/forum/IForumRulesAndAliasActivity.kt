/*
 * Screen contract that reports a profile save either as an input error carrying a
 * MobileAppException or as a success.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface IForumRulesAndAliasActivity : IBaseScreen {
    fun showInputError(exp: MobileAppException)
    fun handleProfileEditedSuccessfully()
}
