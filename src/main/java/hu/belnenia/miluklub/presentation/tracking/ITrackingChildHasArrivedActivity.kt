/*
 * Screen contract that adds no members beyond those of IBaseScreen.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface ITrackingChildHasArrivedActivity : IBaseScreen
