/*
 * Shows a titled header that toggles a flexbox of MemoryListItem chips, one per MemoryModel. Both
 * constructors inflate the layout, start collapsed and wire the header to switch between
 * expandSection and closeSection based on isExpanded. setMemoryList stores the caller's list and
 * rebuilds the flexbox. It gives each chip a click handler that reports the chip to
 * iMemoryClickListener. Only expanding notifies iMemoryRowClickListener, and it passes this row so
 * a parent can tell which row opened.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.MemoryModel

import kotlinx.android.synthetic.main.component_memory_expandable_row.view.*

class MemoryExpandableRow : ConstraintLayout {

    var isExpanded: Boolean = false

    var iMemoryRowClickListener: IMemoryRowClickListener? = null
    // The JvmName gives this explicit setter a different JVM name, so it does not clash with the
    // setter Kotlin generates for the property above.
    @JvmName("setIMemoryRowClickListenerFn") fun setIMemoryRowClickListener(value: IMemoryRowClickListener?) { iMemoryRowClickListener = value }

    var iMemoryClickListener: IMemoryClickListener? = null
    @JvmName("setIMemoryClickListenerFn") fun setIMemoryClickListener(value: IMemoryClickListener?) { iMemoryClickListener = value }

    private var memoryModelList: ArrayList<MemoryModel> = arrayListOf()

    var memoryListItems: ArrayList<MemoryListItem> = arrayListOf()
    // The JvmName here avoids a clash with the getter Kotlin generates for the property.
    @JvmName("getMemoryListItemsFn") fun getMemoryListItems() = memoryListItems

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_memory_expandable_row, this)
        // Collapsing right after inflation sets the chevron and hidden flexbox to match isExpanded
        // being false.
        closeSection()
        clHeader.setOnClickListener {
            if (isExpanded) {
                closeSection()
            } else {
                expandSection()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.component_memory_expandable_row, this)
        closeSection()
        clHeader.setOnClickListener {
            if (isExpanded) {
                closeSection()
            } else {
                expandSection()
            }
        }
    }

    fun expandSection() {
        fblMemories.visibility = View.VISIBLE
        ivChevron.setImageResource(R.drawable.ic_chevron_down)
        isExpanded = true
        iMemoryRowClickListener?.onRowExpanded(this)
    }

    // Unlike expandSection, this sends no listener callback, so collapsing goes unreported whether
    // it comes from a header tap or from a caller.
    fun closeSection() {
        fblMemories.visibility = View.GONE
        ivChevron.setImageResource(R.drawable.ic_chevron_up)
        isExpanded = false
    }

    fun setMemoryList(list: ArrayList<MemoryModel>) {
        memoryModelList = list
        fillFlexBox()
    }

    fun setTitle(title: String?) {
        title?.let {
            tvTitle.text = it
        }
    }

    private fun fillFlexBox() {
        fblMemories.removeAllViews()
        memoryModelList.forEach { memoryModel ->
            val memoryListItem = MemoryListItem(context)
            memoryListItem.setText(memoryModel.name)
            memoryListItem.memoryModel = memoryModel
            // The listener is read at click time, so one assigned after setMemoryList still
            // receives the clicks.
            memoryListItem.setOnClickListener {
                iMemoryClickListener?.onMemoryListItemClicked(memoryListItem)
            }
            memoryListItem.setPadding(
                resources.getDimension(R.dimen.margin_small).toInt(),
                0,
                0,
                resources.getDimension(R.dimen.margin_large).toInt()
            )
            memoryListItems.add(memoryListItem)
            fblMemories.addView(memoryListItem)
        }
    }
}
