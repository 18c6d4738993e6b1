package hu.belnenia.cvframeworklibrary.presentation.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import hu.belnenia.cvframeworklibrary.utility.ViewHelper

/**
 * A form container: a tap on its background (not taken by a child) takes the focus away from the
 * focused field, hides the keyboard and tells the FocusClearListener.
 */
open class CvFormLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface FocusClearListener {
        fun onFocusClear()
    }

    private var focusClearListener: FocusClearListener? = null

    fun setOnFocusClearListener(listener: FocusClearListener) {
        focusClearListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val focused = findFocus()
            if (focused != null && focused !== this) {
                ViewHelper.hideKeyboardOn(focused)
                focused.clearFocus()
                focusClearListener?.onFocusClear()
            }
        }
        return super.onTouchEvent(event)
    }
}
