/*
 * Presenter for editing a forum comment: it reads and replaces entries in the interactor's shared
 * comment list, runs the edit and the temporary image upload and delete on the executor, and
 * passes each success event back to the screen. The async calls return at once, and their results
 * arrive later through the onEventMainThread handlers.
 */
package hu.belnenia.miluklub.presentation.forum

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestListener
import hu.belnenia.miluklub.events.EventCommentEditSuccess
import hu.belnenia.miluklub.events.EventTemporaryImageDeleteSuccess
import hu.belnenia.miluklub.events.EventTemporaryImageUploadSuccess
import hu.belnenia.miluklub.interactor.forum.IForumInteractor
import hu.belnenia.miluklub.interactor.image.IImageInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.util.ImageHelper
import okhttp3.MultipartBody
import org.koin.core.inject

class ForumEditCommentPresenter : BasePresenter(), IForumEditCommentPresenter {

    /**
     * Both interactors are resolved lazily through Koin on first use.
     */
    private val forumInteractor: IForumInteractor by inject()
    private val imageInteractor: IImageInteractor by inject()

    /**
     * Returns null when no comment in the interactor's list has a matching id.
     */
    override fun getCommentById(commentId: Long?): CommentModel? =
            forumInteractor.comments.firstOrNull { it.id == commentId }

    override fun updateComment(conversationId: Long, commentId: Long?, commentModel: CommentModel, showLoader: Boolean) {
        // Runs off the calling thread; the edited comment comes back through
        // EventCommentEditSuccess.
        executor.execute { forumInteractor.editComment(conversationId, commentId, commentModel, showLoader) }
    }

    override fun loadCommentImage(imageUrl: String, imageView: ImageView, placeHolderResId: Int, width: Int, imageLoadingCallback: RequestListener<Drawable>) {
        ImageHelper.loadImageUsingCacheInto(context, imageUrl, imageView, placeHolderResId, width, imageLoadingCallback)
    }

    override fun uploadTemporaryImage(imagePreview: MultipartBody.Part) {
        // The uploaded image's URL comes back through EventTemporaryImageUploadSuccess.
        executor.execute { forumInteractor.uploadTemporaryImage(imagePreview) }
    }

    override fun deleteTemporaryImage(url: String) {
        executor.execute { imageInteractor.deleteTemporaryImage(url) }
    }

    override fun updateLocallyStoredComment(commentModel: CommentModel) {
        val comments = forumInteractor.comments
        // The comment must already be in the list, since a missing id makes indexOfFirst give -1.
        comments[comments.indexOfFirst { commentModel.id == it.id }] = commentModel
    }

    /**
     * Does nothing unless the current screen implements IForumEditCommentActivity.
     */
    fun onEventMainThread(event: EventCommentEditSuccess) {
        (screen as? IForumEditCommentActivity)?.handleEditCommentResult(event.commentModel)
    }

    fun onEventMainThread(event: EventTemporaryImageUploadSuccess) {
        (screen as? IForumEditCommentActivity)?.handleTemporaryImageUploaded(event.imageUrl)
    }

    fun onEventMainThread(event: EventTemporaryImageDeleteSuccess) {
        (screen as? IForumEditCommentActivity)?.removeTemporaryImageAndCloseSection()
    }

}
