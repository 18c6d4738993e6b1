/*
 * Shows knowledge base categories as rows, each with a header reading name and count that can
 * expand to list its named children as clickable items. Binding fills the header and wires two
 * clicks: one toggles the model's expanded flag and hides the keyboard through the host, the other
 * only hides the keyboard. Each bind then redraws the row's expanded state. Every created holder
 * is kept, so the expand and collapse methods can change rows in place without rebinding. Distinct
 * bound positions are counted so that one event is posted when all rows have been bound.
 */
package hu.belnenia.miluklub.presentation.knowledgebase.adapter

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
import hu.belnenia.miluklub.events.EventKnowledgeListAdapterBoundSuccessful
import hu.belnenia.miluklub.model.KnowledgeBaseCategoryListItemModel
import hu.belnenia.miluklub.presentation.base.uicomponents.HorizontalMenuItem
import hu.belnenia.miluklub.presentation.base.uicomponents.MainCategoryItem

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The object passed in must also be a Context, because showChildren casts it to one to build child
 * views.
 */
class KnowledgeBaseCategoryListAdapter(private val context: IKnowledgeBaseCategoryListAdapter) :
    RecyclerView.Adapter<KnowledgeBaseCategoryListAdapter.ArticleCategoryViewHolder>(), KoinComponent {

    private val eventBus: EventBus by inject()
    private lateinit var viewHolder: ArticleCategoryViewHolder

    private var dataSet = ArrayList<KnowledgeBaseCategoryListItemModel>()
    /**
     * Holds every holder ever created and never removes any; since holders are recycled, each
     * one's model is the one most recently bound to it.
     */
    private val viewHolders = ArrayList<ArticleCategoryViewHolder>()

    private val boundPositions = HashSet<Int>()
    var isEveryItemBound = false

    /**
     * Swaps the list and resets the bound tracking so the event can fire again for the new list;
     * nothing here notifies the RecyclerView, so the caller has to trigger the refresh.
     */
    fun setAdapterList(dataSet: ArrayList<KnowledgeBaseCategoryListItemModel>) {
        this.dataSet = dataSet
        this.boundPositions.clear()
        this.isEveryItemBound = false
    }

    class ArticleCategoryViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        var knowledgeBaseCategoryListItemModel: KnowledgeBaseCategoryListItemModel? = null
        val icArrow = view.findViewById<ImageView>(R.id.ivIconEnd)!!
        val tvName = view.findViewById<TextView>(R.id.menuText)!!
        val layoutContent = view.findViewById<LinearLayout>(R.id.content)!!
        val layoutHeader = view.findViewById<MainCategoryItem>(R.id.headerLayout)!!
        val layoutContainer: View = view.findViewById<ConstraintLayout>(R.id.clKnowledgeHeader)!!
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ArticleCategoryViewHolder {
        val viewHolder =
            ArticleCategoryViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.component_list_item_knowledge_header, viewGroup, false)
            )
        viewHolders.add(viewHolder)
        return viewHolder
    }

    override fun onBindViewHolder(holder: ArticleCategoryViewHolder, position: Int) {
        val model = dataSet[position]
        viewHolder = holder
        // A model named "Tax" with count 3 shows as "Tax (3)".
        viewHolder.tvName.text = model.name + " (" + model.count + ")"
        viewHolder.knowledgeBaseCategoryListItemModel = model
        viewHolder.layoutHeader.setOnMenuItemClickListener {
            // Flipping the flag and notifying this position causes a rebind, and that rebind
            // redraws the row through handleItemExpandedState.
            model.expanded = !model.expanded
            notifyItemChanged(position)

            context.hideSoftKeyboard()

        }
        viewHolder.layoutContainer.setOnClickListener {
            context.hideSoftKeyboard()
        }
        // Each position is counted once, rebinds excluded. The event is posted when the count equals
        // the list size, so with 5 items it fires once the fifth distinct row is bound. An empty list
        // is never bound, so it never fires.
        if (boundPositions.add(position) && boundPositions.size == dataSet.size) {
            isEveryItemBound = true
            eventBus.post(EventKnowledgeListAdapterBoundSuccessful())
        }
        handleItemExpandedState(model = model, vh = holder)
    }

    /**
     * Child views are rebuilt from scratch on each call, and children with null or empty names are
     * skipped; a click passes the child's id, name and count, each of which must be non-null.
     */
    private fun showChildren(item: KnowledgeBaseCategoryListItemModel, view: LinearLayout) {
        view.removeAllViews()
        item.children?.forEach { child ->
            if (!child.name.isNullOrEmpty()) {
                val horizontalMenuItem =
                    HorizontalMenuItem(context as Context)
                horizontalMenuItem.setText("${child.name} " + "(${child.count})")
                horizontalMenuItem.showSeparator(true)

                horizontalMenuItem.setOnClickListener {
                    context.subCategorySelected(
                        id = child.id!!,
                        name = child.name!!,
                        publishedArticleCount = child.count!!
                    )
                }
                view.addView(horizontalMenuItem)
            }
        }
    }

    fun expandCategoryById(categoryId: Long?, expanded: Boolean) {
        // Matches on the model last bound to each holder, so every kept holder must already have
        // been bound, or the !! throws.
        val categoryModel = viewHolders.filter { holder ->
            holder.knowledgeBaseCategoryListItemModel!!.id == categoryId
        }

        // Only categories currently held by a holder are affected; both the model flag and the
        // views change, so a later rebind keeps the new state.
        categoryModel.forEach { viewHolder ->
            viewHolder.knowledgeBaseCategoryListItemModel?.expanded = expanded
            handleItemExpandedState(viewHolder.knowledgeBaseCategoryListItemModel, viewHolder)
        }
    }

    private fun handleItemExpandedState(
        model: KnowledgeBaseCategoryListItemModel?,
        vh: ArticleCategoryViewHolder
    ) {
        model?.let { item ->
            if (item.expanded == true) {
                showChildren(item = item, view = vh.layoutContent)
                vh.layoutContent.visibility = View.VISIBLE
                // The arrow points at 90 degrees when the row is open and at 270 degrees when it
                // is closed.
                vh.icArrow.rotation = 90f
            } else {
                vh.layoutContent.visibility = View.GONE
                vh.icArrow.rotation = 270f
                // Dropping the children here means they are rebuilt on the next expand.
                vh.layoutContent.removeAllViews()
            }
            vh.layoutContent.visibility = if (model.expanded) View.VISIBLE else View.GONE
        }
    }

    /**
     * Each holder's id is searched across all holders, so 5 holders cost 25 checks.
     */
    fun expandEveryCategory() {
        viewHolders.forEach {
            expandCategoryById(it.knowledgeBaseCategoryListItemModel!!.id, expanded = true)
        }
    }

    fun collapseEveryCategory() {
        viewHolders.forEach {
            expandCategoryById(it.knowledgeBaseCategoryListItemModel!!.id, expanded = false)
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
