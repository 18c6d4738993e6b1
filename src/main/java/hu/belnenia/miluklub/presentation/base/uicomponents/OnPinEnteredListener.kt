/*
 * Callback receiving a PIN field's current text whenever it changes.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

interface OnPinEnteredListener {

    fun onPinEntered(text: CharSequence?)

}
