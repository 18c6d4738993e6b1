/*
 * A small circle list tile inflated from component_list_item_circle_small, with two independent
 * text slots, tvLabel and tvUnderLabel. Each setter writes its text and makes that view visible. A
 * slot that is never set keeps the visibility the layout gives it.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import hu.belnenia.miluklub.R
import kotlinx.android.synthetic.main.component_list_item_circle_small.view.*

class CircleItemSmall : ConstraintLayout {

    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context){
        inflate(context, R.layout.component_list_item_circle_small, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle){
        inflate(context, R.layout.component_list_item_circle_small, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_list_item_circle_small, this)
        this.attrs = attrs
    }

    fun setLabel(label: String){
        tvLabel.text = label
        tvLabel.visibility = View.VISIBLE
    }

    fun setTextColor(colorResId: Int){
        // ContextCompat resolves the colour through the view's context, so colour resources that
        // depend on the theme are honoured.
        tvLabel.setTextColor(ContextCompat.getColor(context, colorResId))
    }

    fun setTextLabelUnder(label: String){
        tvUnderLabel.text = label
        tvUnderLabel.visibility = View.VISIBLE
    }
}
