/*
 * Callback reporting whether an input field gained or lost focus.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

interface IBaseInputFieldView {
    fun onFocusChanged(hasFocus: Boolean)
}
