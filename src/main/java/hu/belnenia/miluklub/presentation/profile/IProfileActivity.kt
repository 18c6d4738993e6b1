/*
 * Screen contract for the profile menu, adding nothing to IBaseScreen.
 */
package hu.belnenia.miluklub.presentation.profile

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface IProfileActivity : IBaseScreen
