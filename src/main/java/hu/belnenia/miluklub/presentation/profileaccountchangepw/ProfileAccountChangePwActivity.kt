/*
 * Screen for changing the account password, with an old-password field and a new-password field
 * under a header with left and right buttons. Text changes in either field switch the right button
 * on or off. Focus changes, keyboard actions and clearing the form's focus re-validate only the
 * fields recorded in visitedFields. A right-button click validates both fields and passes their
 * texts to the presenter. The presenter later calls resetInputFieldsState, which empties the
 * fields and forgets which ones were visited.
 */
package hu.belnenia.miluklub.presentation.profileaccountchangepw

import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.CvFormLayout
import hu.belnenia.cvframeworklibrary.utility.FormValidator
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.TextChangedListener
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.IBaseInputFieldView
import hu.belnenia.miluklub.presentation.profileaccount.ProfileAccountActivity

import org.koin.android.ext.android.inject

class ProfileAccountChangePwActivity : BaseActivity(), IProfileAccountChangePwActivity {

    /**
     * Injected lazily through Koin, and getPresenter returns this same instance to the base
     * activity.
     */
    private val presenter: IProfileAccountChangePwPresenter by inject()

    // Fields that have gained focus at least once; only these are validated while typing
    private val visitedFields = ArrayList<BaseInputFieldView>()

    override fun getPresenter(): ICvPresenter {
        return presenter
    }

    /**
     * The layout must be set first, because setupHeader and setupListeners look up every view by
     * id.
     */
    override fun initContent() {
        setContentView(R.layout.activity_profile_change_pw)
        setupHeader()
        setupListeners()
    }

    private fun setupListeners() {
        // Runs when the form clears focus: it hides the keyboard for both fields and then shows or
        // hides errors on the visited ones.
        findViewById<CvFormLayout>(R.id.cflPassword).setOnFocusClearListener(
            object : CvFormLayout.FocusClearListener {
                override fun onFocusClear() {
                    findViewById<BaseInputFieldView>(R.id.bifvOldPassword).hideKeyboard()
                    findViewById<BaseInputFieldView>(R.id.bifvNewPassword).hideKeyboard()
                    validatePasswords()
                }
            }
        )

        // Keeps the header's right button in step with the old-password text; the new-password
        // listener below mirrors it.
        findViewById<BaseInputFieldView>(R.id.bifvOldPassword).findViewById<EditText>(R.id.editText).addTextChangedListener(
            object : TextChangedListener<EditText>(
                findViewById<BaseInputFieldView>(R.id.bifvOldPassword).findViewById<View>(R.id.editText) as EditText
            ) {
                override fun onTextChanged(target: EditText, s: Editable?) {
                    // The button is enabled only when neither field is blank. For example, old
                    // "abc" and new "" leaves it disabled. Being enabled says nothing about
                    // validity, which is checked again on click.
                    findViewById<HeaderView>(R.id.header)
                        .setRightTextEnabledState(
                            !s!!.isBlank() && !findViewById<BaseInputFieldView>(R.id.bifvNewPassword).findViewById<EditText>(R.id.editText).text.isBlank()
                        )
                }
            }
        )

        // Pressing the Next key validates the visited fields and then calls showKeyboard on the
        // new-password field.
        findViewById<BaseInputFieldView>(R.id.bifvOldPassword).setOnKeyboardActionListener(
            object : BaseInputFieldView.KeyboardActionListener {
                override fun onKeyboardButtonClicked() {
                    validatePasswords()
                    findViewById<BaseInputFieldView>(R.id.bifvNewPassword).showKeyboard()
                }
            },
            EditorInfo.IME_ACTION_NEXT
        )

        findViewById<BaseInputFieldView>(R.id.bifvOldPassword).setIBaseInputFieldView(
            object : IBaseInputFieldView {
                override fun onFocusChanged(hasFocus: Boolean) {
                    // Validation runs before this field is recorded, so a field entered for the
                    // first time gets no error yet. For example, focusing old first validates
                    // nothing and records old. Moving to new then validates old and records new.
                    if (hasFocus) {
                        validatePasswords()
                        visitedFields.add(findViewById<BaseInputFieldView>(R.id.bifvOldPassword))
                    }
                }
            }
        )


        findViewById<BaseInputFieldView>(R.id.bifvNewPassword).findViewById<EditText>(R.id.editText).addTextChangedListener(
            object : TextChangedListener<EditText>(
                findViewById<BaseInputFieldView>(R.id.bifvNewPassword).findViewById<View>(R.id.editText) as EditText
            ) {
                override fun onTextChanged(target: EditText, s: Editable?) {
                    findViewById<HeaderView>(R.id.header)
                        .setRightTextEnabledState(
                            !s!!.isBlank() && !findViewById<BaseInputFieldView>(R.id.bifvOldPassword).findViewById<EditText>(R.id.editText).text.isBlank()
                        )
                }
            }
        )

        // On the new-password field the Done key only validates. Unlike Next, it moves nowhere.
        findViewById<BaseInputFieldView>(R.id.bifvNewPassword).setOnKeyboardActionListener(
            object : BaseInputFieldView.KeyboardActionListener {
                override fun onKeyboardButtonClicked() {
                    validatePasswords()
                }
            },
            EditorInfo.IME_ACTION_DONE
        )

        findViewById<BaseInputFieldView>(R.id.bifvNewPassword).setIBaseInputFieldView(
            object : IBaseInputFieldView {
                override fun onFocusChanged(hasFocus: Boolean) {
                    if (hasFocus) {
                        validatePasswords()
                        visitedFields.add(findViewById<BaseInputFieldView>(R.id.bifvNewPassword))
                    }
                }
            }
        )
    }

    private fun setupHeader() {
        findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(
            object : HeaderView.HeaderButtonClickedListener {
                override fun onClick(button: HeaderButtonType) {
                    // The left button leaves for ProfileAccountActivity through
                    // navigateWithFinish.
                    if (button == HeaderButtonType.LEFT) {
                        navigateWithFinish(ProfileAccountActivity::class.java, false)
                    }

                    // The right button submits only when both fields pass full validation, whether
                    // or not they were visited. Both texts are read with !!, so getText must not
                    // return null here.
                    if (button == HeaderButtonType.RIGHT && validatePasswordsForResult()) {
                        presenter.onCorrectPasswordsEntered(
                            findViewById<BaseInputFieldView>(R.id.bifvOldPassword).getText()!!,
                            findViewById<BaseInputFieldView>(R.id.bifvNewPassword).getText()!!
                        )
                    }
                }
            },
            HeaderButtonType.LEFT,
            HeaderButtonType.RIGHT
        )

        // The button starts disabled and stays so until the text listeners see non-blank text in
        // both fields.
        findViewById<HeaderView>(R.id.header).setRightTextEnabledState(false)
    }

    /**
     * The && short-circuits, so when the old password fails, the new one is not checked and shows
     * no fresh error.
     */
    private fun validatePasswordsForResult(): Boolean {
        return validatePasswordForInputField(findViewById(R.id.bifvOldPassword)) &&
                validatePasswordForInputField(findViewById(R.id.bifvNewPassword))
    }

    /**
     * Only fields in visitedFields are validated, so a field the user has not yet entered never
     * shows an error.
     */
    private fun validatePasswords() {
        if (visitedFields.contains(findViewById<BaseInputFieldView>(R.id.bifvOldPassword))) {
            validatePasswordForInputField(findViewById(R.id.bifvOldPassword))
        }

        if (visitedFields.contains(findViewById<BaseInputFieldView>(R.id.bifvNewPassword))) {
            validatePasswordForInputField(findViewById(R.id.bifvNewPassword))
        }
    }

    /**
     * Returns true and clears the error when the full check with a minimum of 6 passes. Otherwise
     * it shows one of two errors and returns false. For example, "abc" fails both checks and gets
     * password_too_short. A longer text that still fails the full check gets password_invalid.
     */
    private fun validatePasswordForInputField(inputField: BaseInputFieldView): Boolean {
        val minLength = 6
        return if (FormValidator.isPasswordValid(inputField.getText()!!, minLength, true, true, false, false, false)) {
            inputField.hideError()
            true
        }
        else {
            // Length-only check tells a too short password apart from one missing required characters
            if (!FormValidator.isPasswordValid(inputField.getText()!!, minLength)) {
                inputField.showError(resources.getString(R.string.password_too_short))
            }
            else {
                inputField.showError(resources.getString(R.string.password_invalid))
            }
            false
        }
    }

    /**
     * Clearing visitedFields makes later validatePasswords calls skip both fields until each gains
     * focus again, so the emptied fields show no errors.
     */
    override fun resetInputFieldsState() {
        visitedFields.clear()
        findViewById<BaseInputFieldView>(R.id.bifvOldPassword).setText("")
        findViewById<BaseInputFieldView>(R.id.bifvNewPassword).setText("")
    }
}
