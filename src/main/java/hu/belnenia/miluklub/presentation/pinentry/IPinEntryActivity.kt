package hu.belnenia.miluklub.presentation.pinentry

import androidx.annotation.UiThread
import hu.belnenia.miluklub.presentation.base.IBaseScreen

/**
 * Screen contract for pin entry; both methods must run on the UI thread.
 */
interface IPinEntryActivity : IBaseScreen {

	/**
	 * Clears the input of the 'PinEntryEditText'
	 */
	@UiThread
	fun clearInput()

	/**
	 * Enters the specified code into the 'PinEntryEditText'.
	 */
	@UiThread
	fun enterCode(code: String)

}
