/*
 * Shows a circular list item with a label, an optional subtitle, a tintable image background and a
 * check mark. Each constructor installs the same click handler: when selectable is true a tap
 * flips the selection through select, which stores it, notifies onCircleItemClickListener and
 * shows or hides the check mark; otherwise the tap goes to the listener from
 * setOnItemClickListener.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.FoodModel
import kotlinx.android.synthetic.main.component_list_item_circle_big.view.*

open class CircleItemBig : ConstraintLayout {

    private var attrs: AttributeSet? = null
    var onCircleItemClickListener: ICircleItemClickListener? = null
    // Read on every tap, so it can be switched after construction to change the click mode.
    var selectable: Boolean = false
    var foodModel: FoodModel = FoodModel()
    private var onItemClickListener: OnClickListener? = null
    private var isItemSelected = false

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_list_item_circle_big, this)
        setOnClickListener {
            if (selectable) {
                select(!isItemSelected)
                ivChecked.visibility = if (isItemSelected) VISIBLE else GONE
            } else {
                onItemClickListener?.onClick(it)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_list_item_circle_big, this)
        setOnClickListener {
            if (selectable) {
                select(!isItemSelected)
                ivChecked.visibility = if (isItemSelected) VISIBLE else GONE
            } else {
                onItemClickListener?.onClick(it)
            }
        }
        this.attrs = attrs
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflate(context, R.layout.component_list_item_circle_big, this)
        setOnClickListener {
            if (selectable) {
                select(!isItemSelected)
                ivChecked.visibility = if (isItemSelected) VISIBLE else GONE
            } else {
                onItemClickListener?.onClick(it)
            }
        }
    }

    fun isItemSelected() = isItemSelected

    // The listener is told of every call, including programmatic ones, not only taps.
    fun select(selected: Boolean) {
        isItemSelected = selected
        onCircleItemClickListener?.onCircleItemClicked(selected)
        ivChecked.visibility = if (isItemSelected) VISIBLE else GONE
    }

    // A null or empty label keeps the current text.
    fun setLabel(label: String?) {
        if (!label.isNullOrEmpty()) {
            tvLabel.text = label
        }
    }

    fun setLabelWithSubtitle(label: String?, subtitle: String) {
        if (!label.isNullOrEmpty()) {
            tvLabel.text = label
        }
        if (subtitle.isNotEmpty()) {
            tvSubtitle.text = subtitle
        }
        // The subtitle becomes visible even when it is empty; an empty subtitle keeps its previous
        // text.
        tvSubtitle.visibility = VISIBLE
    }

    // Resolves the color resource against the current theme and applies it to both label and
    // subtitle.
    fun setTextColor(colorResId: Int) {
        tvLabel.setTextColor(
            ResourcesCompat.getColor(
                this.resources,
                colorResId,
                this.context.theme
            )
        )
        tvSubtitle.setTextColor(
            ResourcesCompat.getColor(
                this.resources,
                colorResId,
                this.context.theme
            )
        )
    }

    // Allows the label two lines, cutting longer text with an ellipsis at the end.
    fun setEllipsize() {
        tvLabel.isSingleLine = false
        tvLabel.ellipsize = TextUtils.TruncateAt.END
        tvLabel.maxLines = 2
    }

    fun setBackgroundColorFromString(colorAsString: String) {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for text it cannot parse.
        ivImage.background.setTint(Color.parseColor(colorAsString))
    }

    fun setLabelSize(size: Float) {
        // size is taken in raw pixels, not scaled sp.
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    // Only used when selectable is false.
    fun setOnItemClickListener(listener: OnClickListener) {
        this.onItemClickListener = listener
    }
}
