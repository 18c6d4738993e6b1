package hu.belnenia.miluklub.presentation.base

import hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen

/**
 * The app's screen contract; every I…Activity extends it.
 */
interface IBaseScreen : ICvScreen
