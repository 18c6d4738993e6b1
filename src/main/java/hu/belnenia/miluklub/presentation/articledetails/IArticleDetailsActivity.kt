/*
 * Declares what the article details presenter can ask its screen to do: show comments, log
 * analytics for comment and like actions, handle a related conversation, and manage the
 * mark-as-read button together with the article's read state.
 */
package hu.belnenia.miluklub.presentation.articledetails

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.ConversationModel

interface IArticleDetailsActivity : IBaseScreen {
    fun loadComments(comments: ArrayList<CommentModel>?)
    var articleUrl: String?
    fun logAnalyticsCommentDeleted()
    fun logAnalyticsLikeSent()
    fun logAnalyticsCommentReported()
    fun logAnalyticsCommentEdited()
    fun handleRelatedConversation(conversation: ConversationModel?)
    fun setupMarkAsReadButton()
    fun setArticleModelReadState(isRead: Boolean)
    fun setArticleModel(am: ArticleModel)
    fun refreshMarkedAsReadButtonText()
    fun hideMainContent()
}
