/*
 * A circle list tile inflated from component_list_item_circle_normal by each constructor; it
 * exposes only the label text and the label colour, taken from a colour resource ID. Unlike the
 * meal tiles, setLabel leaves tvLabel's visibility as the layout defines it.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.miluklub.R
import kotlinx.android.synthetic.main.component_list_item_circle_normal.view.*

class CircleItemNormal : ConstraintLayout {

    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context){
        inflate(context, R.layout.component_list_item_circle_normal, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle){
        inflate(context, R.layout.component_list_item_circle_normal, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_list_item_circle_normal, this)
        this.attrs = attrs
    }

    fun setLabel(label: String){
        tvLabel.text = label
    }

    fun setTextColor(colorResId: Int){
        // colorResId must be a colour resource ID; it is resolved against the view's resources
        // without a theme.
        tvLabel.setTextColor(resources.getColor(colorResId))
    }
}
