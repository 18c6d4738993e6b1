package hu.belnenia.miluklub.presentation.pinentry

import hu.belnenia.miluklub.presentation.base.IBasePresenter

/**
 * Both actions hand work to the executor; their results come back later as events, not return
 * values.
 */
interface IPinEntryPresenter : IBasePresenter {

	/**
	 * Called when the 'Confirm' button ir pressed after the user entered the pin code.
	 *
	 * Starts an executor which will call the 'sendEmailValidationCode' in the interactor.
	 *
	 * @param code - The entered pin.
	 */
	fun onPinEntered(code: CharSequence)

	/**
	 * Called when the 'Get new code' button is pressed.
	 *
	 * Send a request to the backed for a new code.
	 */
	fun onGetNewCodeClicked()
}
