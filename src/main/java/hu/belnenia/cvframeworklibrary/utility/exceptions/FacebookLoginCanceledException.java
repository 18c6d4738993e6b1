/*
 * Adds nothing to MobileAppException; callers tell it apart only by its type.
 */
package hu.belnenia.cvframeworklibrary.utility.exceptions;

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException;

public class FacebookLoginCanceledException extends MobileAppException {
}
