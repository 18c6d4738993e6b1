/*
 * A MobileAppException that gathers other MobileAppExceptions into a mutable list through
 * addException, and whose toString prints that list.
 */
package hu.belnenia.miluklub.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

class MultipleServiceException : MobileAppException() {
    var exceptions = ArrayList<MobileAppException>()

    fun addException(exp: MobileAppException) {
        exceptions.add(exp)
    }

    override fun toString(): String {
        return "MultipleServiceException(exceptions=$exceptions)"
    }


}
