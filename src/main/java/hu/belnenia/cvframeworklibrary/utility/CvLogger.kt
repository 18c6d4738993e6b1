/*
 * Logs under one tag: messages at debug level, and exceptions at error level using their toString
 * when no message is given.
 */
package hu.belnenia.cvframeworklibrary.utility

import android.util.Log

object CvLogger {
    private const val TAG = "CvLogger"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun log(message: String?, exception: Exception) {
        Log.e(TAG, message ?: exception.toString(), exception)
    }
}
