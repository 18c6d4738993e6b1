/*
 * Runs the login screen: it wires the email and password fields, the login button and the
 * Facebook, Google and Apple buttons to the injected presenter, and shows the errors the presenter
 * reports back through showError. Leaving a field, pressing a keyboard action, clearing focus from
 * the form or pressing login each re-run validateLoginCredentials with the current text of both
 * fields. Only a true result from the login button goes on to onLoginClicked. The visitedFields
 * list is shared between the focus listeners, which fill it, and showError, which reads it, so
 * only fields the user has already entered show errors. Activity results are passed to the
 * Facebook helper and to the Google sign-in handler.
 */
package hu.belnenia.miluklub.presentation.login

import android.content.Intent
import android.text.Editable
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import hu.belnenia.cvframeworklibrary.presentation.component.CvFormLayout
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.EnumAuthenticationError
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.auth.IAuthPresenter
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.TextChangedListener
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.IBaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.PlatformButton
import hu.belnenia.miluklub.presentation.base.uicomponents.PrimaryButton
import hu.belnenia.miluklub.presentation.base.uicomponents.TextViewWithLink
import hu.belnenia.miluklub.presentation.forgottenpassword.ForgottenPasswordActivity
import hu.belnenia.miluklub.presentation.forgottenpassword.ForgottenPasswordActivityPopup
import hu.belnenia.miluklub.presentation.onboarding.OnboardingActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivityPopup
import hu.belnenia.miluklub.util.FacebookHelper
import hu.belnenia.miluklub.util.Globals
import org.koin.android.ext.android.inject

/**
 * Activity for login user.
 */
open class LoginActivity : BaseActivity(), ILoginActivity, IPopupBehavior {

    /**
     * Besides ILoginPresenter, this instance is cast to IAuthPresenter for the platform buttons
     * and the Google result, so the injected object must implement both or those casts throw
     * ClassCastException.
     */
    private val loginPresenter: ILoginPresenter by inject()
    private val facebookHelper: FacebookHelper by inject()
    private val preferences: IPreferences by inject()
    /**
     * Grows each time a field gains focus, so a view can appear more than once; showError only
     * checks membership, so repeats change nothing.
     */
    private val visitedFields = ArrayList<BaseInputFieldView>()

    /**
     * The layout must be set before the setup calls, because they look up their views with
     * findViewById.
     */
    override fun initContent() {
        setContentView(R.layout.activity_login)
        setupHeader()
        setupListeners()
        setupPopupBehavior()
    }

    override fun getPresenter(): ILoginPresenter = loginPresenter

    private fun setupHeader() {
        val headerView = findViewById<HeaderView>(R.id.header)
        headerView.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                when(button) {
                    HeaderButtonType.LEFT -> {
                        // A user who has logged in before goes to onboarding with the task
                        // cleared, so back cannot return to this screen; anyone else gets normal
                        // back behaviour.
                        if (preferences.getBoolDefaultFalse("PREF_KEY_WAS_LOGGED_IN_USER")!!) {
                            this@LoginActivity.navigateWithFinish(OnboardingActivity::class.java, clearTask = true)
                        } else {
                            onBackPressed()
                        }
                    }
                    else -> {}
                }
            }
        }, HeaderButtonType.LEFT)
    }

    private fun setupListeners() {
        // The link sits inside the password field's own layout. The popup variant of the
        // forgotten-password screen opens when the presenter reports a popup registration flow.
        val upperRighLinkView = findViewById<BaseInputFieldView>(R.id.bifvPassword).findViewById<TextView>(R.id.tvUpperRightLink)
        upperRighLinkView.setOnClickListener {
            if (loginPresenter.isPopupRegistrationStarted()) {
                this@LoginActivity.navigate(ForgottenPasswordActivityPopup::class.java)
            } else {
                this@LoginActivity.navigate(ForgottenPasswordActivity::class.java)
            }
        }
        val notAMemberAlreadyView = findViewById<TextViewWithLink>(R.id.tvwlNotAMemberAlready)
        notAMemberAlreadyView.setOnReferenceClickListener {
            if (loginPresenter.isPopupRegistrationStarted()) {
                // Registration uses navigateWithFinish and closes this screen, while forgotten
                // password uses navigate and leaves it on the back stack.
                this@LoginActivity.navigateWithFinish(RegistrationActivityPopup::class.java)
            } else {
                this@LoginActivity.navigateWithFinish(RegistrationActivity::class.java)
            }
        }
        val emailView = findViewById<BaseInputFieldView>(R.id.bifvEmail)
        // The Next action on the email keyboard validates both fields, then moves the keyboard to
        // the password field.
        emailView.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
                loginPresenter.validateLoginCredentials(
                    findViewById<BaseInputFieldView>(R.id.bifvEmail).text,
                    findViewById<BaseInputFieldView>(R.id.bifvPassword).text
                )
                findViewById<BaseInputFieldView>(R.id.bifvPassword).showKeyboard()
            }
        }, EditorInfo.IME_ACTION_NEXT)
        emailView.setIBaseInputFieldView(object : IBaseInputFieldView {
            override fun onFocusChanged(focus: Boolean) {
                // Clearing both errors before validating removes stale messages, and the presenter
                // then reports current ones through showError.
                if (!focus) {
                    hideAllError()
                    loginPresenter.validateLoginCredentials(
                        findViewById<BaseInputFieldView>(R.id.bifvEmail).text,
                        findViewById<BaseInputFieldView>(R.id.bifvPassword).text
                    )
                } else {
                    visitedFields.add(findViewById<BaseInputFieldView>(R.id.bifvEmail))
                }
            }
        })
        val emailEditText = findViewById<BaseInputFieldView>(R.id.bifvEmail).findViewById<EditText>(R.id.editText)
        emailEditText.addTextChangedListener(object : TextChangedListener<EditText>(findViewById<BaseInputFieldView>(R.id.bifvEmail).findViewById(R.id.editText)) {
            override fun onTextChanged(target: EditText?, s: Editable?) {
                // The button is enabled only when both fields are non-blank. For example, email
                // "a" with password "  " gives false, because whitespace counts as blank. The
                // password listener below applies the same rule with the roles swapped.
                findViewById<PrimaryButton>(R.id.pbLogin).setEnabledState(s!!.isNotBlank()
                        && findViewById<BaseInputFieldView>(R.id.bifvPassword).findViewById<EditText>(R.id.editText).text.isNotBlank())
            }
        })
        val passwordView = findViewById<BaseInputFieldView>(R.id.bifvPassword)
        // Done on the password keyboard only validates and does not start a login.
        passwordView.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
                loginPresenter.validateLoginCredentials(
                    findViewById<BaseInputFieldView>(R.id.bifvEmail).text,
                    findViewById<BaseInputFieldView>(R.id.bifvPassword).text
                )
            }
        }, EditorInfo.IME_ACTION_DONE)
        passwordView.setIBaseInputFieldView(object : IBaseInputFieldView {
            override fun onFocusChanged(focus: Boolean) {
                if (!focus) {
                    hideAllError()
                    loginPresenter.validateLoginCredentials(
                        findViewById<BaseInputFieldView>(R.id.bifvEmail).text,
                        findViewById<BaseInputFieldView>(R.id.bifvPassword).text
                    )
                } else {
                    visitedFields.add(findViewById<BaseInputFieldView>(R.id.bifvPassword))
                }
            }
        })
        val passwordEditText = findViewById<BaseInputFieldView>(R.id.bifvPassword).findViewById<EditText>(R.id.editText)
        passwordEditText.addTextChangedListener(object : TextChangedListener<EditText>(findViewById<BaseInputFieldView>(R.id.bifvPassword).findViewById(R.id.editText)) {
            override fun onTextChanged(target: EditText?, s: Editable?) {
                findViewById<PrimaryButton>(R.id.pbLogin).setEnabledState(s!!.isNotBlank()
                        && findViewById<BaseInputFieldView>(R.id.bifvEmail).findViewById<EditText>(R.id.editText).text.isNotBlank())
            }
        })
        findViewById<PrimaryButton>(R.id.pbLogin).setOnClickListener {
            // The login request is sent only when validation returns true. The texts are then
            // force-unwrapped, so a null text throws here.
            if (loginPresenter.validateLoginCredentials(
                    findViewById<BaseInputFieldView>(R.id.bifvEmail).text,
                    findViewById<BaseInputFieldView>(R.id.bifvPassword).text
                )) {
                loginPresenter.onLoginClicked(
                    findViewById<BaseInputFieldView>(R.id.bifvEmail).text!!,
                    findViewById<BaseInputFieldView>(R.id.bifvPassword).text!!
                )
            }
        }
        // Each platform button hands off to its own IAuthPresenter method.
        findViewById<PlatformButton>(R.id.plbFacebook).setOnClickListener {
            (loginPresenter as IAuthPresenter).onFacebookAuthButtonClicked()
        }
        findViewById<PlatformButton>(R.id.plbGoogle).setOnClickListener {
            (loginPresenter as IAuthPresenter).onGoogleAuthButtonClicked()
        }
        findViewById<PlatformButton>(R.id.plbApple).setOnClickListener {
            (loginPresenter as IAuthPresenter).onAppleAuthButtonClicked()
        }
        // Fires when focus is cleared from the form, for example by a tap outside the fields. It
        // hides the keyboard for both fields, then clears and re-checks errors as a lost focus
        // does.
        findViewById<CvFormLayout>(R.id.cflLoginInputFields).setOnFocusClearListener(object : CvFormLayout.FocusClearListener {
            override fun onFocusClear() {
                findViewById<BaseInputFieldView>(R.id.bifvEmail).hideKeyboard()
                findViewById<BaseInputFieldView>(R.id.bifvPassword).hideKeyboard()
                hideAllError()
                loginPresenter.validateLoginCredentials(
                    findViewById<BaseInputFieldView>(R.id.bifvEmail).text,
                    findViewById<BaseInputFieldView>(R.id.bifvPassword).text
                )
            }
        })
    }

    override fun hideAllError() {
        findViewById<BaseInputFieldView>(R.id.bifvEmail).hideError()
        findViewById<BaseInputFieldView>(R.id.bifvPassword).hideError()
    }

    /**
     * An error appears only on a field that has had focus. For example, if the user focused only
     * the email field and the presenter reports errors for both, only the email error is shown.
     * Any other error type is ignored.
     */
    override fun showError(errorMessage: String, authentication: EnumAuthenticationError) {
        when(authentication) {
            EnumAuthenticationError.EMAIL -> {
                if (visitedFields.contains(findViewById<BaseInputFieldView>(R.id.bifvEmail))) {
                    findViewById<BaseInputFieldView>(R.id.bifvEmail).showError(errorMessage)
                }
            }
            EnumAuthenticationError.PASSWORD -> {
                // This if has no braces, so it guards only the showError call on the next line.
                if (visitedFields.contains(findViewById<BaseInputFieldView>(R.id.bifvPassword)))
                findViewById<BaseInputFieldView>(R.id.bifvPassword).showError(errorMessage)
            }
            else -> {}
        }
    }

    override fun setupPopupBehavior() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results go to the Facebook helper only after it has registered for a callback; a result
        // without data is handed on as an empty intent.
        if (facebookHelper.registeredForCallback) {
            facebookHelper.facebookOnActivityResult(requestCode, resultCode, data ?: Intent())
        }

        // Result of the Google sign-in flow
        if (requestCode == Globals.GOOGLE_SIGN_IN_REQUEST_CODE) {
            // getSignedInAccountFromIntent is given the possibly null intent as it is, and success
            // or failure is read from the task in handleSignInResult.
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * getResult rethrows a failed sign-in as ApiException, which is only logged, so the screen
     * shows nothing. A null account or idToken instead throws NullPointerException at the !!,
     * which this catch does not handle.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account: GoogleSignInAccount? =
                completedTask.getResult(ApiException::class.java)
            (loginPresenter as IAuthPresenter).authorizeWithGoogle(account?.idToken!!)
        } catch (e: ApiException) {
            Log.d("GOOGLE", e.toString())
        }

    }
}
