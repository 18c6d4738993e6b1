/*
 * Declares the four actions a comment context menu can trigger; each gets the target CommentView,
 * which may be null.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView

interface ICommentContextMenu : IBaseScreen {
    fun reportComment(commentView: CommentView?)
    fun editComment(commentView: CommentView?)
    fun deleteComment(commentView: CommentView?)
    fun likeComment(commentView: CommentView?)
}
