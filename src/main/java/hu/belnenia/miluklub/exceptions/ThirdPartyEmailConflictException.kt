/*
 * A MobileAppException subtype with no fields, identified only by its class.
 */
package hu.belnenia.miluklub.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

class ThirdPartyEmailConflictException : MobileAppException()
