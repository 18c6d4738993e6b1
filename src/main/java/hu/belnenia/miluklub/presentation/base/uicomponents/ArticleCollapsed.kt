/*
 * Inflates component_list_item_article_collapsed into this ConstraintLayout and exposes only a
 * setter for its title text; every constructor inflates the same layout and none reads attributes.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.miluklub.R
import kotlinx.android.synthetic.main.component_list_item_article_collapsed.view.*

class ArticleCollapsed : ConstraintLayout {

    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_list_item_article_collapsed, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_list_item_article_collapsed, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_list_item_article_collapsed, this)
        this.attrs = attrs
    }

    // Writes straight to the inflated title view, so it can be called any time after construction.
    fun setTitle(title: String) {
        tvTitle.text = title
    }

}
