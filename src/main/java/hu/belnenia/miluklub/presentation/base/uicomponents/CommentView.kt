/*
 * A comment row that inflates its own layout and binds a CommentModel to it, keeping that model as
 * state shared by every later call. init fills the name, the new-comment marker, the date, the
 * likes, the answer counts and the image visibility, then hands the state to
 * handleNewCommentState, which swaps the text, the styling and the actions. showContextMenu reads
 * the stored model's owner id and reported flag to choose which popup rows appear. Choices are
 * passed out through ICommentContextMenu with this view as argument. refreshLikeState and
 * setCommentReported change the stored model in place, so a later menu or toggle reflects them.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.imageview.ShapeableImageView
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.forum.ICommentContextMenu
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.CommentState
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IDateHelper

class CommentView : ConstraintLayout {

    /**
     * The JvmName overrides rename the property's generated accessors so they do not clash with
     * the explicit getCommentModel and setCommentModel functions below, which have the same JVM
     * signatures.
     */
    @get:JvmName("getCommentModelValue") @set:JvmName("setCommentModelValue") var commentModel: CommentModel? = null
    /**
     * Only the two-argument constructor sets this; the other constructors leave it null.
     */
    private var attrs: AttributeSet? = null

    /**
     * Every constructor inflates component_comment into this view, so the findViewById lookups in
     * the methods below resolve to its children.
     */
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.component_comment, this)
    }

    constructor(
        context: Context, attrs: AttributeSet, defStyle: Int
    ) : super(context, attrs, defStyle) {
        View.inflate(getContext(), R.layout.component_comment, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(getContext(), R.layout.component_comment, this)
        this.attrs = attrs
    }

    fun getCommentModel(): CommentModel? {
        return commentModel
    }

    /** A deleted or moderated comment keeps its image URL, but the image is not shown. */
    private fun hasShownAttachedImage() = commentModel?.imageUrl != null
            && commentModel?.state != CommentState.DELETED && commentModel?.state != CommentState.MODERATED

    fun setCommentModel(model: CommentModel?) {
        commentModel = model
    }

    fun setOnMoreClickListener(listener: OnClickListener) {
        this.findViewById<LinearLayout>(R.id.btnMore).setOnClickListener(listener)
    }

    /**
     * Builds a new popup on each call. Its rows depend on whether the comment belongs to
     * currentProfileId; a null currentProfileId always counts as someone else's comment.
     */
    fun showContextMenu(
        currentProfileId: Long?, contextMenuInterface: ICommentContextMenu?
    ) {
        // Both dialogs are non-cancelable, so the user must press yes or cancel. Only yes invokes
        // the callback, and cancel does nothing. A null contextMenuInterface makes yes a no-op as
        // well.
        fun showReportDialog() {
            AlertDialog.Builder(context).setMessage(context.getString(R.string.forum_dialog_title_report_comment)).setCancelable(false)
                .setPositiveButton(
                    context.getString(R.string.yes)
                ) { _, _ -> contextMenuInterface?.reportComment(this) }.setNegativeButton(context.getString(R.string.cancel)) { _, _ -> }
                .create().show()
        }

        fun showDeleteDialog() {
            AlertDialog.Builder(context).setMessage(context.getString(R.string.forum_dialog_title_delete_comment)).setCancelable(false)
                .setPositiveButton(
                    context.getString(R.string.yes)
                ) { _, _ -> contextMenuInterface?.deleteComment(this) }.setNegativeButton(context.getString(R.string.cancel)) { _, _ -> }.create()
                .show()
        }

        val inflater = context.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView = inflater.inflate(R.layout.component_comment_more_menu, null)
        // A focusable popup sized to its content; each row listener dismisses it before acting.
        val popupWindow = PopupWindow(customView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        val layoutEdit = customView.findViewById<View>(R.id.clEditComment)
        val layoutDelete = customView.findViewById<View>(R.id.clDeleteComment)
        val ivDeleteEditSeparator = customView.findViewById<View>(R.id.ivDeleteEditSeparator)
        val layoutReportComment = customView.findViewById<View>(R.id.clReportComment)
        val layoutReportedComment = customView.findViewById<View>(R.id.clReportedComment)

        val commentOwnerProfile = commentModel?.profile
        // The comment counts as its own only when both ids are present and equal. For example,
        // currentProfileId 5 with profile id 5 gives edit and delete. A profile with a null id
        // falls to the report branch.
        val commentOwn =
            currentProfileId != null && commentOwnerProfile != null && commentOwnerProfile.id != null && commentOwnerProfile.id == currentProfileId

        if (commentOwn) {
            layoutEdit.visibility = View.VISIBLE
            layoutDelete.visibility = View.VISIBLE
            ivDeleteEditSeparator.visibility = View.VISIBLE
            layoutReportComment.visibility = View.GONE

            layoutEdit.setOnClickListener {
                popupWindow.dismiss()
                contextMenuInterface?.editComment(this)
            }

            layoutDelete.setOnClickListener {
                popupWindow.dismiss()
                showDeleteDialog()
            }

            // A deleted own comment keeps only the separator; a moderated one keeps delete but not
            // edit. The listeners set above stay attached, but their rows are hidden.
            when (commentModel?.state) {
                CommentState.DELETED   -> {
                    layoutEdit.visibility = View.GONE
                    layoutDelete.visibility = View.GONE
                }

                CommentState.MODERATED -> layoutEdit.visibility = View.GONE
                else                   -> {}
            }


        } else {
            // Comments by others hide edit, delete and the separator, and offer report instead.
            layoutEdit.visibility = View.GONE
            layoutDelete.visibility = View.GONE
            ivDeleteEditSeparator.visibility = View.GONE
            layoutReportComment.visibility = View.VISIBLE

            // The non-null assertion throws if the model or its reported flag is null. A reported
            // comment shows the reported row and gets no report listener, so it cannot be reported
            // twice from this menu.
            if (commentModel?.reported!!) {
                layoutReportComment.visibility = View.GONE
                layoutReportedComment.visibility = View.VISIBLE
            } else {

                layoutReportComment.setOnClickListener {
                    popupWindow.dismiss()
                    showReportDialog()
                }
            }
        }

        // Anchored directly below the more button with no offset.
        popupWindow.showAsDropDown(findViewById<LinearLayout>(R.id.btnMore), 0, 0)
    }

    /**
     * Stores the model first because handleNewCommentState, called later, writes the state through
     * commentModel. A null profile, state or likeCount throws at its non-null assertion.
     */
    fun init(comment: CommentModel, userId: Long?) {
        commentModel = comment

        // A null id or a null nickname shows the deleted-user label. A match with userId shows the
        // own-comment label, and anything else shows the nickname.
        val commenterName = with(comment.profile!!) {
            when {
                id == null     -> context.getString(R.string.deleted_user)
                nickname == null -> context.getString(R.string.deleted_user)

                else           -> {
                    val userIsCommenter = userId != null && id != null && id == userId
                    if (userIsCommenter) context.getString(R.string.forum_comment_own)
                    else nickname
                }
            }
        }
        findViewById<TextView>(R.id.tvCommenterName).text = commenterName

        // A null readComment leaves the indicator with whatever visibility the layout gives it.
        comment.readComment?.let {
            if (it) {
                findViewById<TextView>(R.id.tvNewCommentIndicator).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvNewCommentIndicator).visibility = View.VISIBLE
            }
        }

        // A null insertDate leaves the date text unchanged.
        comment.insertDate?.let { insertDate ->
            findViewById<TextView>(R.id.tvCommentDate).text = IDateHelper.formatDateToStringForComment(insertDate)
        }


        // Any non-null URL shows the image here. This runs before the state is applied so that the
        // deleted and moderated branches can hide it again.
        if (comment.imageUrl == null) {
            findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage).visibility = View.GONE
        } else {
            findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage).visibility = View.VISIBLE
        }

        // Must come after the image visibility above. For DELETED or MODERATED it overrides the
        // text, the image and the like button.
        handleNewCommentState(comment.state!!)
        findViewById<ImageView>(R.id.ivLike).setImageDrawable(
            ContextCompat.getDrawable(context, if (comment.liked == true) R.drawable.ic_thumbs_up_filled else R.drawable.ic_thumbs_up)
        )
        findViewById<TextView>(R.id.tvLikesCount).text = comment.likeCount!!.toString()
        // Formats the total and the new sub-comment counts into one string; both values come
        // straight from the model.
        findViewById<TextView>(R.id.tvAnswersCount).text = String.format(
            context.getString(R.string.forum_comment_answers_and_new_answers_count),
            comment.subCommentCount,
            comment.newSubCommentCount
        )
    }

    fun hideSeparator() {
        findViewById<View>(R.id.separator).visibility = View.GONE
    }

    fun setOnLikeClickListener(listener: OnClickListener) {
        this.findViewById<ConstraintLayout>(R.id.clLike).setOnClickListener(listener)
    }

    /**
     * Turns this row into the main comment: no separator, no reply controls, and text that can
     * collapse once it has been laid out.
     */
    fun setupMainCommentMode() {
        hideSeparator()
// Register the OnPreDrawListener

        var needToShowHideText: Boolean? = null
        // lineCount is known only after layout, so the check waits for the first pre-draw. The
        // listener removes itself first so that it runs only once.
        findViewById<TextView>(R.id.tvCommentText).viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                findViewById<TextView>(R.id.tvCommentText).viewTreeObserver.removeOnPreDrawListener(this)
                // Text over three lines or a shown attached image makes the comment collapsible. An
                // image-only comment starts with the image hidden.
                needToShowHideText = findViewById<TextView>(R.id.tvCommentText).lineCount > 3
                        || hasShownAttachedImage()
                // After collapsing, the flag is flipped to false, so it means "collapse on next
                // click". For example, 5 lines gives true: the text collapses and the flag becomes
                // false. The first click expands the text and sets the flag to true, and the
                // second click collapses it again.
                if (needToShowHideText!!) {
                    findViewById<TextView>(R.id.tvShowMoreShowLess).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCommentText).maxLines = Globals.FORUM_COMMENT_MAX_LINES_COLLAPSED
                    findViewById<TextView>(R.id.tvShowMoreShowLess).text = context.getString(R.string.show_more)
                    findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage).visibility = View.GONE
                    needToShowHideText = !needToShowHideText!!
                } else {
                    // Short comments without a shown image hide the toggle. Its listener is still
                    // set below but cannot be clicked.
                    findViewById<TextView>(R.id.tvShowMoreShowLess).visibility = View.GONE
                }

                findViewById<TextView>(R.id.tvShowMoreShowLess).setOnClickListener {
                    if (needToShowHideText!!) {
                        findViewById<TextView>(R.id.tvCommentText).maxLines = Globals.FORUM_COMMENT_MAX_LINES_COLLAPSED
                        findViewById<TextView>(R.id.tvShowMoreShowLess).text = context.getString(R.string.show_more)
                        findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tvCommentText).maxLines = Globals.FORUM_COMMENT_MAX_LINES_EXPANDED
                        findViewById<TextView>(R.id.tvShowMoreShowLess).text = context.getString(R.string.show_less)
                        // On expand, the image returns only if it is not deleted or moderated;
                        // image-only comments reveal their image here.
                        if (hasShownAttachedImage()) {
                            findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage).visibility = VISIBLE
                        }
                    }
                    needToShowHideText = !needToShowHideText!!
                }

                // Returning true lets the current frame draw with the new maxLines.
                return true
            }
        })
        findViewById<TextView>(R.id.tvReply).visibility = GONE
        findViewById<ImageView>(R.id.ivReply).visibility = GONE
    }

    /**
     * Updates only the label; the model's sub-comment counts are not changed.
     */
    fun setCommentCountText(commentCount: Int, newCommentCount: Int) {
        findViewById<TextView>(R.id.tvAnswersCount).text =
            String.format(context.getString(R.string.forum_comment_answers_and_new_answers_count), commentCount, newCommentCount)
    }

    /**
     * Changes only the model, so the next showContextMenu shows the reported row instead of the
     * report action.
     */
    fun setCommentReported() {
        commentModel?.reported = true
    }

    /**
     * Toggles the like locally and updates the icon and the count together. The non-null
     * assertions throw if the model or liked is null. For example, liked with 10 likes becomes not
     * liked with 9 shown and stored; not liked with 10 becomes liked with 11.
     */
    fun refreshLikeState() {
        val commentModel = commentModel!!

        if (commentModel.liked!!) {
            commentModel.liked = !commentModel.liked!!
            findViewById<ImageView>(R.id.ivLike).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_thumbs_up))
            findViewById<TextView>(R.id.tvLikesCount).text = (commentModel.likeCount?.minus(1)).toString()
            commentModel.likeCount = commentModel.likeCount?.minus(1)
        } else {
            commentModel.liked = !commentModel.liked!!
            findViewById<ImageView>(R.id.ivLike).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_thumbs_up_filled))
            findViewById<TextView>(R.id.tvLikesCount).text = (commentModel.likeCount?.plus(1)).toString()
            commentModel.likeCount = commentModel.likeCount?.plus(1)
        }
    }

    /**
     * Writes the state into the stored model, then renders from it. If commentModel is null, the
     * when sees null, hits the empty branch and changes no view.
     */
    fun handleNewCommentState(state: CommentState) {
        commentModel?.state = state

        when (commentModel?.state) {
            // Deleted also hides the show more/less toggle; moderated (below) leaves it as it was.
            CommentState.DELETED   -> {
                findViewById<LinearLayout>(R.id.btnMore).visibility = View.GONE
                findViewById<TextView>(R.id.tvState).visibility = View.GONE
                findViewById<TextView>(R.id.tvCommentText).text = context.getString(R.string.forum_comment_status_deleted)
                findViewById<TextView>(R.id.tvCommentText).setTextColor(ContextCompat.getColor(context, R.color.mid_grey))
                TextViewCompat.setTextAppearance(findViewById<TextView>(R.id.tvCommentText), R.style.TextStyleItalic)
                findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage).visibility = View.GONE
                findViewById<TextView>(R.id.tvShowMoreShowLess).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.clLike).visibility = View.GONE
            }

            CommentState.MODERATED -> {
                findViewById<LinearLayout>(R.id.btnMore).visibility = View.GONE
                findViewById<TextView>(R.id.tvState).visibility = View.GONE
                findViewById<TextView>(R.id.tvCommentText).text = context.getString(R.string.forum_comment_moderated)
                findViewById<TextView>(R.id.tvCommentText).setTextColor(ContextCompat.getColor(context, R.color.mid_grey))
                TextViewCompat.setTextAppearance(findViewById<TextView>(R.id.tvCommentText), R.style.TextStyleItalic)
                findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.clLike).visibility = View.GONE
            }

            // NORMAL and MODIFIED do not touch the image or the toggle, so an image hidden earlier
            // stays hidden. The text returns to the model's content with regular styling.
            CommentState.NORMAL    -> {
                findViewById<LinearLayout>(R.id.btnMore).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvState).visibility = View.GONE
                findViewById<TextView>(R.id.tvCommentText).text = commentModel!!.content
                findViewById<TextView>(R.id.tvCommentText).setTextColor(ContextCompat.getColor(context, R.color.base_text))
                TextViewCompat.setTextAppearance(findViewById<TextView>(R.id.tvCommentText), R.style.TextStyleRegular)
                findViewById<ConstraintLayout>(R.id.clLike).visibility = View.VISIBLE
            }

            // Same as NORMAL, except that the state label becomes visible with the modified text.
            CommentState.MODIFIED  -> {
                findViewById<LinearLayout>(R.id.btnMore).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvState).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvState).text = context.getString(R.string.forum_comment_modified)
                findViewById<TextView>(R.id.tvCommentText).text = commentModel!!.content
                findViewById<TextView>(R.id.tvCommentText).setTextColor(ContextCompat.getColor(context, R.color.base_text))
                TextViewCompat.setTextAppearance(findViewById<TextView>(R.id.tvCommentText), R.style.TextStyleRegular)
                findViewById<ConstraintLayout>(R.id.clLike).visibility = View.VISIBLE
            }

            else                   -> {}
        }
    }
}
