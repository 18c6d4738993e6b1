/*
 * Presenter contract for the conversation detail screen. It loads comments in pages in a chosen
 * direction and sends, edits, likes, reports and deletes them. It also uploads and deletes
 * temporary images and adds the conversation to favourites. Paging flags and a reload flag are
 * mutable properties shared with callers.
 */
package hu.belnenia.miluklub.presentation.forum

import android.widget.ImageView
import hu.belnenia.miluklub.enums.DirectionEnum
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.stub.CommentModel
import okhttp3.MultipartBody

interface IForumConversationDetailsPresenter : IBasePresenter {

    //PROPERTIES
    var isLoadingLocked: Boolean
    var isReachedEndOfResults: Boolean
    var currentLoadingDirection: DirectionEnum
    var isNeedToReloadComments: Boolean

    //FUNCTIONS
    fun loadComments(id: Long?, parentId: Long?, showLoader: Boolean, direction: DirectionEnum)
    fun addFavouriteConversation(id: Long?)
    fun getConversationById(id: Long)
    fun resetPaging()
    fun uploadTemporaryImage(imagePreview: MultipartBody.Part)
    fun deleteTemporaryImage(url: String)
    fun startEditCommentFlow(commentView: CommentView?)
    fun readComment(conversationId: Long, commentId: Long, showLoader: Boolean)
    /**
     * Takes a non-null id and returns the comment directly or null, whereas the comments
     * presenter's getCommentById accepts null ids and returns nothing.
     */
    fun getCommentById(id: Long): CommentModel?
    fun loadLastComments(id: Long?, parentId: Long?, showLoader: Boolean)
    fun resetSavedCommentContentCount()
    /**
     * Takes a non-null conversation id, whereas sendCommentWithParent in the comments presenter
     * accepts null.
     */
    fun sendComment(conversationId: Long, commentModel: CommentModel)
    fun getImageForImageView(imageUrl: String, imageView: ImageView, placeHolderResId: Int, width: Int, showLoader: Boolean)
    fun handleCommentEdited(commentModel: CommentModel)
    fun reloadComments()
    fun likeComment(conversationId: Long?, commentView: CommentView?)
    fun reportComment(conversationId: Long?, commentView: CommentView?)
    fun emptyCommentsList()
    fun deleteComment(conversationId: Long?, commentView: CommentView?)
}
