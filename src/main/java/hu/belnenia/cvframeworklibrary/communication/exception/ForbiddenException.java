/*
 * Built by BackendExceptionBuilder for fault "403" or "FORBIDDEN".
 */
package hu.belnenia.cvframeworklibrary.communication.exception;

public class ForbiddenException extends MobileAppException {
}
