/*
 * Shows the PIN entry screen and forwards confirm and new-code presses to the injected presenter,
 * which drives the input back through clearInput and enterCode. initContent inflates the layout
 * first, then wires the header, the input listener and the popup hook that the popup subclass
 * overrides.
 */
package hu.belnenia.miluklub.presentation.pinentry

import android.content.Context
import android.view.inputmethod.InputMethodManager
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.OnPinEnteredListener
import kotlinx.android.synthetic.main.activity_pin_entry.*
import org.koin.android.ext.android.inject

open class PinEntryActivity : BaseActivity(), IPinEntryActivity, IPopupBehavior {

	private val pinEntryPresenter: IPinEntryPresenter by inject()

	override fun initContent() {
		setContentView(R.layout.activity_pin_entry)

		setupHeader()
		setupListeners()
		// Runs last, so an override can reach the inflated views and replace the header wired
		// above.
		setupPopupBehavior()
	}

	/**
	 * Overriden by:
	 * @see PinEntryActivityPopup
	 */
	override fun setupPopupBehavior() {
		// Nothing to implement here
	}

	private fun setupHeader() {
		header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
			override fun onClick(button: HeaderButtonType) {
				if (button == HeaderButtonType.LEFT) {
					onBackPressed()
				}
			}
		}, HeaderButtonType.LEFT)
	}

	private fun setupListeners() {
		peet.setOnPinEnteredListener(object : OnPinEnteredListener {
			override fun onPinEntered(str: CharSequence?) {
				// Confirm is enabled only at full length: with mMaxLength 4, "123" disables it,
				// while "1234" enables it and hides the keyboard.
				if (str != null && str.length == peet.mMaxLength) {
					pbConfirmPin.setEnabledState(true)
					hideKeyboard()
				} else {
					pbConfirmPin.setEnabledState(false)
				}
			}
		})

		pbGetNewCode.setOnClickListener {
			pinEntryPresenter.onGetNewCodeClicked()
		}

		pbConfirmPin.setOnClickListener {
			// The !! assumes the input's text is non-null when confirm is pressed.
			pinEntryPresenter.onPinEntered(peet.text!!)
		}
	}

	private fun hideKeyboard() {
		// Does nothing when no view has focus or the input method service is not an
		// InputMethodManager.
		currentFocus?.let { view ->
			(getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
		}
	}


	/****************************************************************
	 *                      IPinEntryActivity                       *
	 ****************************************************************/

	override fun clearInput() {
		peet.setText("")
	}

	override fun enterCode(code: String) {
		peet.setText(code)
	}

	override fun getPresenter(): ICvPresenter = pinEntryPresenter

}
