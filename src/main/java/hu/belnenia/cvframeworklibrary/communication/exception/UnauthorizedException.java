/*
 * Built by BackendExceptionBuilder for fault "401" or "UNAUTHORIZED".
 */
package hu.belnenia.cvframeworklibrary.communication.exception;

public class UnauthorizedException extends MobileAppException {
}
