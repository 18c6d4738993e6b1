/*
 * Lists the article details actions the screen forwards to its presenter. These cover loading the
 * article by URL with its conversation and comments, the comment actions, mark-as-read, and
 * navigation to categories.
 */
package hu.belnenia.miluklub.presentation.articledetails

import android.widget.ImageView
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.stub.CommentModel

interface IArticleDetailsPresenter : IBasePresenter {
    fun getImageForImageView(imageUrl: String, imageView: ImageView, placeHolderResId: Int, width: Int, showLoader: Boolean)
    fun getArticleByUrl(url: String)
    fun onSubCategoryClicked(categoryId: Long?, categoryName: String?, publishedArticleCount: Int)
    fun getConversationById(id: Long)
    fun loadComments(id: Long?, parentId: Long?, showLoader: Boolean)
    /**
     * Each comment action takes a nullable conversation id and the nullable CommentView, so the
     * presenter works with the row view itself rather than only a comment id.
     */
    fun likeComment(conversationId: Long?, commentView: CommentView?)
    fun reportComment(conversationId: Long?, commentView: CommentView?)
    fun handleCommentEdited(commentModel: CommentModel)
    fun startEditCommentFlow(commentView: CommentView?)
    fun getCommentById(id: Long): CommentModel?
    fun deleteComment(conversationId: Long?, commentView: CommentView?)
    fun markAsReadPressed(id: Long?, showLoader: Boolean)
    fun onRouteClicked(categoryId: Long?, categoryName: String?, depth: Int)
    fun markArticleAsOpened(id:Long)
}
