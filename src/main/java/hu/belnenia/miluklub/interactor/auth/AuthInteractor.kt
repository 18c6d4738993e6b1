/*
 * Carries out the app's account actions (registration, e-mail and password login, automatic login,
 * third-party sign-in and sign-up, e-mail code confirmation, password change and recovery, logout)
 * by calling the inherited backend service. Results are reported on the inherited event bus rather
 * than returned. Each backend call returns a Boolean: true posts a success event, false posts
 * nothing, and a MobileAppException is posted to the bus as the event itself. In register and
 * login, form validation runs before the backend call and gathers every field error into one
 * MultipleServiceException. The class also holds shared navigation state for popup screens and
 * incoming links.
 */
package hu.belnenia.miluklub.interactor.auth

import android.net.Uri

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.utility.FormValidator
import hu.belnenia.miluklub.events.EventAuthFinished
import hu.belnenia.miluklub.events.EventEmailCodeConfirmSuccess
import hu.belnenia.miluklub.events.EventForgottenPasswordEmailCorrect
import hu.belnenia.miluklub.events.EventLoginSuccess
import hu.belnenia.miluklub.events.EventLogoutSuccess
import hu.belnenia.miluklub.events.EventNewEmailValidationCodeSuccess
import hu.belnenia.miluklub.events.EventPasswordChangeSuccess
import hu.belnenia.miluklub.events.EventPasswordRecoverySuccess
import hu.belnenia.miluklub.events.EventRegisterSuccess
import hu.belnenia.miluklub.events.EventThirdPartyAuthorizationSuccess
import hu.belnenia.miluklub.events.EventThirdPartyRegisterSuccess
import hu.belnenia.miluklub.events.EventThirdPartyRegisterSuccessForAnalytics
import hu.belnenia.miluklub.exceptions.MultipleServiceException
import hu.belnenia.miluklub.interactor.base.BaseInteractor
import hu.belnenia.miluklub.interactor.clientsession.ClientExceptionBuilder
import hu.belnenia.miluklub.model.DeepLinkModel
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.stub.ConsentType
import hu.belnenia.miluklub.stub.EmailValidationModel
import hu.belnenia.miluklub.stub.PasswordModel
import hu.belnenia.miluklub.stub.PasswordRecoveryModel
import hu.belnenia.miluklub.stub.PasswordRecoveryRedeemModel
import hu.belnenia.miluklub.stub.RegistrationModel
import hu.belnenia.miluklub.stub.ThirdPartyAuthorizationModel
import hu.belnenia.miluklub.stub.ThirdPartyCredentialModel
import hu.belnenia.miluklub.stub.ThirdPartyRegistrationModel
import hu.belnenia.miluklub.stub.ThirdPartyType
import hu.belnenia.miluklub.util.Globals

import java.util.ArrayList
import java.util.UUID

import org.koin.core.inject

class AuthInteractor : BaseInteractor(), IAuthInteractor {

    /**
     * Held for callers through the interface; no method of this class reads or changes it, and the
     * same holds for arrivedDataUri and screenAtPopupRegistrationStart.
     */
    override var arrivedDeepLink: DeepLinkModel? = null

    override var screenAtPopupRegistrationStart: BaseActivity? = null

    /**
     * Screens that closeEveryPopupScreen finishes; callers add the entries, and finishing a screen
     * does not remove it from this list.
     */
    override var popupScreenList: ArrayList<BaseActivity> = ArrayList()

    override var arrivedDataUri: Uri? = null

    /**
     * Resolved lazily from Koin on first use; turns an error key such as EMPTY_EMAIL into the
     * exception added to a MultipleServiceException.
     */
    private val clientExceptionBuilder by inject<ClientExceptionBuilder>()

    override fun register(
            firstName: String?,
            email: String?,
            password: String?,
            consents: ArrayList<ConsentType>
    ) {
        // A validation failure has already been posted by validateRegistrationCredentials, so the
        // backend is never called with input that failed the local checks.
        if (!validateRegistrationCredentials(firstName, email, password)) {
            return
        }
        val registrationModel = RegistrationModel().apply {
            // Only the given name comes from the form; the family name is always sent as null.
            familyName = null
            givenName = firstName
            this.email = email
            this.password = password
            this.consents = consents
        }
        try {
            // The backend result is returned directly, so this method blocks the calling thread
            // until it answers; a false result ends silently with no event.
            if (backendService.register(registrationModel)) {
                eventBus.post(EventRegisterSuccess())
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Returns true with nothing posted when every field passes; otherwise posts the thrown
     * MobileAppException, which carries all field errors together, and returns false.
     */
    override fun validateRegistrationCredentials(
            firstName: String?,
            email: String?,
            password: String?
    ): Boolean {
        return try {
            validateFirstNameAndEmailAndPassword(firstName, email, password)
            true
        } catch (e: MobileAppException) {
            eventBus.post(e)
            false
        }
    }

    override fun closeEveryPopupScreen() {

        popupScreenList.forEach {
            it?.finish()
        }
    }

    /**
     * Checks all three fields before throwing, so every problem is reported at once, with at most
     * one key per field. Example: a blank name, a null email and a null password give
     * EMPTY_FIRST_NAME, EMPTY_EMAIL and EMPTY_PASSWORD in that order.
     */
    private fun validateFirstNameAndEmailAndPassword(
            firstName: String?,
            email: String?,
            password: String?
    ) {
        val multipleException = MultipleServiceException()
        if (firstName.isNullOrBlank()) {
            multipleException.addException(clientExceptionBuilder.build("EMPTY_FIRST_NAME"))
        }
        if (email.isNullOrBlank()) {
            multipleException.addException(clientExceptionBuilder.build("EMPTY_EMAIL"))
        } else if (!FormValidator.isEmailValid(email)) {
            multipleException.addException(clientExceptionBuilder.build("INVALID_EMAIL"))
        }

        // The password checks go from weakest to strictest, and only the first rule broken is
        // reported. A password long enough but lacking a digit or an upper-case letter gets
        // INVALID_PASSWORD; a shorter one gets PASSWORD_TOO_SHORT whatever its content.
        if (password.isNullOrBlank()) {
            multipleException.addException(clientExceptionBuilder.build("EMPTY_PASSWORD"))
        } else if (!FormValidator.isPasswordValid(password, min = Globals.PASSWORD_MIN_LENGTH)) {
            multipleException.addException(clientExceptionBuilder.build("PASSWORD_TOO_SHORT"))
        } else if (!FormValidator.isPasswordValid(
                        password,
                        min = Globals.PASSWORD_MIN_LENGTH,
                        numberRequired = true,
                        upperCaseCharacterRequired = true
                )
        ) {
            multipleException.addException(clientExceptionBuilder.build("INVALID_PASSWORD"))
        }
        // Throws only when at least one key was added; an empty collection means all fields
        // passed.
        if (multipleException.exceptions.isNotEmpty()) {
            throw multipleException
        }
    }

    /**
     * The model's nonce must be set, since it is forced non-null here; the execute methods get one
     * from setupThirdPartyAuthorizationModelWithData. The success event carries that nonce, the
     * backend's result and the provider type.
     */
    override fun authorizeThirdPartyAccount(
            thirdPartyAuthorizationModel: ThirdPartyAuthorizationModel,
            thirdPartyType: ThirdPartyType
    ) {
        try {
            eventBus.post(
                    EventThirdPartyAuthorizationSuccess(
                            thirdPartyAuthorizationModel.nonce!!,
                            backendService.authorizeThirdPartyAccount(thirdPartyAuthorizationModel),
                            thirdPartyType
                    )
            )
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun registerWithThirdPartyAccount(
            thirdPartyRegistrationModel: ThirdPartyRegistrationModel,
            thirdPartyType: ThirdPartyType,
            email: String?,
            name: String?
    ) {
        try {
            if (backendService.registerWithThirdPartyAccount(
                            thirdPartyRegistrationModel,
                            thirdPartyType,
                            email,
                            name
                    )
            ) {
                // On success two events are posted in this order, the analytics one first.
                eventBus.post(EventThirdPartyRegisterSuccessForAnalytics(thirdPartyType))
                eventBus.post(EventThirdPartyRegisterSuccess())
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun executeThirdPartyAuthorization(token: String, thirdPartyType: ThirdPartyType) {
        authorizeThirdPartyAccount(
                setupThirdPartyAuthorizationModelWithData(token, thirdPartyType),
                thirdPartyType
        )
    }

    override fun executeThirdPartyAuthorizationWithThirdPartyCredentials(
            token: String,
            thirdPartyType: ThirdPartyType,
            thirdPartyCredentialModel: ThirdPartyCredentialModel
    ) {
        // Same as executeThirdPartyAuthorization, but attaches the provider credentials to the
        // model before the backend call.
        authorizeThirdPartyAccount(
                setupThirdPartyAuthorizationModelWithData(token, thirdPartyType).apply {
                    this.thirdPartyCredentialModel = thirdPartyCredentialModel
                },
                thirdPartyType
        )
    }

    private fun setupThirdPartyAuthorizationModelWithData(
            token: String,
            thirdPartyType: ThirdPartyType
    ): ThirdPartyAuthorizationModel {
        return ThirdPartyAuthorizationModel().apply {
            // Each call gets its own random UUID, so listeners can tell the success events of
            // separate authorizations apart by nonce.
            nonce = UUID.randomUUID().toString()
            this.token = token
            type = thirdPartyType
        }
    }

    /**
     * Same contract as validateRegistrationCredentials, without the name field.
     */
    override fun validateLoginCredentials(email: String?, password: String?): Boolean {
        return try {
            validateEmailAndPassword(email, password)
            true
        } catch (e: MobileAppException) {
            eventBus.post(e)
            false
        }
    }

    /**
     * Same per-field rules and ordering as the registration check, minus the first name, so at
     * most two keys are collected per call.
     */
    private fun validateEmailAndPassword(email: String?, password: String?) {
        val multipleException = MultipleServiceException()
        if (email.isNullOrBlank()) {
            multipleException.addException(clientExceptionBuilder.build("EMPTY_EMAIL"))
        } else if (!FormValidator.isEmailValid(email)) {
            multipleException.addException(clientExceptionBuilder.build("INVALID_EMAIL"))
        }

        if (password.isNullOrBlank()) {
            multipleException.addException(clientExceptionBuilder.build("EMPTY_PASSWORD"))
        } else if (!FormValidator.isPasswordValid(password, min = Globals.PASSWORD_MIN_LENGTH)) {
            multipleException.addException(clientExceptionBuilder.build("PASSWORD_TOO_SHORT"))
        } else if (!FormValidator.isPasswordValid(
                        password,
                        min = Globals.PASSWORD_MIN_LENGTH,
                        numberRequired = true,
                        upperCaseCharacterRequired = true
                )
        ) {
            multipleException.addException(clientExceptionBuilder.build("INVALID_PASSWORD"))
        }

        if (multipleException.exceptions.isNotEmpty()) {
            throw multipleException
        }
    }

    override fun login(email: String, password: String) {
        // The parameters are non-null here, but blank strings still fail validation with
        // EMPTY_EMAIL or EMPTY_PASSWORD.
        if (!validateLoginCredentials(email, password)) {
            return
        }
        try {
            if (backendService.login(email, password)) {
                eventBus.post(EventLoginSuccess())
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * No credentials are checked locally. Success posts the same EventLoginSuccess as login, but
     * failure is wrapped in EventAuthFinished instead of being posted bare.
     */
    override fun autoLogin() {
        try {
            if (backendService.autoLogin()) {
                eventBus.post(EventLoginSuccess())
            }
        } catch (e: MobileAppException) {
            eventBus.post(EventAuthFinished(e))
        }
    }

    override fun sendEmailValidationCode(code: String) {
        // The code is sent exactly as given, with no local blank check.
        val emailValidationModel = EmailValidationModel().also {
            it.code = code
        }
        try {
            if (backendService.sendEmailValidationCode(emailValidationModel)) {
                eventBus.post(EventEmailCodeConfirmSuccess())
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun requestPasswordChange(passwordModel: PasswordModel) {
        try {
            if (backendService.requestPasswordChange(passwordModel)) {
                eventBus.post(EventPasswordChangeSuccess())
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun requestNewEmailValidationCode() {
        try {
            if (backendService.requestNewEmailValidationCode()) {
                eventBus.post(EventNewEmailValidationCodeSuccess())
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun requestPasswordRecovery(passwordRecoveryModel: PasswordRecoveryModel) {
        try {
            if (backendService.requestPasswordRecovery(passwordRecoveryModel)) {
                eventBus.post(EventForgottenPasswordEmailCorrect())
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun redeemPassword(passwordRecoveryRedeemModel: PasswordRecoveryRedeemModel) {
        try {
            if (backendService.redeemPassword(passwordRecoveryRedeemModel)) {
                eventBus.post(EventPasswordRecoverySuccess())
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Only EventLogoutSuccess is posted on success; popupScreenList and the arrived link fields
     * are not cleared here.
     */
    override fun logout() {
        try {
            if (backendService.logout()) {
                eventBus.post(EventLogoutSuccess())
            }
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }
}
