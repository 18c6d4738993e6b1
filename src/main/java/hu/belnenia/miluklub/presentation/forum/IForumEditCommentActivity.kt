/*
 * Screen contract for editing a comment: receives the updated comment, and shows or clears an
 * uploaded temporary image by its URL.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.CommentModel

interface IForumEditCommentActivity : IBaseScreen {
    fun handleEditCommentResult(commentModel: CommentModel)
    fun handleTemporaryImageUploaded(url: String)
    fun removeTemporaryImageAndCloseSection()
}
