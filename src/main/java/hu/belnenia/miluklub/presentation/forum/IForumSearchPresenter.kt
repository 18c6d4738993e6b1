/*
 * Presenter contract for paged conversation lists from six sources: relevant, popular, favourite,
 * commented, by category and by search string. Each load takes a page size and a loader switch.
 * The two mutable flags hold paging state shared with callers, and resetPaging starts over.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IForumSearchPresenter : IBasePresenter {

    var isMessageLoadLocked: Boolean
    var isReachedEndOfResults: Boolean

    fun loadRelevantConversationsWithPaging(showLoader: Boolean, size: Int)
    fun loadPopularConversationsWithPaging(showLoader: Boolean, size: Int)
    fun loadFavouriteConversationsWithPaging(showLoader: Boolean, size: Int)
    fun loadCommentedConversationsWithPaging(showLoader: Boolean, size: Int)
    fun loadConversationsByCategoryIdWithPaging(categoryId: Long?, showLoader: Boolean, size: Int)
    /**
     * The search string may be null.
     */
    fun loadConversationsBySearchStringWithPaging(searchString: String?, showLoader: Boolean, size: Int)
    fun resetPaging()
    fun emptyConversationsList()
}
