/*
 * Forgotten-password screen with two steps. Step 1 is a form that takes an email and passes it to
 * the presenter to send the link; step 2 offers a continue-to-login button. initContent inflates
 * the layout and wires the listeners. It then picks the step, opening directly at step 2 when the
 * last opened activity was either social-login-failed screen, and finally calls
 * setupPopupBehavior, which only the popup subclass fills in. The presenter validates the email
 * and reports failure by throwing MobileAppException. The send button's enabled state is reset on
 * every edit, according to whether the text is blank.
 */
package hu.belnenia.miluklub.presentation.forgottenpassword

import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.CvFormLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.EnumAuthenticationError
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.TextChangedListener
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.IBaseInputFieldView
import hu.belnenia.miluklub.presentation.socialloginfailed.SocialLoginFailedActivity
import hu.belnenia.miluklub.presentation.socialloginfailed.SocialLoginFailedActivityPopup

import kotlinx.android.synthetic.main.activity_forgotten_password.*

import org.koin.android.ext.android.inject

open class ForgottenPasswordActivity : BaseActivity(), IForgottenPasswordActivity, IPopupBehavior {

    private val forgottenPasswordPresenter: IForgottenPasswordPresenter by inject()
    /**
     * This is set on the first focus gain of the email field. Until then showError suppresses
     * email errors, so validation triggered by done, by focus loss or by clearing the form's focus
     * stays silent for an untouched field.
     */
    private var isEmailFieldVisited: Boolean = false
    /**
     * This stays null here; ForgottenPasswordActivityPopup points it at itself in
     * setupPopupBehavior.
     */
    var correspondingPopup: ForgottenPasswordActivityPopup? = null

    override fun getPresenter(): ICvPresenter {
        return forgottenPasswordPresenter
    }

    override fun initContent() {
        setContentView(R.layout.activity_forgotten_password)
        setupListeners()

        if (lifecycleObserver.lastOpenedActivity is SocialLoginFailedActivity
            || lifecycleObserver.lastOpenedActivity is SocialLoginFailedActivityPopup) {
            showStep2()
        } else {
            showStep1()
        }

        // It is called last so that a subclass can resize and replace views that setContentView
        // has just created.
        setupPopupBehavior()
    }

    override fun setupPopupBehavior() { /*Do nothing here since ForgottenPasswordActivityPopup will do if needed.*/ }

    private fun setupListeners() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.LEFT) {
                    onBackPressed()
                }
            }
        }, HeaderButtonType.LEFT)

        bifvEmail
            .setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
                override fun onKeyboardButtonClicked() {
                    doEmailValidation()
                }
            }, EditorInfo.IME_ACTION_DONE)

        bifvEmail
            .setIBaseInputFieldView(object : IBaseInputFieldView {
                override fun onFocusChanged(hasFocus: Boolean) {
                    // Leaving the field hides the keyboard and validates it; gaining focus only
                    // marks it visited, which is what later allows an error to appear.
                    if (!hasFocus) {
                        bifvEmail.hideKeyboard()
                        doEmailValidation()
                    } else {
                        isEmailFieldVisited = true
                    }
                }
            })


        bifvEmail.findViewById<EditText>(R.id.editText)
            .addTextChangedListener(
                object :
                    TextChangedListener<EditText>(bifvEmail.findViewById<EditText>(R.id.editText) as EditText) {
                    override fun onTextChanged(target: EditText, s: Editable?) {
                        pbSendMeTheLink.setEnabledState(
                            s!!.isNotBlank()
                        )
                    }
                }
            )

        pbSendMeTheLink.setOnClickListener {
            forgottenPasswordPresenter.onSendMeTheLinkClicked(
                bifvEmail.text
            )
        }
        // Clearing focus from the step 1 form is handled like leaving the email field: the
        // keyboard is hidden and the email is validated.
        this.cflStep1.setOnFocusClearListener(object : CvFormLayout.FocusClearListener {
            override fun onFocusClear() {
                bifvEmail.hideKeyboard()
                doEmailValidation()
            }
        })
        pbContinueToLogin.setOnClickListener { forgottenPasswordPresenter.onContinueToLoginClicked() }
    }

    /**
     * The email counts as valid when validateEmail returns without throwing. A MobileAppException
     * carries the userMessage that is shown under the field.
     */
    private fun doEmailValidation() {
        try {
            forgottenPasswordPresenter.validateEmail(bifvEmail.text)
            hideError()
        } catch (e: MobileAppException) {
            showError(e.userMessage!!, EnumAuthenticationError.EMAIL)
        }
    }

    override fun hideError() {
        bifvEmail.hideError()
    }

    override fun showError(errorMessage: String, authentication: EnumAuthenticationError) {
        // Only email errors are displayed, and only once the field has been visited; any other
        // EnumAuthenticationError value is ignored by this screen.
        if (authentication == EnumAuthenticationError.EMAIL && isEmailFieldVisited) {
            bifvEmail.showError(errorMessage)
        }
    }

    private fun showStep1() {
        cflStep1.visibility = View.VISIBLE
        clStep2.visibility = View.GONE
    }

    override fun showStep2() {
        clStep2.visibility = View.VISIBLE
        cflStep1.visibility = View.GONE
        header.hideIcons()
    }

    override fun logPasswordRecoveryForAnalytics() {
        // The event is logged through the presenter's analytics instance, with the fixed event
        // name password_recovery and category Password.
        forgottenPasswordPresenter.firebaseAnalytics.logEvent("password_recovery") {
            param("category", "Password")
        }
    }
}
