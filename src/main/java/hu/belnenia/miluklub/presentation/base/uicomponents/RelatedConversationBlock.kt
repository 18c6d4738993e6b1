/*
 * Container view that shows a header with an icon and a title above a vertical list of
 * RelatedConversationListItem rows. Header content comes from XML attributes at inflation or from
 * the setters. Rows are added one at a time through addConversationListItem, which keeps the
 * conversationListItems list and the LinearLayout's children in the same order.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import hu.belnenia.miluklub.R
import java.util.ArrayList

class RelatedConversationBlock : ConstraintLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_related_conversation_block, this)
        attrs?.let { readXmlAttrs(it) }
    }

    private var attrs: AttributeSet? = null
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_related_conversation_block, this)
        this.attrs?.let { readXmlAttrs(it) }

        // Keep the XML attributes on the view, then apply them to the header.
        this.attrs = attrs

        readXmlAttrs(attrs)
    }

    /**
     * Public mutable list of the added rows. Changing it directly adds or removes no views, so
     * addConversationListItem is the call that keeps the list and the layout in step.
     */
    val conversationListItems = ArrayList<RelatedConversationListItem>()
    /**
     * Renamed on the JVM because this function and the property getter would both compile to
     * getConversationListItems().
     */
    @JvmName("getConversationListItemsFn") fun getConversationListItems() = conversationListItems

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.component_related_conversation_block, this)
        readXmlAttrs(attrs)
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        val xmlAttrs =
            context.theme.obtainStyledAttributes(attrs, R.styleable.RelatedConversationBlock, 0, 0)

        // Index 1 holds the title; an absent title keeps the layout's text.
        xmlAttrs.getString(1)?.let {
            setTitle(it)
        }

        // Index 0 holds the icon and is applied unconditionally, so when the attribute is absent
        // the value is null and any icon set in the layout is cleared.
        findViewById<ImageView>(R.id.ivHeaderIcon).setImageDrawable(xmlAttrs.getDrawable(0))

        xmlAttrs.recycle()
    }

    fun addConversationListItem(conversationListItem: RelatedConversationListItem) {
        conversationListItems.add(conversationListItem)
        // A view can have only one parent, so passing an item that is already attached elsewhere
        // throws IllegalStateException.
        findViewById<LinearLayout>(R.id.llConversationsList).addView(conversationListItem)
    }

    fun setMoreTextOnClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.tvMore).setOnClickListener(onClickListener)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    fun setHeaderIcon(resId: Int) {
        findViewById<ImageView>(R.id.ivHeaderIcon).setImageDrawable(
            ResourcesCompat.getDrawable(
                context.resources,
                resId,
                context.theme
            )
        )
    }

    fun setTitleTextColor(resId: Int) {
        findViewById<TextView>(R.id.tvTitle).setTextColor(
            ResourcesCompat.getColor(
                resources,
                resId,
                context.theme
            )
        )
    }

    /**
     * The resolved colour is applied with setColorFilter's default SRC_ATOP mode, so it replaces
     * the icon's own colours.
     */
    fun setHeaderIconTint(resId: Int) {
        findViewById<ImageView>(R.id.ivHeaderIcon).setColorFilter(
            ResourcesCompat.getColor(
                resources,
                resId,
                context.theme
            )
        )
    }

    /**
     * GONE removes the header from layout, so the list moves up into its space.
     */
    fun hideHeader() {
        findViewById<ConstraintLayout>(R.id.clConversationHeader).visibility = View.GONE
    }
}
