/*
 * Actions the view can ask of its presenter on this screen.
 */
package hu.belnenia.miluklub.presentation.moreaboutyou

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IMoreAboutYouPresenter : IBasePresenter {
    fun confirmProfileSetup()
    fun closeEveryPopupScreen()
}
