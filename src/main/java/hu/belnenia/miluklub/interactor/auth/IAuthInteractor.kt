/*
 * Declares the authentication actions and the shared state that screens use, so callers depend on
 * this contract rather than on AuthInteractor. None of the action methods return results: outcomes
 * arrive as events on the event bus, and only the two validate methods also return a Boolean.
 */
package hu.belnenia.miluklub.interactor.auth

import android.net.Uri

import hu.belnenia.miluklub.model.DeepLinkModel
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.stub.ConsentType
import hu.belnenia.miluklub.stub.PasswordModel
import hu.belnenia.miluklub.stub.PasswordRecoveryModel
import hu.belnenia.miluklub.stub.PasswordRecoveryRedeemModel
import hu.belnenia.miluklub.stub.ThirdPartyAuthorizationModel
import hu.belnenia.miluklub.stub.ThirdPartyCredentialModel
import hu.belnenia.miluklub.stub.ThirdPartyRegistrationModel
import hu.belnenia.miluklub.stub.ThirdPartyType

import java.util.ArrayList

interface IAuthInteractor {

    /**
     * Mutable holders for an incoming deep link, a data Uri and popup-flow screens; the
     * implementation only stores them.
     */
    var arrivedDeepLink: DeepLinkModel?

    var arrivedDataUri: Uri?

    var screenAtPopupRegistrationStart: BaseActivity?

    var popupScreenList: ArrayList<BaseActivity>

    fun register(
            firstName: String?,
            email: String?,
            password: String?,
            consents: ArrayList<ConsentType>
    )

    fun validateRegistrationCredentials(
            firstName: String?,
            email: String?,
            password: String?
    ): Boolean

    fun closeEveryPopupScreen()

    /**
     * Callers must supply a model whose nonce is already set.
     */
    fun authorizeThirdPartyAccount(
            thirdPartyAuthorizationModel: ThirdPartyAuthorizationModel,
            thirdPartyType: ThirdPartyType
    )

    fun registerWithThirdPartyAccount(
            thirdPartyRegistrationModel: ThirdPartyRegistrationModel,
            thirdPartyType: ThirdPartyType,
            email: String?,
            name: String?
    )

    /**
     * These build the authorization model, with a fresh nonce, from a provider token and then call
     * authorizeThirdPartyAccount.
     */
    fun executeThirdPartyAuthorization(token: String, thirdPartyType: ThirdPartyType)
    fun executeThirdPartyAuthorizationWithThirdPartyCredentials(
            token: String,
            thirdPartyType: ThirdPartyType,
            thirdPartyCredentialModel: ThirdPartyCredentialModel
    )

    fun validateLoginCredentials(email: String?, password: String?): Boolean

    fun login(email: String, password: String)

    /**
     * Reports failure as EventAuthFinished wrapping the exception, while the other actions post
     * the exception bare.
     */
    fun autoLogin()

    fun sendEmailValidationCode(code: String)

    fun requestPasswordChange(passwordModel: PasswordModel)

    fun requestNewEmailValidationCode()

    fun requestPasswordRecovery(passwordRecoveryModel: PasswordRecoveryModel)

    fun redeemPassword(passwordRecoveryRedeemModel: PasswordRecoveryRedeemModel)

    fun logout()
}
