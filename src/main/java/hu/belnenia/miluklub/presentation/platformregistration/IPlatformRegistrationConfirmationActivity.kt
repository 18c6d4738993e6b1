/*
 * Screen contract for the third-party registration confirmation, adding no methods to the base
 * screen.
 */
package hu.belnenia.miluklub.presentation.platformregistration

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface IPlatformRegistrationConfirmationActivity : IBaseScreen
