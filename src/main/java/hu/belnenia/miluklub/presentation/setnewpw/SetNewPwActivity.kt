/*
 * Screen where the user types a new password after recovery, with its presenter injected through
 * Koin. initContent inflates the layout, wires the header, then the listeners, and finally calls
 * setupPopupBehavior, which does nothing here but lets a subclass change the screen once the views
 * exist. Save starts disabled, and typing non-blank text enables both the header's right button
 * and the save button. Saving from either button runs validatePassword, which also shows or clears
 * the field error, and only a passing password goes on to onCorrectPasswordEntered.
 */
package hu.belnenia.miluklub.presentation.setnewpw

import android.text.Editable
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.CvFormLayout
import hu.belnenia.cvframeworklibrary.utility.FormValidator
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.TextChangedListener
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.util.Globals
import kotlinx.android.synthetic.main.activity_set_new_pw.*
import org.koin.android.ext.android.inject

open class SetNewPwActivity : BaseActivity(), ISetNewPwActivity, IPopupBehavior {

    /**
     * Lazily injected; getPresenter hands this same instance to the base activity.
     */
    private val setNewPwPresenter: ISetNewPwPresenter by inject()

    override fun getPresenter(): ICvPresenter {
        return setNewPwPresenter
    }

    override fun initContent() {
        setContentView(R.layout.activity_set_new_pw)
        setupHeader()
        setupListeners()
        // Runs last so overrides see the inflated views and the listeners set above.
        setupPopupBehavior()
    }

    override fun setupPopupBehavior() {

    }

    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(
            listener = object : HeaderView.HeaderButtonClickedListener {
                override fun onClick(button: HeaderButtonType) {
                    when (button) {
                        // Back leaves the recovery flow entirely, returning to login on a cleared
                        // stack.
                        HeaderButtonType.LEFT -> navigateWithClearStack(LoginActivity::class.java)
                        HeaderButtonType.RIGHT -> handleSaveClicked()
                        else -> {
                        }
                    }
                }
            },
            HeaderButtonType.LEFT,
            HeaderButtonType.RIGHT
        )
        // Starts disabled; the text listener below toggles it together with pbSave.
        header.setRightTextEnabledState(false)
    }

    private fun handleSaveClicked() {
        if (validatePassword()) {
            // Reached only after validation has passed and already cleared the field error.
            setNewPwPresenter.onCorrectPasswordEntered(bifvNewPw.text!!)
        }
    }

    private fun setupListeners() {
        cflPassword.setOnFocusClearListener(object : CvFormLayout.FocusClearListener {
            override fun onFocusClear() {
                bifvNewPw.hideKeyboard()
                // Losing focus validates, so the error appears without pressing save.
                validatePassword()
            }
        })

        bifvNewPw.findViewById<EditText>(R.id.editText)
            .addTextChangedListener(object :
                TextChangedListener<EditText>(bifvNewPw.findViewById(R.id.editText)) {
                override fun onTextChanged(target: EditText, s: Editable?) {
                    // Assumes a non-null Editable; blank text such as spaces keeps both save
                    // controls disabled.
                    header.setRightTextEnabledState(s!!.isNotBlank())
                    pbSave.setEnabledState(s.isNotBlank())
                }
            })
        bifvNewPw.setOnKeyboardActionListener(
            listener = object : BaseInputFieldView.KeyboardActionListener {
                override fun onKeyboardButtonClicked() {
                    validatePassword()
                }
            },
            editorInfoAction = EditorInfo.IME_ACTION_DONE
        )
        pbSave.setOnClickListener {
            handleSaveClicked()
        }
    }

    /**
     * Returns true only for the strict check. On failure, a second, looser isPasswordValid call
     * taking 6 picks the message: text that fails even that reads as too short, otherwise as
     * invalid.
     */
    private fun validatePassword(): Boolean {
        var valid = false
        if (FormValidator.isPasswordValid(
                password = bifvNewPw.text!!,
                min = Globals.PASSWORD_MIN_LENGTH,
                upperCaseCharacterRequired = true,
                numberRequired = true,
                controlCharacterRequired = false
            )
        ) {
            bifvNewPw.hideError()
            valid = true
        } else {
            if (!FormValidator.isPasswordValid(bifvNewPw.text!!, 6)) {
                bifvNewPw.showError(
                    message = resources
                        .getString(R.string.password_too_short)
                )
            } else {
                bifvNewPw.showError(
                    message = resources
                        .getString(R.string.password_invalid)
                )
            }
        }
        return valid
    }
}
