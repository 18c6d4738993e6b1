/*
 * Screen contract that switches between logged-in and logged-out states and shows top favourite,
 * commented, and relevant or popular conversations.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ConversationModel

interface IForumRelatedActivity : IBaseScreen {
    fun handleNotLoggedInState()
    fun handleLoggedInState()
    fun updateTopFavouriteConversations(conversations: ArrayList<ConversationModel>)
    fun updateTopCommentedConversations(conversations: ArrayList<ConversationModel>)
    /**
     * isRelevant says which of the two lists the conversations fill.
     */
    fun updateTopRelevantOrPopularConversations(conversations: ArrayList<ConversationModel>, isRelevant: Boolean)
}
