package hu.belnenia.miluklub.presentation.base

/**
 * A screen with a popup variant: the popup subclass sets its popup look and behaviour here.
 */
interface IPopupBehavior {
    fun setupPopupBehavior()
}
