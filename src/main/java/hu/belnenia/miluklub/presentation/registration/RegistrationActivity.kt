/*
 * Drives a sign-up screen with name, e-mail and password fields, a required data-privacy checkbox,
 * an optional special-offers checkbox, and Apple, Google and Facebook sign-in buttons. Field
 * events, button clicks and activity results are passed to the injected registration presenter,
 * which validates the input and performs registration. The activity keeps a list of fields the
 * user has focused, and shows a field's validation error only once that field has been visited.
 * The register button is enabled or disabled from several listeners, each of which re-checks the
 * current field texts and the checkbox state.
 */
package hu.belnenia.miluklub.presentation.registration

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.appcompat.widget.AppCompatCheckBox

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.CvFormLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.EnumAuthenticationError
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.auth.IAuthPresenter
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.TextChangedListener
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.HtmlAnchorClickListener
import hu.belnenia.miluklub.presentation.base.uicomponents.IBaseInputFieldView
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.login.LoginActivityPopup
import hu.belnenia.miluklub.util.FacebookHelper
import hu.belnenia.miluklub.util.Globals

import kotlinx.android.synthetic.main.activity_registration.*

import org.koin.android.ext.android.inject

/**
 * The registration presenter is also cast to IAuthPresenter for social sign-in, so the injected
 * implementation has to implement both interfaces, or the casts throw ClassCastException.
 */
open class RegistrationActivity : BaseActivity(), IRegistrationActivity, IPopupBehavior {

    private val registrationPresenter : IRegistrationPresenter by inject()
    private val facebookHelper: FacebookHelper by inject()

    /**
     * A field is added each time it gains focus, so it can appear more than once; showError only
     * checks whether it is present.
     */
    private val visitedFields = ArrayList<BaseInputFieldView>()

    /**
     * The layout must be set before the setup calls, because they reach views through the
     * synthetic properties of activity_registration.
     */
    override fun initContent() {
        setContentView(R.layout.activity_registration)
        setupHeader()
        setupListeners()
        setupPopupBehavior()
    }

    override fun setupPopupBehavior() {}

    /**
     * Only the left header button is registered, and it acts as the back button.
     */
    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener{
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.LEFT) {
                    onBackPressed()
                }
            }
        }, HeaderButtonType.LEFT)
    }

    private fun setupListeners() {
        // The keyboard "next" action validates all three fields and then moves the keyboard to the
        // e-mail field, giving the order name, e-mail, password.
        bifvFirstName.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener{
            override fun onKeyboardButtonClicked() {
                registrationPresenter.validateRegistrationCredentials(bifvFirstName.getText(), bifvEmail.getText(), bifvPassword.getText())
                bifvEmail.showKeyboard()
            }
        }, EditorInfo.IME_ACTION_NEXT)

        // Gaining focus marks the field as visited. Losing focus clears every shown error first
        // and then re-validates, so only errors from the latest check remain visible.
        bifvFirstName.setIBaseInputFieldView(object : IBaseInputFieldView{
            override fun onFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    visitedFields.add(bifvFirstName)
                } else {
                    hideAllError()
                    registrationPresenter.validateRegistrationCredentials(bifvFirstName.getText(), bifvEmail.getText(), bifvPassword.getText())
                }
            }

        })

        val activity = this
        bifvFirstName.findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextChangedListener<EditText>(bifvFirstName.findViewById(R.id.editText)) {
            override fun onTextChanged(target: EditText, s: Editable?) {
                // The button is enabled only when all three texts are non-blank and the privacy
                // box is ticked. For example, with name "a", e-mail "b", a blank password and the
                // box ticked, it stays disabled. Each of the three watchers checks its own text
                // through s and reads the other two from their EditTexts.
                activity.pbRegister.setEnabledState(s!!.isNotBlank() && activity.bifvEmail.findViewById<EditText>(R.id.editText).text.isNotBlank() &&
                        activity.bifvPassword.findViewById<EditText>(R.id.editText).text.isNotBlank() && activity.cbwlDataPrivacy.isCheckboxTicked())
            }
        })

        bifvEmail.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener{
            override fun onKeyboardButtonClicked() {
                registrationPresenter.validateRegistrationCredentials(bifvFirstName.getText(), bifvEmail.getText(), bifvPassword.getText())
                bifvPassword.showKeyboard()
            }
        }, EditorInfo.IME_ACTION_NEXT)

        bifvEmail.setIBaseInputFieldView(object : IBaseInputFieldView{

            override fun onFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    visitedFields.add(bifvEmail)
                } else {
                    hideAllError()
                    registrationPresenter.validateRegistrationCredentials(bifvFirstName.getText(), bifvEmail.getText(), bifvPassword.getText())
                }
            }
        })

        bifvEmail.findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextChangedListener<EditText>(bifvEmail.findViewById(R.id.editText)) {
            override fun onTextChanged(target: EditText, s: Editable?) {
                activity.pbRegister.setEnabledState(s!!.isNotBlank() && activity.bifvFirstName.findViewById<EditText>(R.id.editText).text.isNotBlank() &&
                        activity.bifvPassword.findViewById<EditText>(R.id.editText).text.isNotBlank() && activity.cbwlDataPrivacy.isCheckboxTicked())
            }
        })

        bifvPassword.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener{
            override fun onKeyboardButtonClicked() {
                // The "done" action only validates; it neither submits the form nor moves focus.
                registrationPresenter.validateRegistrationCredentials(bifvFirstName.getText(), bifvEmail.getText(), bifvPassword.getText())
            }
        }, EditorInfo.IME_ACTION_DONE)

        bifvPassword.setIBaseInputFieldView(object : IBaseInputFieldView{
            override fun onFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    visitedFields.add(bifvPassword)
                } else {
                    hideAllError()
                    registrationPresenter.validateRegistrationCredentials(bifvFirstName.getText(), bifvEmail.getText(), bifvPassword.getText())
                }
            }
        })

        bifvPassword.findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextChangedListener<EditText>(bifvPassword.findViewById(R.id.editText)) {
            override fun onTextChanged(target: EditText, s: Editable?) {
                activity.pbRegister.setEnabledState(s!!.isNotBlank() && activity.bifvFirstName.findViewById<EditText>(R.id.editText).text.isNotBlank() &&
                        activity.bifvEmail.findViewById<EditText>(R.id.editText).text.isNotBlank() && activity.cbwlDataPrivacy.isCheckboxTicked())
            }
        })

        tvwlAlreadyAMember.setOnReferenceClickListener{
            // Which login screen opens depends on whether the presenter reports that registration
            // started from the popup flow. The current activity is finished in both cases.
            navigateWithFinish(if(activity.registrationPresenter.isPopupRegistrationStarted()) LoginActivityPopup::class.java else LoginActivity::class.java)
        }

        pbRegister.setOnClickListener{
            // Registration is sent only when validation passes and the privacy box is ticked. The
            // special-offers state is passed along, and it is not required.
            if(activity.registrationPresenter.validateRegistrationCredentials(bifvFirstName.getText(), bifvEmail.getText(), bifvPassword.getText())) {
                if (activity.cbwlDataPrivacy.isCheckboxTicked()) {
                    activity.registrationPresenter.onRegisterClicked(bifvFirstName.getText(), bifvEmail.getText(), bifvPassword.getText(), activity.cbwlSpecialOffers.isCheckboxTicked())
                }
            }
        }

        // Clicking the privacy box clears errors and recomputes the button state from both
        // validation and the new checkbox value.
        cbwlDataPrivacy.setOnClickListener{
            activity.hideAllError()
            activity.setRegisterButtonEnabledIfDataPrivacyCheckboxIsChecked()
        }

        plbApple.setOnClickListener{
            (activity.registrationPresenter as IAuthPresenter).onAppleAuthButtonClicked()
        }

        plbGoogle.setOnClickListener{
            (activity.registrationPresenter as IAuthPresenter).onGoogleAuthButtonClicked()
        }

        plbFacebook.setOnClickListener{
            (activity.registrationPresenter as IAuthPresenter).onFacebookAuthButtonClicked()
        }

        // Starts the screen with the keyboard hidden and no input field focused.
        activity.hideKeyboardAndRemoveFocusFrom(activity.findViewById(R.id.cflRegistrationInputFields))
        // When the form clears focus, errors are hidden and the button state is recomputed, just
        // as for a click on the privacy box.
        cflRegistrationInputFields.setOnFocusClearListener(object : CvFormLayout.FocusClearListener{
            override fun onFocusClear() {
                activity.hideAllError()
                activity.setRegisterButtonEnabledIfDataPrivacyCheckboxIsChecked()
            }
        })

        setupTermsOfUseAndDataPrivacyCheckboxBehavior()
    }

    private fun setupTermsOfUseAndDataPrivacyCheckboxBehavior() {
        // Links inside the checkbox text are identified by their anchor names. Only "terms_of_use"
        // and "data_privacy" trigger a fetch; any other name is ignored.
        cbwlDataPrivacy.addClickableSpan(cbwlDataPrivacy.findViewById<AppCompatCheckBox>(R.id.accb), getString(R.string.text_data_privacy_checkbox), object : HtmlAnchorClickListener{
            override fun onHyperLinkClicked(name: String) {
                when (name) {
                    "terms_of_use" -> {
                        registrationPresenter.fetchASZF()
                    }
                    "data_privacy" -> {
                        registrationPresenter.fetchGDPR()
                    }
                }
            }
        })
    }

    /**
     * Unlike the text watchers, this check runs the presenter's full validation, so the button
     * stays disabled for non-blank but invalid input even when the box is ticked.
     */
    private fun setRegisterButtonEnabledIfDataPrivacyCheckboxIsChecked() {
        if (registrationPresenter.validateRegistrationCredentials(bifvFirstName.getText(), bifvEmail.getText(), bifvPassword.getText())) {
            pbRegister.setEnabledState(cbwlDataPrivacy.isCheckboxTicked())
        } else {
            pbRegister.setEnabledState(false)
        }
    }

    override fun hideAllError() {
        bifvFirstName.hideError()
        bifvEmail.hideError()
        bifvPassword.hideError()
    }

    /**
     * Errors for fields that have never been focused are dropped, so untouched fields stay free of
     * errors during the validations triggered from other fields. Error kinds other than the three
     * field kinds are ignored.
     */
    override fun showError(errorMessage: String, authentication: EnumAuthenticationError) {
        when (authentication){
            EnumAuthenticationError.FIRST_NAME -> if (visitedFields.contains(bifvFirstName)) {bifvFirstName.showError(errorMessage)}
            EnumAuthenticationError.EMAIL -> if (visitedFields.contains(bifvEmail)) {bifvEmail.showError(errorMessage)}
            EnumAuthenticationError.PASSWORD -> if (visitedFields.contains(bifvPassword)) {bifvPassword.showError(errorMessage)}
            else -> {}
        }
    }

    /**
     * Ticks the privacy box from code and then reruns the validation-gated button check, because
     * setting the checkbox does not go through the click listener.
     */
    override fun consentAccepted() {
        cbwlDataPrivacy.setChecked(true)
        setRegisterButtonEnabledIfDataPrivacyCheckboxIsChecked()
    }

    /**
     * The subscription event is logged only when the special-offers box is ticked, under the
     * "Registration" category.
     */
    override fun logNewsletterSubscriptionForAnalytics() {
        if (cbwlSpecialOffers.isCheckboxTicked()) {
            registrationPresenter.firebaseAnalytics.logEvent("newsletter_subscription") {
                param("category", "Registration")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9002: data privacy consent screen, 9001: Google sign-in
        if (requestCode == Globals.CONSENT_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Consent granted on the other screen ticks the privacy box here; a cancelled or
                // failed result leaves it unchanged.
                consentAccepted()
            }
        } else {
            // Any result other than the consent result is offered to the Facebook helper, but only
            // while it is registered for callbacks. A missing result Intent is replaced with an
            // empty one, and Google results are checked for next.
            if (facebookHelper.registeredForCallback) {
                facebookHelper.facebookOnActivityResult(requestCode, resultCode, data ?: Intent())
            }
            if (requestCode == Globals.GOOGLE_SIGN_IN_REQUEST_CODE) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)

            }
        }
    }

    /**
     * Returns the same injected instance that handles this screen's events.
     */
    override fun getPresenter(): ICvPresenter {
        return registrationPresenter
    }

    /**
     * getResult throws ApiException when the Google sign-in failed, and that exception is caught
     * here without further handling. On success, the account's ID token is passed to the
     * presenter's Google authorization.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            (registrationPresenter as IAuthPresenter).authorizeWithGoogle(account?.idToken!!)
        } catch (e: ApiException) {
        }
    }
}
