/*
 * Screen contract for the social-login-failed view that adds nothing beyond IBaseScreen.
 */
package hu.belnenia.miluklub.presentation.socialloginfailed

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface ISocialLoginFailedActivity : IBaseScreen {
}
