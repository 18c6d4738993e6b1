/*
 * Screen contract for one forum conversation's detail view, built on the comment context menu. It
 * adds comment listing, a paging loader, temporary image handling, comment bar setup, favourites
 * and analytics hooks. It works from a conversation id rather than a main comment.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.ConversationModel

interface IForumConversationDetailsActivity : ICommentContextMenu {
    var conversationId: Long?

    fun handleComments(comments: ArrayList<CommentModel>)
    fun emptyCommentsRecyclerView()
    /**
     * The conversation may arrive as null, so implementations must handle its absence.
     */
    fun handleConversationReceived(conversation: ConversationModel?)
    fun handleNoCommentsVisibility(visibility: Int)
    fun setupPaging()
    fun showPagingLoader()
    fun hidePagingLoader()
    fun handleLastComments(comments: ArrayList<CommentModel>, contentCount: Int)
    fun handleTemporaryImageUploaded(url: String)
    fun removeTemporaryImageAndCloseSection()
    fun setupForumCommentBar()
    fun resetBottomCommentBar()
    fun setRecyclerViewNestedScrollingTrue()
    /**
     * Called once the conversation has been added to favourites.
     */
    fun conversationAddedToFavourites()

    //ANALYTICS
    fun logAnalyticsSendComment(commentModel: CommentModel)
    fun logAnalyticsLikeSent()
    fun logAnalyticsCommentEdited()
    fun logAnalyticsCommentReported()
    fun logAnalyticsCommentDeleted()
    fun logAnalyticsAddedToFavourites()
}
