/*
 * Built by BackendExceptionBuilder for the fault "JSON_PARSE_ERROR".
 */
package hu.belnenia.cvframeworklibrary.communication.exception;

public class JsonParseException extends MobileAppException {
}
