/*
 * Presenter contract for the comment editor. It uploads and deletes temporary images and loads an
 * existing comment image into an ImageView with a Glide listener. It also sends the update and
 * keeps a locally stored copy in step.
 */
package hu.belnenia.miluklub.presentation.forum

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestListener
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.util.ImageHelper
import okhttp3.MultipartBody

interface IForumEditCommentPresenter : IBasePresenter {
    fun uploadTemporaryImage(imagePreview: MultipartBody.Part)
    fun deleteTemporaryImage(url: String)
    fun loadCommentImage(imageUrl: String, imageView: ImageView, placeHolderResId: Int, width: Int, imageLoadingCallback: RequestListener<Drawable> = ImageHelper.defaultImageLoadingCallback)
    /**
     * The commentId may be null although conversationId may not.
     */
    fun updateComment(conversationId: Long, commentId: Long?, commentModel: CommentModel, showLoader: Boolean)
    fun updateLocallyStoredComment(commentModel: CommentModel)
    fun getCommentById(commentId: Long?): CommentModel?
}
