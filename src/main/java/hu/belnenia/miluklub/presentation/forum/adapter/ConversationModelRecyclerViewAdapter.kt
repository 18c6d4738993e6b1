/*
 * Lists forum conversations as rows with a title, comment text and header image. Each row's button
 * logs a conversation_read analytics event and opens the details screen with the conversation id.
 * Items arrive only by appending through addConversations or all leave at once through emptyList.
 * Each of these calls notifies RecyclerView of exactly that change.
 */
package hu.belnenia.miluklub.presentation.forum.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.google.firebase.analytics.ktx.ParametersBuilder

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.ConversationExpanded
import hu.belnenia.miluklub.presentation.forum.ForumConversationDetailsActivity
import hu.belnenia.miluklub.stub.ConversationModel
import hu.belnenia.miluklub.util.ImageHelper

import org.koin.core.KoinComponent

class ConversationModelRecyclerViewAdapter(
    var parent: BaseActivity,
    var presenter: IBasePresenter
) :
    RecyclerView.Adapter<ConversationModelRecyclerViewAdapter.ConversationViewHolder>(),
    KoinComponent {

    private val conversationModelList: ArrayList<ConversationModel> = ArrayList()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ConversationViewHolder {

        val view = LayoutInflater.from(viewGroup.context)
            .inflate(
                R.layout.component_list_item_conversation_expanded,
                viewGroup,
                false
            )

        return ConversationViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: ConversationViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        val model = conversationModelList[position]
        viewHolder.bind(model, position)
    }

    /**
     * Resetting to the placeholder keeps a recycled row from showing the previous conversation's
     * image until its own loads.
     */
    override fun onViewRecycled(holder: ConversationViewHolder) {
        val ivHeader = holder.itemView.findViewById<ShapeableImageView>(R.id.ivConversationHeadImage)!!
        ivHeader.setImageResource(R.drawable.placeholder)
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return conversationModelList.size
    }

    fun addConversations(conversationList: ArrayList<ConversationModel>) {
        // Example: with 10 items, adding 5 notifies an insert of 5 starting at position 10, so
        // rows already shown are not rebound.
        val positionStart = conversationModelList.size
        conversationModelList.addAll(conversationList)
        notifyItemRangeInserted(positionStart, conversationList.size)
    }

    fun emptyList() {
        // The whole list changes at once, so only a full data set notification fits.
        conversationModelList.clear()
        notifyDataSetChanged()
    }

    inner class ConversationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private lateinit var conversationExpanded: ConversationExpanded
        fun bind(conversationModel: ConversationModel, position: Int) {
            conversationExpanded = itemView.findViewById(R.id.conversationExpanded)!!

            conversationModel.title?.let { nonNullTitle ->
                conversationExpanded.setConversationTitle(nonNullTitle)
            }
            conversationExpanded.setCommentText(conversationModel.commentCount, conversationModel.newComment)

            val ivHeaderImage = itemView.findViewById<ShapeableImageView>(R.id.ivConversationHeadImage)!!
            // The position is stored on the view under R.id.loadedImage, and the loader receives
            // that same tag id and position.
            ivHeaderImage.setTag(R.id.loadedImage, position)

            // With no main image URL nothing is loaded, and the view keeps its current image, such
            // as the placeholder set in onViewRecycled.
            ImageHelper.getMainImageUrlFromConversationModel(conversationModel)?.let { url ->
                val imageView = itemView.findViewById<ShapeableImageView>(R.id.ivConversationHeadImage)!!
                ImageHelper.loadImageUsingCacheIntoAdapter(
                    parent,
                    url,
                    imageView,
                    R.drawable.placeholder,
                    ViewHelper.pixelToDp(ViewHelper.getScreenWidth(parent.applicationContext)),
                    R.id.loadedImage,
                    position
                )
            }

            // Bottom padding comes from margin_extra_large, truncated to whole pixels by toInt.
            conversationExpanded.findViewById<ConstraintLayout>(R.id.clParent).setPadding(
                0, 0, 0, parent.resources.getDimension(R.dimen.margin_extra_large)
                    .toInt()
            )
            // Logging happens first; a null title or id is logged as the text null, and a null id
            // then makes the !! throw before navigation.
            conversationExpanded.setOnButtonClickedListener {
                presenter.firebaseAnalytics.logEvent(
                    "conversation_read",
                    ParametersBuilder().apply {
                        param("category", "Forum")
                        param("label", "${conversationModel.title}")
                        param("value", "${conversationModel.id}")
                    }.bundle
                )

                parent.navigate(
                    ForumConversationDetailsActivity::class.java,
                    "EXTRA_PARAM_CONVERSATION_ID" to conversationModel.id!!)
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it bypass the notify
     * calls.
     */
    fun getAdapterList(): ArrayList<ConversationModel> {
        return conversationModelList
    }
}
