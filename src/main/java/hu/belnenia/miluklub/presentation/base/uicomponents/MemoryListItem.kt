/*
 * Displays one memory chip whose text and image come from setters, with a placeholder plus icon
 * shown while no image is set. memoryModel carries the model the chip stands for, so click
 * handlers can get it back from the chip.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.MemoryModel

import kotlinx.android.synthetic.main.component_list_item_memory.view.*

class MemoryListItem : ConstraintLayout {

    private var attrs: AttributeSet? = null

    var memoryModel: MemoryModel? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_list_item_memory, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.component_list_item_memory, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_list_item_memory, this)
        this.attrs = attrs
    }

    // A null text leaves the current label unchanged rather than clearing it.
    fun setText(text: String?) {
        text?.let {
            tvText.text = it
        }
    }

    // Passing null swaps back to the plus placeholder; either way the drawable is set on ivImage,
    // which is hidden when the drawable is null.
    fun setImage(image: Drawable?) {
        if (null != image) {
            ivPlus.visibility = View.GONE
            ivImage.visibility = View.VISIBLE
        } else {
            ivPlus.visibility = View.VISIBLE
            ivImage.visibility = View.GONE
        }
        ivImage.setImageDrawable(image)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        clFrame.setOnClickListener(listener)
    }
}
