/*
 * A circle tile inflated from component_circle_item_large that either works as a toggleable
 * selection or passes taps on to an outside listener. Each constructor inflates the same layout
 * and installs one click handler. When selectable is true, a tap flips isItemSelected through
 * select, which notifies onCircleItemClickListener and shows or hides ivChecked. Otherwise the tap
 * goes to the listener given to setOnItemClickListener. The remaining setters only change the
 * text, colour, size or tint of the inflated views, so they can be called in any order after
 * construction.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import hu.belnenia.miluklub.R
import kotlinx.android.synthetic.main.component_circle_item_large.view.*

@Suppress("unused")
class CircleItemLarge : ConstraintLayout {

    private var attrs: AttributeSet? = null
    var selectable = false
    var isItemSelected: Boolean = false
    private var onItemClickListener: OnClickListener? = null
    var onCircleItemClickListener: ICircleItemClickListener? = null

    constructor(context: Context) : super(context){
        inflate(context, R.layout.component_circle_item_large, this)
        setOnClickListener{
                v -> if (selectable) {
            select(!isItemSelected)
            ivChecked.visibility = if (isItemSelected) View.VISIBLE else View.GONE
        } else onItemClickListener?.onClick(v)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle){
        inflate(context, R.layout.component_circle_item_large, this)
        setOnClickListener{
                v -> if (selectable) {
            select(!isItemSelected)
            ivChecked.visibility = if (isItemSelected) View.VISIBLE else View.GONE
        } else onItemClickListener?.onClick(v)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_circle_item_large, this)
        setOnClickListener{
                v -> if (selectable) {
            select(!isItemSelected)
            ivChecked.visibility = if (isItemSelected) View.VISIBLE else View.GONE
        } else onItemClickListener?.onClick(v)
        }
        this.attrs = attrs
    }

    // Callers can also invoke this from code, so setting the state programmatically fires
    // onCircleItemClicked just as a tap does.
    fun select(selected: Boolean){
        this.isItemSelected = selected
        onCircleItemClickListener?.onCircleItemClicked(selected)
        ivChecked.visibility = if (isItemSelected) View.VISIBLE else View.GONE
    }

    // A null or empty label is ignored, so the previous text stays.
    fun setLabel(label: String?){
        if (!label.isNullOrEmpty())
        tvLabel.text = label
    }

    // The subtitle view is made visible even when subtitle is empty; in that case it keeps
    // whatever text it already had.
    fun setLabelWithSubtitle(label: String?, subtitle: String){
        if (!label.isNullOrEmpty())
            tvLabel.text = label
        if(subtitle.isNotEmpty()){
            tvSubtitle.text = subtitle
        }
        tvSubtitle.visibility = View.VISIBLE
    }

    fun setTextColor(colorResId: Int){
        val color = ResourcesCompat.getColor(resources,colorResId,context.theme)
        tvLabel.setTextColor(color)
        tvSubtitle.setTextColor(color)
    }

    fun setEllipsize(){
        tvLabel.setSingleLine(false)
        tvLabel.ellipsize = TextUtils.TruncateAt.END
        tvLabel.maxLines = 2
    }

    // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for a
    // string it cannot parse.
    fun setBackgroundColorFromString(colorAsString: String){
        ivImage.background.setTint(Color.parseColor(colorAsString))
    }

    // The size is in raw pixels, not sp: 48f draws 48 px text regardless of the user's font scale.
    fun setLabelSize(size: Float){
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    fun setOnItemClickListener(listener: OnClickListener){
        onItemClickListener = listener
    }

}
