package hu.belnenia.cvframeworklibrary.presentation.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * Text field with a left icon and a right button, both drawables given by resource id (0: none).
 */
open class CvAutoComplete : AppCompatAutoCompleteTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun configureClearButton(leftDrawable: Int = 0, rightDrawable: Int = 0) {
        setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, rightDrawable, 0)
    }
}
