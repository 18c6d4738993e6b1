/*
 * Shows a calculator list row by inflating component_list_item_calculator into itself. Callers
 * fill the title, details and icon through the setters, which write straight into the inflated
 * child views. Nothing is read from the XML attributes; the two-argument constructor only stores
 * them.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import hu.belnenia.miluklub.R
import kotlinx.android.synthetic.main.component_list_item_calculator.view.*

class CalculatorListItem : ConstraintLayout {

    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.component_list_item_calculator, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(getContext(), R.layout.component_list_item_calculator, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(getContext(), R.layout.component_list_item_calculator, this)
        this.attrs = attrs;
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setDetails(details: String) {
        tvDetails.text = details
    }

    // The drawable is loaded through the view's context, so it follows the current theme. An id
    // that is not a valid drawable fails with Resources.NotFoundException.
    fun setIcon(iconResId: Int) {
        ivIcon.setImageDrawable(ContextCompat.getDrawable(context, iconResId))
    }
}
