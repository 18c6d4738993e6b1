/*
 * Builds a clickable menu row by inflating component_main_category into this ConstraintLayout,
 * then setting its label, start and end icons and bottom separator from the HorizontalMenuItem XML
 * attributes. The attribute pass runs once, at construction, and also installs the row's tap
 * handler. That handler sends each tap first to the plain OnClickListener and then to
 * iHorizontalMenuItem with the row's id. Both listeners may be set at any time, since they are
 * read only when a tap arrives.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.util.IHorizontalMenuItem

import kotlinx.android.synthetic.main.component_main_category.view.*

class MainCategoryItem : ConstraintLayout {
    // Receives menuItemId on every tap, after menuItemClickListener has run; while null, no
    // selection callback is made.
    var iHorizontalMenuItem: IHorizontalMenuItem? = null
    private var attrs: AttributeSet? = null
    private var menuItemClickListener: View.OnClickListener? = null
    // Comes from the menuitemid attribute and keeps its initial value when that attribute is
    // absent.
    private var menuItemId: String = ""

    constructor(context: Context) : super(context) {
        // Only the two- and three-argument constructors read the XML attributes, because only they
        // assign attrs before calling readXmlAttrs.
        View.inflate(context, R.layout.component_main_category, this)
        attrs?.let { readXmlAttrs(it) }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_main_category, this)
        this.attrs?.let { readXmlAttrs(it) }
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_main_category, this)
        this.attrs = attrs
        this.attrs?.let { readXmlAttrs(it) }
    }

    // Reads the styled attributes once. Because the tap handler is installed here, rows built with
    // the one-argument constructor never react to taps.
    private fun readXmlAttrs(attrs: AttributeSet) {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.HorizontalMenuItem,
            0, 0
        ).apply {
            getString(R.styleable.HorizontalMenuItem_text)?.let {
                menuText.text = it
            }

            getString(R.styleable.HorizontalMenuItem_menuitemid)?.let {
                menuItemId = it
            }

            // The start icon is tinted with iconStartColor, falling back to the accentPrimary
            // color resource.
            val iconStartColor = getColor(R.styleable.HorizontalMenuItem_iconStartColor, ContextCompat.getColor(context, (R.color.accentPrimary)))
            ivIconStart.setColorFilter(iconStartColor)

            val shouldShowSeparator = getBoolean(R.styleable.HorizontalMenuItem_showseparator, true)
            bottom_separator.visibility = if (shouldShowSeparator) View.VISIBLE else View.GONE

            // The -1 default marks a missing iconStart, which hides the start icon; the tint above
            // is applied either way.
            val iconStartResId = getResourceId(R.styleable.HorizontalMenuItem_iconStart, -1)
            if (iconStartResId == -1) {
                ivIconStart.visibility = View.GONE
            } else {
                ivIconStart.visibility = View.VISIBLE
                ivIconStart.setImageResource(iconStartResId)
            }

            // With ic_arrow_end as the default, a missing iconEnd still shows the arrow. The
            // visibility chosen here is then overwritten by showendicon, so showendicon=false
            // hides even an explicitly set icon.
            val iconEndResId = getResourceId(R.styleable.HorizontalMenuItem_iconEnd, R.drawable.ic_arrow_end)
            if (iconEndResId == -1) {
                ivIconEnd.visibility = View.GONE
            } else {
                ivIconEnd.visibility = View.VISIBLE
                ivIconEnd.setImageResource(iconEndResId)
            }

            val showEndIcon = getBoolean(R.styleable.HorizontalMenuItem_showendicon, true)
            ivIconEnd.visibility = if (showEndIcon) View.VISIBLE else View.GONE

            item_layout.setOnClickListener {
                menuItemClickListener?.onClick(it)
                iHorizontalMenuItem?.onHorizontalMenuItemSelected(menuItemId)
            }

            // The TypedArray must be recycled after its last read, so this call stays at the end
            // of apply.
            recycle()
        }
    }

    fun setOnMenuItemClickListener(listener: OnClickListener) {
        menuItemClickListener = listener
    }

    fun setText(value: String) {
        menuText.text = value
    }

    fun showSeparator(value: Boolean) {
        bottom_separator.visibility = if (value) View.VISIBLE else View.GONE
    }

    // Replaces the separator's layout params instead of editing them: width is match-parent,
    // height is R.dimen.one, margin_normal is set on left and right, and top and bottom are zero.
    fun setSeparatorMarginNotFullWidth() {
        bottom_separator.layoutParams = LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            context.resources.getDimensionPixelSize(R.dimen.one)
        ).apply {
            setMargins(
                context.resources.getDimensionPixelSize(R.dimen.margin_normal),
                0,
                context.resources.getDimensionPixelSize(R.dimen.margin_normal),
                0
            )
        }
    }
}
