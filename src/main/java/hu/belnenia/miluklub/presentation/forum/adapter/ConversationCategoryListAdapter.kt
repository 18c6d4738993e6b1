/*
 * Shows forum categories as expandable rows. Each header reads "name (count)", and an expanded row
 * lists one clickable item per named child, which reports the pick through the screen's
 * subCategorySelected. Expansion lives in each model's expanded flag. A header tap flips it and
 * rebinds the row, while the expand and collapse methods redraw kept holders in place. An event is
 * posted the first time binds reach the item count after each setAdapterList.
 */
package hu.belnenia.miluklub.presentation.forum.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import de.greenrobot.event.EventBus

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.events.EventConversationCategoryListAdapterBoundSuccessful
import hu.belnenia.miluklub.model.ConversationCategoryListItemModel
import hu.belnenia.miluklub.presentation.base.uicomponents.HorizontalMenuItem
import hu.belnenia.miluklub.presentation.base.uicomponents.MainCategoryItem

import org.koin.core.KoinComponent
import org.koin.core.inject

class ConversationCategoryListAdapter(
    private val context: IConversationCategoryListAdapter
) : RecyclerView.Adapter<ConversationCategoryListAdapter.ConversationCategoryViewHolder>(),
    KoinComponent {
    private val eventBus by inject<EventBus>()

    private var dataSet: ArrayList<ConversationCategoryListItemModel> = ArrayList()
    /**
     * Counts every bind, including rebinds from notifyItemChanged, and is compared with the item
     * count.
     */
    private var boundItemCount = 0
    /**
     * Grows with every created holder and is never pruned; the expand and collapse methods search
     * it.
     */
    private var viewHolders: ArrayList<ConversationCategoryViewHolder> = ArrayList()
    private lateinit var viewHolder: ConversationCategoryViewHolder
    /**
     * Set once the bind count reaches the item count, so the event fires only once until
     * setAdapterList clears it.
     */
    var isEveryItemBound = false

    /**
     * Resets the bound-event tracking but sends no notify, so the new items appear only after the
     * caller notifies the adapter.
     */
    fun setAdapterList(dataSet: ArrayList<ConversationCategoryListItemModel>) {
        this.dataSet = dataSet
        boundItemCount = 0
        isEveryItemBound = false
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ConversationCategoryViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(
                R.layout.component_list_item_conversation_category,
                viewGroup,
                false
            )
        val viewHolder = ConversationCategoryViewHolder(view)
        viewHolders.add(viewHolder)
        return viewHolder
    }

    override fun onBindViewHolder(holder: ConversationCategoryViewHolder, position: Int) {
        val conversationCategoryListItemModel = dataSet[position]
        viewHolder = holder
        viewHolder.apply {
            tvName.text = "${conversationCategoryListItemModel.name} (${conversationCategoryListItemModel.count})"
            this.conversationCategoryListItemModel = conversationCategoryListItemModel
            // Flipping the flag and rebinding this position makes onBindViewHolder redraw the row
            // through handleItemExpandedState.
            layoutHeader.setOnMenuItemClickListener {
                conversationCategoryListItemModel.expanded = !conversationCategoryListItemModel.expanded
                notifyItemChanged(position)
                context.hideSoftKeyboard()
            }
            layoutContainer.setOnClickListener {
                context.hideSoftKeyboard()
            }
        }

        boundItemCount++
        if (!isEveryItemBound && boundItemCount >= itemCount) {
            isEveryItemBound = true
            eventBus.post(EventConversationCategoryListAdapterBoundSuccessful())
        }

        handleItemExpandedState(conversationCategoryListItemModel, holder)
    }

    private fun showChildren(
        conversationCategoryListItemModel: ConversationCategoryListItemModel,
        layoutContent: LinearLayout
    ) {
        // Clearing first keeps rebinds from duplicating children; null children add nothing, and
        // children with a null or empty name are skipped.
        layoutContent.removeAllViews()
        conversationCategoryListItemModel.children?.forEach { model ->
            if (model.name.isNullOrEmpty()) return@forEach
            // The cast requires the IConversationCategoryListAdapter passed in to also be a
            // Context, otherwise it throws ClassCastException.
            val child = HorizontalMenuItem(context as Context)
            child.apply {
                setText(
                    "${model.name} (${model.count})")

                showSeparator(true)
                setOnClickListener {
                    // The child's id, name and count and the parent's name must be non-null when
                    // clicked, or the !! operators throw.
                    this@ConversationCategoryListAdapter.context.subCategorySelected(
                        model.id!!,
                        model.name!!,
                        model.count!!,
                        conversationCategoryListItemModel.name!!
                    )
                }
            }
            layoutContent.addView(child)
        }
    }

    fun expandCategoryById(categoryId: Long?, expanded: Boolean) {
        // Holders with NO_POSITION are skipped because they have no current adapter position.
        val viewHolder = viewHolders.firstOrNull {
            it.conversationCategoryListItemModel!!.id == categoryId &&
                it.adapterPosition != RecyclerView.NO_POSITION
        }
        if (viewHolder != null) {
            // Redraws the holder in place without notifyItemChanged; an id held by no positioned
            // holder changes nothing.
            viewHolder.conversationCategoryListItemModel?.expanded = expanded
            handleItemExpandedState(viewHolder.conversationCategoryListItemModel, viewHolder)
        }
    }

    private fun handleItemExpandedState(
        conversationCategoryListItemModel: ConversationCategoryListItemModel?,
        viewHolder: ConversationCategoryViewHolder
    ) {
        conversationCategoryListItemModel?.apply {
            // The arrow icon is rotated by 90 degrees when expanded and by 270 degrees when collapsed
            if (conversationCategoryListItemModel.expanded) {
                showChildren(conversationCategoryListItemModel, viewHolder.layoutContent)
                viewHolder.layoutContent.visibility = View.VISIBLE
                viewHolder.icArrow.rotation = 90f
            } else {
                viewHolder.layoutContent.visibility = View.GONE
                viewHolder.icArrow.rotation = 270f
                viewHolder.layoutContent.removeAllViews()
            }

            viewHolder.layoutContent.visibility =
                if (conversationCategoryListItemModel.expanded) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only items currently held by a holder change; other items keep their flag.
     */
    fun expandEveryCategory() {
        viewHolders.forEach {
            expandCategoryById(it.conversationCategoryListItemModel!!.id, true)
        }
    }

    fun collapseEveryCategory() {
        viewHolders.forEach {
            expandCategoryById(it.conversationCategoryListItemModel!!.id, false)
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    class ConversationCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icArrow = view.findViewById<ImageView>(R.id.ivIconEnd)!!
        val tvName = view.findViewById<TextView>(R.id.menuText)!!
        val layoutContent = view.findViewById<LinearLayout>(R.id.content)!!
        val layoutHeader = view.findViewById<MainCategoryItem>(R.id.headerLayout)!!
        val layoutContainer: View = view.findViewById<ConstraintLayout>(R.id.clConversationHeader)!!
        var conversationCategoryListItemModel: ConversationCategoryListItemModel? = null
    }
}
