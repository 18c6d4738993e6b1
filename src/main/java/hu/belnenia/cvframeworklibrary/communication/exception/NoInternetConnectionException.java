/*
 * Built for fault "NO_INTERNET_CONNECTION" or "NO_INTERNET_CONNECTION_REQUEST".
 */
package hu.belnenia.cvframeworklibrary.communication.exception;

public class NoInternetConnectionException extends MobileAppException {
}
