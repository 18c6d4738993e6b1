package hu.belnenia.cvframeworklibrary.interactor

import hu.belnenia.cvframeworklibrary.communication.exception.BadRequestException
import hu.belnenia.cvframeworklibrary.communication.exception.ForbiddenException
import hu.belnenia.cvframeworklibrary.communication.exception.JsonParseException
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.communication.exception.NoInternetConnectionException
import hu.belnenia.cvframeworklibrary.communication.exception.NotFoundException
import hu.belnenia.cvframeworklibrary.communication.exception.UnauthorizedException

/**
 * Turns a fault (an HTTP code as a string, or a fault name from the error body or the client) into
 * the matching exception type. The fault is kept as given; the message becomes the user message.
 */
open class BackendExceptionBuilder {

    open fun build(fault: String, message: String? = null, isInline: Boolean = false): MobileAppException {
        val exception = when (fault) {
            "400", "BAD_REQUEST" -> BadRequestException()
            "401", "UNAUTHORIZED" -> UnauthorizedException()
            "403", "FORBIDDEN" -> ForbiddenException()
            "404", "NOT_FOUND" -> NotFoundException()
            "NO_INTERNET_CONNECTION", "NO_INTERNET_CONNECTION_REQUEST" -> NoInternetConnectionException()
            "JSON_PARSE_ERROR" -> JsonParseException()
            else -> MobileAppException()
        }
        exception.fault = fault
        exception.userMessage = message
        exception.isInputFieldInlineError = isInline
        return exception
    }
}
