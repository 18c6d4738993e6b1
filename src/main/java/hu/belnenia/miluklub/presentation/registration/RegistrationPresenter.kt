/*
 * Drives the registration screen. It turns user input into a register call with the chosen
 * consents, requests public consent texts, and reacts to results through its onEventMainThread
 * handlers. A successful registration logs an analytics event, clears the stored root event label
 * and moves to PIN entry, in popup or normal form depending on whether popup registration was
 * started. Failures are first mapped here to field errors or to social-login navigation, and only
 * those left unhandled reach the AuthPresenter fallback.
 */
package hu.belnenia.miluklub.presentation.registration

import android.content.Intent
import com.google.firebase.analytics.ktx.logEvent
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.enums.EnumAuthenticationError
import hu.belnenia.miluklub.events.EventGetPublicConsentsSuccess
import hu.belnenia.miluklub.events.EventRegisterSuccess
import hu.belnenia.miluklub.events.EventThirdPartyAuthorizationSuccess
import hu.belnenia.miluklub.exceptions.EmptyEmailException
import hu.belnenia.miluklub.exceptions.EmptyFirstNameException
import hu.belnenia.miluklub.exceptions.EmptyPasswordException
import hu.belnenia.miluklub.exceptions.InvalidEmailFormatException
import hu.belnenia.miluklub.exceptions.InvalidPasswordException
import hu.belnenia.miluklub.exceptions.InvalidUserException
import hu.belnenia.miluklub.exceptions.MultipleServiceException
import hu.belnenia.miluklub.exceptions.PasswordTooShortException
import hu.belnenia.miluklub.exceptions.UserExistsWithCredentialException
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.auth.AuthPresenter
import hu.belnenia.miluklub.presentation.pinentry.PinEntryActivity
import hu.belnenia.miluklub.presentation.pinentry.PinEntryActivityPopup
import hu.belnenia.miluklub.presentation.socialloginfailed.SocialLoginFailedActivity
import hu.belnenia.miluklub.presentation.terms.TermsActivity
import hu.belnenia.miluklub.stub.ConsentType
import hu.belnenia.miluklub.util.Globals
import org.koin.core.inject

class RegistrationPresenter : AuthPresenter(), IRegistrationPresenter {
    private val profileInteractor by inject<IProfileInteractor>()

    /**
     * The parent setup runs first, then the Facebook callback is registered with the full
     * permission list so Facebook login started from this screen has a callback in place.
     */
    override fun configureScreen() {
        super.configureScreen()

        facebookHelper.registerForFacebookCallback(Globals.fullFacebookPermissionList)
    }

    override fun onRegisterClicked(
            firstName: String,
            email: String,
            password: String,
            newsLetter: Boolean
    ) {
        // ASZF and GDPR are always sent, and NEWSLETTER only when newsLetter is true. For example,
        // false gives [ASZF, GDPR] and true gives [ASZF, GDPR, NEWSLETTER].
        val checkedConsents = arrayListOf<ConsentType>()
        checkedConsents.run {
            add(ConsentType.ASZF)
            add(ConsentType.GDPR)
            if (newsLetter) {
                add(ConsentType.NEWSLETTER)
            }

            // The register call is handed to the executor and its return value is not used. This
            // presenter reacts to outcomes only through its onEventMainThread handlers.
            executor.execute { authInteractor.register(firstName, email, password, checkedConsents) }
        }
    }

    /**
     * Delegates straight to the auth interactor and returns its Boolean unchanged.
     */
    override fun validateRegistrationCredentials(firstName: String, email: String, password: String): Boolean =
            authInteractor.validateRegistrationCredentials(firstName, email, password)

    /**
     * Nothing is returned here. The EventGetPublicConsentsSuccess handler below is the code that
     * opens TermsActivity for an ASZF or GDPR consent.
     */
    override fun fetchASZF() {
        executor.execute {
            profileInteractor.getPublicConsents(ConsentType.ASZF, true)
        }
    }

    override fun fetchGDPR() {
        executor.execute {
            profileInteractor.getPublicConsents(ConsentType.GDPR, true)
        }
    }

    /**
     * The order matters: the stored root event label is read for the analytics event before it is
     * cleared.
     */
    fun onEventMainThread(event: EventRegisterSuccess) {
        // The label is read only for popup registration. Otherwise, or when the preference returns
        // null, it falls back to an empty string.
        val rootEventLabel = when (isPopupRegistrationStarted()) {
            true -> preferences.getString("PREF_KEY_REGISTRATION_ROOT_EVENT")
            else -> ""
        } ?: ""

        firebaseAnalytics.logEvent("registration") {
            param("category", "Registration")
            param("label", rootEventLabel)
            param("value", 0L)
        }

        (screen as? IRegistrationActivity)?.logNewsletterSubscriptionForAnalytics()

        // Clearing the label keeps a later registration from reporting this one's root event.
        preferences.saveString("PREF_KEY_REGISTRATION_ROOT_EVENT", "")
        (screen as? IRegistrationActivity)?.hideAllError()

        // navigateWithFinish leaves the registration screen and picks PinEntryActivityPopup while
        // popup registration is in progress, so the flow stays in popup form.
        screen?.apply {
            navigateWithFinish(
                    (if (isPopupRegistrationStarted()) PinEntryActivityPopup::class else PinEntryActivity::class).java
            )
        }
    }

    /**
     * Runs only while a screen is attached. Screen-specific handling is tried first, and
     * AuthPresenter's generic handling runs only when handleScreenException returns false.
     */
    override fun onEventMainThread(exp: MobileAppException) {
        if (screen != null && handleScreenException(exp).not()) {
            super.onEventMainThread(exp)
        }
    }

    // Returns true when the exception has been handled by this screen.
    private fun handleScreenException(exp: MobileAppException): Boolean {
        // Every matched case falls through to run { true }, and only the else branch returns false
        // early. A MultipleServiceException handles each nested exception recursively, ignores
        // their results and returns true. So the parent handler never sees it, even when a nested
        // exception was unknown and only had its message shown.
        return when (exp) {
            is MultipleServiceException -> exp.exceptions.forEach {
                handleScreenException(it)
            }
            else -> {
                val authActivity = screen as? IRegistrationActivity

                // Each validation failure is shown on its field. An empty email, a badly formatted
                // email and an already existing account all mark EMAIL, and empty, too short or
                // invalid passwords mark PASSWORD. userMessage is asserted non-null, so any of
                // these without a message throws a NullPointerException.
                when (exp) {
                    is EmptyEmailException -> authActivity?.showError(
                            exp.userMessage!!,
                            EnumAuthenticationError.EMAIL
                    )
                    is EmptyFirstNameException -> authActivity?.showError(
                            exp.userMessage!!,
                            EnumAuthenticationError.FIRST_NAME
                    )
                    is EmptyPasswordException -> authActivity?.showError(
                            exp.userMessage!!,
                            EnumAuthenticationError.PASSWORD
                    )
                    is PasswordTooShortException -> authActivity?.showError(
                            exp.userMessage!!,
                            EnumAuthenticationError.PASSWORD
                    )
                    is InvalidEmailFormatException -> authActivity?.showError(
                            exp.userMessage!!,
                            EnumAuthenticationError.EMAIL
                    )
                    is InvalidPasswordException -> authActivity?.showError(
                            exp.userMessage!!,
                            EnumAuthenticationError.PASSWORD
                    )
                    is UserExistsWithCredentialException -> authActivity?.showError(
                            exp.userMessage!!,
                            EnumAuthenticationError.EMAIL
                    )
                    is InvalidUserException -> {
                        // email and name are null for a Google or Facebook authorization.
                        screen?.navigate(
                                SocialLoginFailedActivity::class.java,
                                *arrayOf(
                                        Pair(
                                                "EXTRA_PARAM_PLATFORM_TYPE",
                                                exp.type
                                        ),
                                        Pair(
                                                "EXTRA_PARAM_THIRDPARTY_EMAIL",
                                                exp.email
                                        ),
                                        Pair(
                                                "EXTRA_PARAM_THIRDPARTY_GIVEN_NAME",
                                                exp.name
                                        )
                                )

                        )
                    }
                    else -> {
                        // Unknown exceptions still show their message, and returning false also
                        // passes them to the parent handler.
                        authActivity?.showMessage(exp.userMessage!!)
                        return false
                    }
                }
            }
        }.run { true }
    }

    /**
     * A successful third-party sign-in is handled entirely by the shared AuthPresenter logic.
     */
    fun onEventMainThread(event: EventThirdPartyAuthorizationSuccess) {
        handleThirdPartyAuthorizationSuccess(event)
    }

    /**
     * Opens TermsActivity for the first consent typed ASZF or GDPR and then stops, so one event
     * starts at most one activity. Entries with a null type are skipped.
     */
    fun onEventMainThread(event: EventGetPublicConsentsSuccess) {
        for (consent in event.consents) {
            if (consent.consentType != null &&
                    (consent.consentType == ConsentType.ASZF || consent.consentType == ConsentType.GDPR)) {
                val intent = Intent(screen as? RegistrationActivity, TermsActivity::class.java)
                // The registration flag, the consent type and its content go as extras, and
                // content is asserted non-null. The activity is started for result with
                // CONSENT_ACTIVITY_REQUEST_CODE, so the answer returns to the registration
                // activity's onActivityResult.
                intent.putExtra("EXTRA_PARAM_REGISTRATION_CONSENT", true)
                intent.putExtra("EXTRA_PARAM_CONSENT_TYPE", consent.consentType!!)
                intent.putExtra("EXTRA_PARAM_CONSENT_CONTENT", consent.content!!)
                (screen as? RegistrationActivity)?.startActivityForResult(intent, Globals.CONSENT_ACTIVITY_REQUEST_CODE)
                break
            }
        }
    }
}
