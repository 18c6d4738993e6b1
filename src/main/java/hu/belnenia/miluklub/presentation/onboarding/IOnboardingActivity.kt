/*
 * Marker screen type for onboarding, adding nothing to IBaseScreen.
 */
package hu.belnenia.miluklub.presentation.onboarding

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface IOnboardingActivity: IBaseScreen
