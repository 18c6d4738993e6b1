/*
 * A MobileAppException that carries a ThirdPartyType and an email and name, either of which may be
 * null.
 */
package hu.belnenia.miluklub.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.stub.ThirdPartyType

class InvalidUserException(val type: ThirdPartyType, val email: String?, val name: String?) : MobileAppException()
