/*
 * Built by BackendExceptionBuilder for fault "404" or "NOT_FOUND".
 */
package hu.belnenia.cvframeworklibrary.communication.exception;

public class NotFoundException extends MobileAppException {
}
