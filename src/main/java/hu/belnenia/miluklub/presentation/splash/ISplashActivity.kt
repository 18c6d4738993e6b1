/*
 * Screen contract for the splash activity, adding nothing to the base screen.
 */
package hu.belnenia.miluklub.presentation.splash

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface ISplashActivity: IBaseScreen {

}
