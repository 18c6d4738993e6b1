/*
 * Screen contract for conversation lists: shows a page of results with a content count, replaces
 * the data, and toggles the no-data text and the paging loader.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ConversationModel

interface IForumSearchActivity : IBaseScreen {
    fun showConversationsSearchResult(conversations : ArrayList<ConversationModel>, contentCount: Int)
    fun setNoDataTextVisibility(visible: Int)
    fun refreshConversationsData(conversations: ArrayList<ConversationModel>)
    fun showPagingLoader()
    fun hidePagingLoader()
}
