/*
 * Density conversion, screen-size and soft-keyboard helpers for views.
 */
package hu.belnenia.cvframeworklibrary.utility

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import kotlin.math.roundToInt

object ViewHelper {
    /**
     * Uses the system resources' density, not a context's; e.g. 1080 px at density 3.0 gives 360
     * dp, rounded to the nearest integer.
     */
    fun pixelToDp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density).roundToInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun hideKeyboardOn(view: View) {
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboardOn(view: View) {
        // The view takes focus first, because showSoftInput acts on the focused view.
        view.requestFocus()
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun inputMethodManager(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
