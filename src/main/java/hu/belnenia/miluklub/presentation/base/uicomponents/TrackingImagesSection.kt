/*
 * Shows a titled, collapsible group of selectable circle items in flContent, one per SymptomModel.
 * setData rebuilds every item from scratch, preselects those whose id is in the given list, and
 * stores each model in the item's tag so getSelectedItems can read it back. Each item click is
 * passed to iTrackingImagesSectionItemSelectionListener along with whether any item is selected.
 * Each constructor inflates the layout before wiring the arrow, because the synthetic view
 * references need it.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.SymptomModel
import kotlinx.android.synthetic.main.component_tracking_images_section.view.*

class TrackingImagesSection : ConstraintLayout {

    // Holds the same views that are added to flContent, in item order; setData clears both
    // together to keep them in step.
    private val circleItems: ArrayList<CircleItemBig> = arrayListOf()
    // Starts false while the content is visible, so the first arrow tap hides the content.
    private var isExpanded: Boolean = false
    var iTrackingImagesSectionItemSelectionListener : ITrackingImagesSectionItemSelectionListener? = null
    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_tracking_images_section, this)

        ivArrow.setOnClickListener { toggleExpandedState() }
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        View.inflate(context, R.layout.component_tracking_images_section, this)

        ivArrow.setOnClickListener { toggleExpandedState() }

        this.attrs = attrs
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_tracking_images_section, this)

        ivArrow.setOnClickListener { toggleExpandedState() }
    }

    // Replaces all items. initialSymptomIds is changed in place: every id that matches an item is
    // removed. For example, items with ids 1 and 2 and a list [2, 5] select the second item and
    // leave [5]. A null or empty items list leaves the section empty, and its visibility is not
    // touched.
    fun setData(items: ArrayList<SymptomModel>?, initialSymptomIds: MutableList<Long>, selectable: Boolean) {
        circleItems.clear()
        flContent.removeAllViews()
        if (!items.isNullOrEmpty()) {
            items.forEach { item ->
                CircleItemBig(context).apply {
                    setLabel(item.name)
                    this.selectable = selectable
                    if (initialSymptomIds.isNotEmpty()) {
                        // Backwards, so removing a matched id keeps the remaining indices valid
                        for (i in initialSymptomIds.size - 1 downTo 0) {
                            // Every matching entry is removed, so an id listed twice still selects
                            // the item and leaves no copy behind.
                            if (initialSymptomIds[i] == item.id) {
                                select(true)
                                initialSymptomIds.removeAt(i)
                            }
                        }
                    }
                    // getSelectedItems casts this tag back to SymptomModel.
                    tag = item
                    setLabelSize(this@TrackingImagesSection.resources.getDimension(R.dimen.text_detail))
                    onCircleItemClickListener =
                        object : ICircleItemClickListener {
                            override fun onCircleItemClicked(isSelected: Boolean) {
                                iTrackingImagesSectionItemSelectionListener?.onCircleItemSelectionChanged(isSelected, hasSelectedItem())
                            }
                        }
                    this@TrackingImagesSection.flContent.addView(this)
                    circleItems.add(this)

                }
            }
            // The content is shown again even if it was collapsed, but isExpanded keeps its old
            // value.
            showElements()
        }
    }

    // Shows the content when the flag is true and hides it otherwise, then flips the flag. The
    // arrow is rotated 90 when shown and 270 when hidden.
    private fun toggleExpandedState() {
        if (isExpanded)
            showElements()
        else
            hideElements()

        isExpanded = !isExpanded
    }

    private fun showElements() {
        flContent.isVisible = true
        ivArrow.rotation = 90f
    }

    private fun hideElements() {
        flContent.isVisible = false
        ivArrow.rotation = 270f
    }

    // Returns a new list with the models of the selected items in display order. It is empty when
    // nothing is selected.
    fun getSelectedItems(): ArrayList<SymptomModel> {
        val items = arrayListOf<SymptomModel>()
        if (circleItems.isNotEmpty()) {
            circleItems.forEach { item ->
                if (item.isItemSelected()) {
                    items.add(item.tag as SymptomModel)
                }
            }
        }
        return items
    }

    // Changes to the returned list do not affect circleItems, but the item views themselves are
    // shared.
    fun getCircleItems():ArrayList<CircleItemBig> {
        val items = arrayListOf<CircleItemBig>()
        if (circleItems.isNotEmpty()) {
            circleItems.forEach { item ->
                items.add(item)
            }
        }
        return items
    }

    fun deselectEveryItem() {
        circleItems.forEach { it.select(false) }
    }

    // Stops at the first selected item and returns false when there are no items.
    fun hasSelectedItem() : Boolean {
        circleItems.forEach {
            if(it.isItemSelected()) {
                return true
            }
        }
        return false
    }

    // A null or empty title keeps the text tvTitle already shows.
    fun setTitle(title: String?) {
        if (!title.isNullOrEmpty()) {
            tvTitle.text = title
        }
    }
}
