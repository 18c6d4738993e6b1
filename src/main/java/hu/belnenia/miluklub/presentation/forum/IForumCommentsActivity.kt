/*
 * Screen contract for the replies under one main comment, built on the comment context menu. The
 * presenter drives it: it fills the list from the main comment, from later pages and from the last
 * comments, shows uploaded temporary images, and reports finished actions for analytics.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.ConversationModel

interface IForumCommentsActivity : ICommentContextMenu {
    /**
     * The main comment, its view and both ids are mutable, so the presenter can read and set them
     * between requests.
     */
    var mainComment: CommentModel?
    var mainCommentView: CommentView?
    var conversationId: Long?
    var mainCommentId: Long?

    fun emptyCommentsRecyclerView()
    fun onMainCommentReceived(mainComment: CommentModel)
    fun handleConversationClosed(conversationModel: ConversationModel)
    fun showCommentsForMainComment(comments: ArrayList<CommentModel>)
    fun loadLastComments()
    /**
     * The comments come with a content count alongside the list.
     */
    fun handleLastComments(comments: ArrayList<CommentModel>, contentCount: Int)
    fun handleTemporaryImageUploaded(imageUrl: String)
    fun removeTemporaryImageAndCloseSection()
    fun setupForumCommentBar()
    fun resetBottomCommentBar()
    fun handleNoCommentsTextVisibility(visibility: Int)
    fun showPagingLoader()
    /**
     * Shows or hides the loader during a paged load.
     */
    fun hidePagingLoader()

    //ANALYTICS
    fun logAnalyticsSendComment(commentModel: CommentModel)
    fun logAnalyticsLikeSent()
    fun logAnalyticsCommentEdited()
    fun logAnalyticsCommentReported()
    fun logAnalyticsCommentDeleted()
}
