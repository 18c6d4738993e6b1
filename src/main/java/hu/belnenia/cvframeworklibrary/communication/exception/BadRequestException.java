/*
 * Built by BackendExceptionBuilder for fault "400" or "BAD_REQUEST".
 */
package hu.belnenia.cvframeworklibrary.communication.exception;

public class BadRequestException extends MobileAppException {
}
