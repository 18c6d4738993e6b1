package hu.belnenia.cvframeworklibrary.presentation.base

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * What a presenter may ask of its screen. Extras are given as key/value pairs and put into the
 * intent with the type of each value, so the target reads them with the matching get…Extra.
 */
interface ICvScreen {
    fun navigate(target: Class<*>, vararg extras: Pair<String, Any?>)

    /**
     * Starts target and finishes this screen. firstTransition false skips the transition
     * animation, isStackPop plays it backwards, clearTask starts target in a new task.
     */
    fun navigateWithFinish(
        target: Class<*>, firstTransition: Boolean = true, isStackPop: Boolean = false,
        vararg params: Pair<String, Any?>, clearTask: Boolean = false
    )

    /** Starts target as the only screen of a new task. */
    fun navigateWithClearStack(target: Class<*>, vararg extras: Pair<String, Any?>)

    fun restart()

    fun finish()

    fun onBackPressed()

    /** A persistent loader stays until hideLoader(force = true), whatever other hides arrive. */
    fun showLoader(title: String? = null, message: String? = null, persistent: Boolean = false)

    fun hideLoader(force: Boolean = false)

    /** duration in milliseconds; 3500 and above shows the message for the long period. */
    fun showMessage(message: String, duration: Int = 2000)

    fun showOkDialog(
        message: String?, title: String? = null, buttonText: String? = null, cancelable: Boolean = true,
        listener: CvActivity.OnOkClickedListener? = null
    )

    /**
     * Builds (does not show) a dialog. With single, its texts are offered as a list and the
     * chosen index is handed to its function.
     */
    fun buildDialog(
        view: View? = null, title: String? = null, message: String? = null, description: String? = null,
        single: Pair<(Int) -> Unit, List<String>>? = null
    ): AlertDialog

    fun getLanguageString(resId: Int): String

    fun hideSoftKeyboard()
}
