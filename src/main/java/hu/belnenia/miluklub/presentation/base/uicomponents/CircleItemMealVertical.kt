/*
 * A plain circle tile for vertical meal lists, inflated from
 * component_list_item_circle_meal_vertical_label by every constructor. It holds no state beyond
 * the inflated views. Callers set the label text, which also forces tvLabel to be visible, and set
 * its colour from a colour resource ID.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.miluklub.R
import kotlinx.android.synthetic.main.component_list_item_circle_meal_vertical_label.view.*

class CircleItemMealVertical : ConstraintLayout {

    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context){
        inflate(context, R.layout.component_list_item_circle_meal_vertical_label, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle){
        inflate(context, R.layout.component_list_item_circle_meal_vertical_label, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_list_item_circle_meal_vertical_label, this)
        this.attrs = attrs
    }

    fun setLabel(label: String){
        tvLabel.text = label
        tvLabel.visibility = View.VISIBLE
    }

    fun setTextColor(colorResId: Int){
        // The argument is a resource ID, not a colour value, and it is resolved through resources
        // without a theme.
        tvLabel.setTextColor(resources.getColor(colorResId))
    }
}
