/*
 * Shows one underlined, clickable route label by inflating component_list_item_category_route into
 * itself. Text, colour and click handling are all forwarded to the inner tvRoute view.
 * articleCategory is held for callers and is not used by the code here.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.ArticleCategoryModel
import kotlinx.android.synthetic.main.component_list_item_category_route.view.*

class CategoryRouteListItem : ConstraintLayout {

    var articleCategory: ArticleCategoryModel? = null

    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.component_list_item_category_route, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(getContext(), R.layout.component_list_item_category_route, this)
    }

    // Clicks are attached to the label, not the container, so only taps on the text fire the
    // listener.
    override fun setOnClickListener(listener: View.OnClickListener?) {
        tvRoute.setOnClickListener(listener)
    }

    fun setText(value: String) {
        // The underline flag is ORed in, so other paint flags are kept and repeated calls change
        // nothing further.
        tvRoute.paintFlags = tvRoute.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvRoute.text = value
    }

    fun setTextColor(color: Int) {
        tvRoute.setTextColor(color)
    }
}
