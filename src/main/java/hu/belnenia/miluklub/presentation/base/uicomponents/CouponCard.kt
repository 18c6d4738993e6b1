/*
 * Builds a tappable coupon card by inflating component_coupon_card into itself, with setters that
 * write straight into the inflated views. Each setter looks its view up by id on every call, so
 * they work only after a constructor has inflated the layout.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.util.ImageHelper

class CouponCard: ConstraintLayout{

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_coupon_card, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int ) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.component_coupon_card, this)
    }

    /**
     * The listener goes on clParent from the inflated layout, not on the card itself, so taps
     * inside that container reach it. Passing null removes it.
     */
    fun setOnButtonClickedListener(listener: OnClickListener?){
        findViewById<ConstraintLayout>(R.id.clParent).setOnClickListener(listener)
    }

    fun setCouponTitle(title: String){
        findViewById<TextView>(R.id.tvDetails).text = title
    }

    fun setValidationDate(date: String){
        findViewById<TextView>(R.id.tvValidationDate).text = date
    }

    fun setImagePreview(imageUrl: String){
        ImageHelper.loadImageUsingCacheInto(
            context,
            imageUrl,
            findViewById<ImageView>(R.id.ivArticleHeaderImage),
            R.drawable.background_head_image,
            ViewHelper.pixelToDp(ViewHelper.getScreenWidth(context))
        )
    }

    /**
     * This toggles rather than sets the visibility: a VISIBLE date becomes GONE, and anything
     * else, INVISIBLE included, becomes VISIBLE.
     */
    fun setValidationDateVisibility(){
        if(findViewById<TextView>(R.id.tvValidationDate).visibility == View.VISIBLE){
            findViewById<TextView>(R.id.tvValidationDate).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvValidationDate).visibility = View.VISIBLE
        }

    }
}
