/*
 * Implements the keyboard action listener with an empty handler, leaving button clicks without
 * effect.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView

class InputChangeListener3 : BaseInputFieldView.KeyboardActionListener {
    override fun onKeyboardButtonClicked() {
    }
}
