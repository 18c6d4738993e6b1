/*
 * Shows forum comments in a RecyclerView, binding each CommentModel into the CommentView of a
 * holder. addComments prepends or appends pages and notifies the matching inserted range, and
 * clearList empties everything. onBindViewHolder passes each model and its position to bind, which
 * sets the like icon, the attached image and the reply layout, then wires clicks to the presenter,
 * the ICommentContextMenu or navigation through the parent activity. conversationId must be set
 * before the answers or reply targets are tapped. getVisibleCommentsByStartAndEndPositions reads
 * models back for a range of adapter positions.
 */
package hu.belnenia.miluklub.presentation.forum.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.DirectionEnum
import hu.belnenia.miluklub.enums.HeaderType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.ZoomImageActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.presentation.forum.ForumCommentsActivity
import hu.belnenia.miluklub.presentation.forum.ICommentContextMenu
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.util.ImageHelper

import org.koin.core.KoinComponent

class CommentModelRecyclerViewAdapter(
    var parent: BaseActivity,
    val presenter: BasePresenter, val iforumLike: ICommentContextMenu
) : RecyclerView.Adapter<CommentModelRecyclerViewAdapter.CommentViewHolder>(),
    KoinComponent {

    /**
     * Backing list for every position; only addComments and clearList change it, and both notify
     * the adapter.
     */
    private var commentModelList: ArrayList<CommentModel> = arrayListOf()
    /**
     * navigateToCommentsScreen force-unwraps this, so a null value throws when a top-level
     * comment's text, reply or answers area is tapped.
     */
    var conversationId: Long? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CommentViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        return CommentViewHolder(
            layoutInflater.inflate(
                R.layout.component_list_item_comment,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        holder.bind(commentModelList[position], position)
    }

    override fun onViewRecycled(holder: CommentViewHolder) {
        val ivCommentAttachedImage: ShapeableImageView =
            holder.itemView.findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage)
        // Resets the image to the placeholder so a reused holder does not show the previous
        // comment's picture before its new image arrives.
        ivCommentAttachedImage.setImageResource(R.drawable.placeholder)
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return commentModelList.size
    }

    fun addComments(commentModelList: ArrayList<CommentModel>, direction: DirectionEnum) {
        if (direction == DirectionEnum.UPWARD) {
            // Inserting the reversed page at index 0 keeps the page's own order: page [a, b, c]
            // over existing [x] inserts c, b, then a, giving [a, b, c, x]. Each insert is notified
            // on its own.
            for (commentModel in commentModelList.reversed()) {
                this.commentModelList.add(0, commentModel)
                notifyItemInserted(0)
            }
        } else if (direction == DirectionEnum.DOWNWARD) {
            // The size before addAll is the first new index: 5 existing plus 3 new notifies
            // positions 5 to 7. Any other direction changes nothing.
            val size = this.commentModelList.size
            this.commentModelList.addAll(commentModelList)
            notifyItemRangeInserted(size, commentModelList.size)
        }
    }

    fun clearList() {
        commentModelList.clear()
        notifyDataSetChanged()
    }

    inner class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private lateinit var commentView: CommentView
        lateinit var commentModel: CommentModel
        fun bind(cm: CommentModel, position: Int) {
            commentView = itemView.findViewById(R.id.commentView)
            // Passes the current profile id, or null when there is no profile model.
            commentView.init(cm, presenter.getProfileModel()?.id)
            commentModel = cm
            commentView.setOnMoreClickListener(View.OnClickListener {
                // Logged-out users get the registration popup instead of the context menu.
                if (presenter.isLoggedIn()) {
                    commentView.showContextMenu(presenter.getProfileModel()?.id, iforumLike)
                } else {
                    presenter.startPopupRegistrationFlow(
                        true, "forum"
                    )
                }
            })
            val imageUrl: String? = commentModel.imageUrl

            val ivCommentAttachedImage: ShapeableImageView =
                commentView.findViewById(R.id.ivCommentAttachedImage)
            if (imageUrl != null) {
                // Stores the bound position as a tag keyed by the view's own id, and the loader
                // receives that id and position too.
                itemView.findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage)
                    .setTag(R.id.ivCommentAttachedImage, position)
                // The requested size is the screen width passed through pixelToDp.
                ImageHelper.loadImageUsingCacheIntoAdapter(
                    parent, imageUrl, ivCommentAttachedImage,
                    R.drawable.placeholder,
                    ViewHelper.pixelToDp(ViewHelper.getScreenWidth(parent)), R.id.ivCommentAttachedImage,
                    position
                )
            } else {
                // Without a URL the image is cleared and hidden, so nothing from a previous
                // binding stays.
                ivCommentAttachedImage.setImageBitmap(null)
                ivCommentAttachedImage.visibility = View.GONE
            }

            commentView.findViewById<ConstraintLayout>(R.id.clLike).setOnClickListener {
                iforumLike.likeComment(commentView)
            }

            // A null liked value throws here.
            if (commentModel.liked!!) {
                commentView.findViewById<ImageView>(R.id.ivLike)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            parent,
                            R.drawable.ic_thumbs_up_filled
                        )
                    )
            } else {
                commentView.findViewById<ImageView>(R.id.ivLike)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            parent,
                            R.drawable.ic_thumbs_up
                        )
                    )
            }

            // A comment with a parentId is a reply: it is indented on the left by margin_normal
            // and has no reply button or answers area.
            if (commentModel.parentId != null) {
                commentView.findViewById<LinearLayout>(R.id.btnReply).visibility = View.GONE
                commentView.setPadding(
                    parent.resources.getDimension(R.dimen.margin_normal).toInt(), 0, 0, 0
                )
                commentView.findViewById<ConstraintLayout>(R.id.clAnswers).visibility = View.GONE
            } else {
                commentView.findViewById<LinearLayout>(R.id.btnReply).visibility = View.VISIBLE
                // The padding and visibility are reset explicitly because this holder may last
                // have shown a reply.
                commentView.setPadding(0, 0, 0, 0)
                commentView.findViewById<ConstraintLayout>(R.id.clAnswers).visibility = View.VISIBLE
                commentView.findViewById<ConstraintLayout>(R.id.clAnswers)
                    .setOnClickListener(View.OnClickListener { navigateToCommentsScreen() })
                commentView.findViewById<LinearLayout>(R.id.btnReply)
                    .setOnClickListener(View.OnClickListener { navigateToCommentsScreen() })
                commentView.findViewById<TextView>(R.id.tvCommentText)
                    .setOnClickListener(View.OnClickListener { navigateToCommentsScreen() })
            }

            commentView.findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage)
                .setOnClickListener(View.OnClickListener { navigateToZoomImageActivity() })
        }

        private fun navigateToCommentsScreen() {
            // Uses the model held by the CommentView and does nothing if it is null. A null id
            // throws.
            commentView.getCommentModel()?.run {
                parent.navigate(
                    ForumCommentsActivity::class.java,
                    Pair("EXTRA_PARAM_COMMENT_ID", id!!),
                    Pair(
                        "EXTRA_PARAM_CONVERSATION_ID",
                        this@CommentModelRecyclerViewAdapter.conversationId!!
                    )
                )
            }
        }

        private fun navigateToZoomImageActivity() {
            // A null imageUrl throws, so this only works for comments that have an image.
            commentView.getCommentModel()?.run {
                parent.navigate(
                    ZoomImageActivity::class.java,
                    Pair("EXTRA_PARAM_IMAGE_URL", imageUrl!!),
                    Pair(
                        "HEADER_TYPE", HeaderType.COMMENT.ordinal
                    )
                )
            }
        }
    }

    /**
     * Returns the models from startPosition to endPosition inclusive. Start 2 and end 4 gives
     * three models. If either position is NO_POSITION, the result is empty. Positions outside the
     * list throw.
     */
    fun getVisibleCommentsByStartAndEndPositions(
        startPosition: Int,
        endPosition: Int
    ): ArrayList<CommentModel> {
        val list = ArrayList<CommentModel>()
        val addedPositions = ArrayList<CommentModel>()
        if (startPosition != RecyclerView.NO_POSITION && endPosition != RecyclerView.NO_POSITION) {
            for (i in startPosition..endPosition) {
                list.add(commentModelList[i])
            }

            // Copies the range into the returned list, keeping the same elements in the same
            // order.
            for (commentWithProfileModel in list) {
                addedPositions.add(commentWithProfileModel)
            }
        }
        return addedPositions
    }
}
