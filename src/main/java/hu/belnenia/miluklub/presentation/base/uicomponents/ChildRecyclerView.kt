/*
 * Hosts a RecyclerView whose layout manager never scrolls vertically, so the list shows all rows
 * by sizing this view to their total height. configure must be called first; until then the
 * adapter is null and the other methods do nothing. Collapsing rows and refreshing both end in
 * remeasureChildList.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import hu.belnenia.miluklub.R
import kotlinx.android.synthetic.main.component_list_children.view.*
import org.koin.core.KoinComponent

class ChildRecyclerView : ConstraintLayout, KoinComponent {

    private var attrs: AttributeSet? = null
    private var adapter: ChildListItemAdapter? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_list_children, this)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        inflate(context, R.layout.component_list_children, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_list_children, this)
        this.attrs = attrs
    }

    fun configure(adapter: ChildListItemAdapter) {
        this.adapter = adapter
        recyclerView.adapter = this.adapter
        // Vertical scrolling is turned off, so the height set by remeasureChildList decides how
        // many rows show.
        recyclerView.layoutManager = ScrollBlockerLayoutManager(context)
        recyclerView.setHasFixedSize(true)
    }

    class ScrollBlockerLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }

    /**
     * Sums the measured heights of the bound view holders; positions without a bound holder add
     * nothing. If the sum is 0, the height is the dimension times the item count, e.g. 3 items at
     * 48.0 px give 144.
     */
    fun remeasureChildList() {
        adapter?.let { adapter ->
            val itemCount = adapter.itemCount
            var totalHeight = 0

            if (itemCount > 0) {
                for (i in 0 until itemCount) {
                    val listItem = recyclerView.findViewHolderForAdapterPosition(i)
                    listItem?.let {
                        // A height spec of 0 is UNSPECIFIED, so each row reports its natural
                        // height.
                        it.itemView.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0)
                        totalHeight += it.itemView.measuredHeight
                    }
                }
            }

            layoutParams.let { layoutParams ->
                if (totalHeight != 0) {
                    layoutParams.height = totalHeight
                } else {
                    layoutParams.height = resources.getDimension(R.dimen.child_list_item_height).toInt() * adapter.itemCount
                }
                // Reassigning layoutParams and calling requestLayout make the new height take
                // effect.
                this.layoutParams = layoutParams
            }
            requestLayout()
        }
    }

    /**
     * Collapses every bound row other than position whose detail view is open, then re-sizes for
     * the shorter rows.
     */
    fun closeAllDetailViewsExcept(position: Int) {
        adapter?.let { adapter ->
            val itemCount = adapter.itemCount
            if (itemCount > 0) {
                for (i in 0 until itemCount) {
                    val listItem =
                        recyclerView.findViewHolderForAdapterPosition(i) as? ChildListItemAdapter.ChildListItemViewHolder
                    if (position != i) {
                        listItem?.isDetailViewOpen?.let {
                            if (it)
                                listItem.showHeaderSectionOnly()
                        }
                    }
                }
            }
            remeasureChildList()
        }
    }

    fun refreshList() {
        adapter?.let {
            // Reattaches the same adapter and a new layout manager before measuring.
            configure(it)
            remeasureChildList()
        }
    }
}
