/*
 * A list row for a consultant, inflated from component_list_item_consultant. Separate setters fill
 * in the name, the title and the image, and another attaches a click listener to the know-more
 * button. The image is fetched from a URL through ImageHelper.loadImageUsingCacheInto, which
 * receives the primary colour resource and the screen width converted by ViewHelper.pixelToDp.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.util.ImageHelper
import kotlinx.android.synthetic.main.component_list_item_consultant.view.*

class ConsultantListItem : ConstraintLayout {

    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_list_item_consultant, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ){
        inflate(context, R.layout.component_list_item_consultant, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_list_item_consultant, this)
        this.attrs = attrs
    }

    fun setName(name: String){
        tvName.text = name
    }

    fun setTitle(title: String){
        tvTitle.text = title
    }

    fun setImage(imageUrl: String){
        // Clips the drawn image to the view's outline, so a shaped background such as a circle
        // also shapes the picture.
        ivImage.clipToOutline = true
        ImageHelper.loadImageUsingCacheInto(context, imageUrl, ivImage, R.color.primary, ViewHelper.pixelToDp(
            ViewHelper.getScreenWidth(context)
        ))
    }

    fun setOnKnowMoreClickListener(listener: OnClickListener){
        pbKnowMore.setOnClickListener(listener)
    }

}
