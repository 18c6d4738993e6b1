/*
 * Turns a fault code string into a MobileAppException that is ready to show the user. The public
 * build first looks up a localized message for the code through the injected Android Context. It
 * then passes the code, the message and the inline flag to the private build, which picks the
 * exception subclass and sets all three values on it. Unknown codes get the default message and
 * the base exception type.
 */
package hu.belnenia.miluklub.interactor.clientsession

import android.content.Context

import hu.belnenia.cvframeworklibrary.communication.exception.ForbiddenException
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.communication.exception.NotFoundException
import hu.belnenia.cvframeworklibrary.communication.exception.UnauthorizedException
import hu.belnenia.cvframeworklibrary.utility.exceptions.FacebookLoginCanceledException
import hu.belnenia.cvframeworklibrary.utility.exceptions.FacebookLoginFailedException
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.exceptions.EmptyEmailException
import hu.belnenia.miluklub.exceptions.EmptyFirstNameException
import hu.belnenia.miluklub.exceptions.EmptyPasswordException
import hu.belnenia.miluklub.exceptions.InvalidCodeException
import hu.belnenia.miluklub.exceptions.InvalidEmailFormatException
import hu.belnenia.miluklub.exceptions.InvalidPasswordException
import hu.belnenia.miluklub.exceptions.InvalidRefreshTokenException
import hu.belnenia.miluklub.exceptions.InvalidTokenException
import hu.belnenia.miluklub.exceptions.NotVerifiedUserException
import hu.belnenia.miluklub.exceptions.PasswordTooShortException
import hu.belnenia.miluklub.exceptions.ThirdPartyEmailConflictException
import hu.belnenia.miluklub.exceptions.UserExistsWithCredentialException

import org.koin.core.KoinComponent
import org.koin.core.inject

class ClientExceptionBuilder : KoinComponent {

    /**
     * Codes are matched by exact, case-sensitive comparison in both when blocks, so
     * "invalid_email" matches nothing and takes the else branches. NICKNAME_TAKEN has no branch in
     * either block, so it gets the default message and a plain MobileAppException whose fault is
     * still NICKNAME_TAKEN.
     */
    companion object {
        const val INVALID_EMAIL = "INVALID_EMAIL"
        const val INVALID_PASSWORD = "INVALID_PASSWORD"
        const val INVALID_CODE = "INVALID_CODE"
        const val INVALID_REFRESH_TOKEN = "INVALID_REFRESH_TOKEN"
        const val INVALID_TOKEN = "INVALID_TOKEN"
        const val FACEBOOK_LOGIN_ERROR = "FACEBOOK_LOGIN_ERROR"
        const val FACEBOOK_LOGIN_CANCELED = "FACEBOOK_LOGIN_CANCELED"
        const val USER_EXISTS_WITH_CREDENTIAL = "USER_EXISTS_WITH_CREDENTIAL"
        const val EMPTY_EMAIL = "EMPTY_EMAIL"
        const val EMPTY_PASSWORD = "EMPTY_PASSWORD"
        const val EMPTY_FIRST_NAME = "EMPTY_FIRST_NAME"
        const val NOT_FOUND = "NOT_FOUND"
        const val FORBIDDEN = "FORBIDDEN"
        const val NOT_VERIFIED_USER = "NOT_VERIFIED_USER"
        const val UNAUTHORIZED = "UNAUTHORIZED"
        const val NICKNAME_TAKEN = "NICKNAME_TAKEN"
        const val PASSWORD_TOO_SHORT = "PASSWORD_TOO_SHORT"
        const val THIRD_PARTY_EMAIL_CONFLICT_EXCEPTION = "THIRD_PARTY_EMAIL_CONFLICT_EXCEPTION"

    }

    /**
     * Koin resolves this lazily on first read, so a Context binding must be registered before
     * build is first called.
     */
    val context: Context by inject()

    /**
     * isInlineError defaults to false and is passed through unchanged, ending up on the exception
     * via setInputFieldInlineError.
     */
    fun build(
        fault: String,
        isInlineError: Boolean = false
    ): MobileAppException {
        // Several codes share one string: the three EMPTY_ codes use error_field_must_be_filled,
        // UNAUTHORIZED and FORBIDDEN use unathorized, and both credential-conflict codes use
        // email_exists_with_credential. The exception types below still tell them apart.
        val message = when (fault) {
            INVALID_EMAIL -> context.getString(R.string.email_invalid)
            INVALID_PASSWORD -> context.getString(R.string.password_invalid)
            INVALID_CODE -> context.getString(R.string.invalid_code)
            EMPTY_FIRST_NAME -> context.getString(R.string.error_field_must_be_filled)
            UNAUTHORIZED -> context.getString(R.string.unathorized)
            INVALID_REFRESH_TOKEN -> context.getString(R.string.invalid_user)
            INVALID_TOKEN -> context.getString(R.string.invalid_token)
            FACEBOOK_LOGIN_CANCELED -> context.getString(R.string.facebook_login_canceled)
            FACEBOOK_LOGIN_ERROR -> context.getString(R.string.facebook_login_error)
            USER_EXISTS_WITH_CREDENTIAL -> context.getString(R.string.email_exists_with_credential)
            EMPTY_EMAIL, EMPTY_PASSWORD -> context.getString(R.string.error_field_must_be_filled)
            NOT_FOUND -> context.getString(R.string.user_not_found)
            FORBIDDEN -> context.getString(R.string.unathorized)
            NOT_VERIFIED_USER -> context.getString(R.string.not_verified_user)
            PASSWORD_TOO_SHORT -> context.getString(R.string.password_too_short)
            THIRD_PARTY_EMAIL_CONFLICT_EXCEPTION -> context.getString(R.string.email_exists_with_credential)
            else -> context.getString(R.string.error_default)
        }
        // The argument types String, String, Boolean select the private overload. For example,
        // build("FORBIDDEN") yields a ForbiddenException with fault FORBIDDEN, the unathorized
        // string and inline flag false.
        return build(fault, message, isInlineError)
    }

    /**
     * Chooses the exception class from the fault code alone; the message is not examined, only
     * attached.
     */
    private fun build(
        fault: String,
        message: String,
        isInlineError: Boolean = false
    ): MobileAppException {
        // Each code that has a message branch above also has its own class here, and EMPTY_EMAIL
        // and EMPTY_PASSWORD, which share a message above, get separate types.
        return when (fault) {
            INVALID_EMAIL -> InvalidEmailFormatException()
            INVALID_PASSWORD -> InvalidPasswordException()
            INVALID_CODE -> InvalidCodeException()
            EMPTY_FIRST_NAME -> EmptyFirstNameException()
            UNAUTHORIZED -> UnauthorizedException()
            INVALID_REFRESH_TOKEN -> InvalidRefreshTokenException()
            INVALID_TOKEN -> InvalidTokenException()
            FACEBOOK_LOGIN_CANCELED -> FacebookLoginCanceledException()
            FACEBOOK_LOGIN_ERROR -> FacebookLoginFailedException()
            USER_EXISTS_WITH_CREDENTIAL -> UserExistsWithCredentialException()
            EMPTY_EMAIL -> EmptyEmailException()
            EMPTY_PASSWORD -> EmptyPasswordException()
            NOT_FOUND -> NotFoundException()
            FORBIDDEN -> ForbiddenException()
            NOT_VERIFIED_USER -> NotVerifiedUserException()
            PASSWORD_TOO_SHORT -> PasswordTooShortException()
            THIRD_PARTY_EMAIL_CONFLICT_EXCEPTION -> ThirdPartyEmailConflictException()
            else -> MobileAppException()
        }.also { exception ->
            exception.setInputFieldInlineError(isInlineError)
            // The fault is stored as given, unknown codes included, so callers can still read the
            // raw code from a plain MobileAppException.
            exception.setFault(fault)
            exception.setUserMessage(message)
        }
    }
}
