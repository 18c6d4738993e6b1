/*
 * Marker interface for the terms screen, adding nothing to IBaseScreen.
 */
package hu.belnenia.miluklub.presentation.terms

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface ITermsActivity : IBaseScreen
