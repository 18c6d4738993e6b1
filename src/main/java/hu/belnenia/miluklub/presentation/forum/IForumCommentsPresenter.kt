/*
 * Presenter contract for the comment thread screen. It loads the main comment and its replies with
 * paged, direction-aware requests. It sends, edits, likes, reports and deletes comments, and
 * uploads and deletes temporary images. Paging is coordinated through three mutable properties
 * that both sides can read and change between loads.
 */
package hu.belnenia.miluklub.presentation.forum

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestListener
import hu.belnenia.miluklub.enums.DirectionEnum
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.util.ImageHelper
import okhttp3.MultipartBody

interface IForumCommentsPresenter : IBasePresenter {

    /**
     * Paging state is exposed as mutable properties rather than kept private, so callers can lock
     * loading, mark the end of results and set the direction before a load.
     */
    var isLoadingLocked: Boolean
    var isReachedEndOfResults: Boolean
    var currentLoadingDirection: DirectionEnum

    fun loadDataForScreen()
    fun readComment(conversationId: Long, commentId: Long, showLoader: Boolean)
    fun resetPaging()
    fun sendCommentWithParent(conversationId: Long?, commentModel: CommentModel)
    fun getConversation(conversationId: Long?)
    fun likeMainComment(conversationId: Long?, commentId: Long?)
    /**
     * The Glide listener defaults to ImageHelper.defaultImageLoadingCallback, so callers pass one
     * only when they need custom load handling.
     */
    fun getImageForImageView(imageUrl: String, imageView: ImageView, placeHolderResId: Int, width: Int, showLoader: Boolean, imageLoadingCallback: RequestListener<Drawable> = ImageHelper.defaultImageLoadingCallback)
    /**
     * The direction argument decides which way the next page is loaded.
     */
    fun loadMoreComments(id: Long?, parentId: Long?, showLoader: Boolean, direction: DirectionEnum)
    fun uploadTemporaryImage(imagePreview: MultipartBody.Part)
    fun deleteTemporaryImage(url: String)
    fun getCommentById(conversationId: Long?, commentId: Long?)
    fun startEditCommentFlow(commentView: CommentView?)
    fun loadLastComments(id: Long?, parentId: Long?, showLoader: Boolean)
    /**
     * Answers synchronously with a nullable comment, unlike getCommentById, which returns nothing
     * and reports its result elsewhere.
     */
    fun getLocallyStoredCommentById(commentId: Long?): CommentModel?
    fun likeComment(conversationId: Long?, comment: CommentView?)
    fun reportComment(conversationId: Long?, commentView: CommentView?)
    fun resetSavedCommentContentCount()
    fun deleteComment(conversationId: Long?, commentView: CommentView?)
    fun emptyCommentsList()
    fun handleCommentEdited(commentModel: CommentModel)
}
