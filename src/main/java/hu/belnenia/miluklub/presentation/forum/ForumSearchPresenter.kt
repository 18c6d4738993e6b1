/*
 * Pages forum conversation lists for the search screen, from a search string, a category id or one
 * of the favourite, commented, relevant or popular lists. isMessageLoadLocked starts true, so no
 * load call does anything until resetPaging() clears it. Each load call hands the fetch to the
 * interactor on the executor and locks again. The success events handled on the main thread unlock
 * paging and set isReachedEndOfResults by comparing the interactor's shared conversations list
 * with the server's content count.
 */
package hu.belnenia.miluklub.presentation.forum

import android.view.View
import hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen
import hu.belnenia.miluklub.enums.ConversationType
import hu.belnenia.miluklub.events.EventGetCommentedConversationsSuccess
import hu.belnenia.miluklub.events.EventGetConversationsSuccess
import hu.belnenia.miluklub.events.EventGetFavouriteConversationsSuccess
import hu.belnenia.miluklub.interactor.forum.IForumInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.ConversationModel
import org.koin.core.inject

class ForumSearchPresenter: BasePresenter(), IForumSearchPresenter {

    /**
     * The interactor keeps the shared conversations list and the page counter, and this presenter
     * reads and resets both.
     */
    private val forumInteractor: IForumInteractor by inject()
    /**
     * Guards against overlapping page requests: it is true from submission until a success event
     * is handled, or until resetPaging() or detachScreen() clears it.
     */
    override var isMessageLoadLocked: Boolean = true
    /**
     * Once true, every paging call is a no-op until resetPaging() clears it.
     */
    override var isReachedEndOfResults: Boolean = false

    override fun configureScreen() {
        super.configureScreen()
        (screen as? IForumSearchActivity)?.refreshConversationsData(forumInteractor.conversations)
    }

    override fun loadConversationsBySearchStringWithPaging(searchString: String?, showLoader: Boolean, size: Int) {
        // Both flags must allow it, so a scroll that fires again before the previous page's event
        // arrives asks for nothing.
        if (!isMessageLoadLocked && !isReachedEndOfResults) {
            (screen as? IForumSearchActivity)?.showPagingLoader()
            // Passes false to the interactor whatever showLoader is, while the paging loader above
            // is still shown.
            executor.execute { forumInteractor.getConversationsBySearchStringWithPaging(searchString, false, size) }
            // The lock is set after submitting, and only the success handlers below or
            // resetPaging() release it.
            isMessageLoadLocked = true
        }
    }

    override fun loadConversationsByCategoryIdWithPaging(
        categoryId: Long?,
        showLoader: Boolean,
        size: Int
    ) {
        if (!isMessageLoadLocked && !isReachedEndOfResults) {
            (screen as? IForumSearchActivity)?.showPagingLoader()
            executor.execute { forumInteractor.getConversationsByCategoryIdWithPaging(categoryId, false, size) }
            isMessageLoadLocked = true
        }
    }

    override fun loadFavouriteConversationsWithPaging(showLoader: Boolean, size: Int) {
        loadRelatedConversationsWithPaging(ConversationType.FAVOURITE, showLoader, size)
    }

    override fun loadCommentedConversationsWithPaging(showLoader: Boolean, size: Int) {
        loadRelatedConversationsWithPaging(ConversationType.COMMENTED, showLoader, size)
    }

    override fun loadRelevantConversationsWithPaging(showLoader: Boolean, size: Int) {
        loadRelatedConversationsWithPaging(ConversationType.RELEVANT, showLoader, size)
    }

    override fun loadPopularConversationsWithPaging(showLoader: Boolean, size: Int) {
        loadRelatedConversationsWithPaging(ConversationType.POPULAR, showLoader, size)
    }

    /**
     * Shared by the four list types, with the same lock and end checks as the search and category
     * loaders, and it passes showLoader through to the interactor.
     */
    private fun loadRelatedConversationsWithPaging(type: ConversationType, showLoader: Boolean, size: Int) {
        if (!isMessageLoadLocked && !isReachedEndOfResults) {
            (screen as? IForumSearchActivity)?.showPagingLoader()
            when(type) {
                ConversationType.FAVOURITE -> executor.execute { forumInteractor.getFavouriteConversationsWithPaging(showLoader, size)}
                ConversationType.COMMENTED -> executor.execute { forumInteractor.getCommentedConversationsWithPaging(showLoader, size) }
                ConversationType.RELEVANT -> executor.execute { forumInteractor.getRelevantConversationsWithPaging(showLoader, size) }
                ConversationType.POPULAR -> executor.execute { forumInteractor.getPopularConversationsWithPaging(showLoader, size) }
                else -> {}
            }
            isMessageLoadLocked = true
        }
    }

    /**
     * Must run before the first load of a new query, because the lock starts out true; it also
     * rewinds the interactor to page 1.
     */
    override fun resetPaging() {
        forumInteractor.currentConversationsPage = 1
        isMessageLoadLocked = false
        isReachedEndOfResults = false
    }

    override fun emptyConversationsList() {
        // Clears the list held by the interactor, which the size check in
        // handleConversationResults counts against, so it is usually paired with resetPaging().
        forumInteractor.conversations.clear()
    }

    fun onEventMainThread(event: EventGetConversationsSuccess) {
        // contentCount is force-unwrapped, so an event without a count throws here.
        handleConversationResults(event.conversations, event.contentCount!!)
    }

    fun onEventMainThread(event: EventGetFavouriteConversationsSuccess) {
        handleConversationResults(event.favouriteConversations, event.contentCount!!)
    }

    fun onEventMainThread(event: EventGetCommentedConversationsSuccess) {
        handleConversationResults(event.commentedConversations, event.contentCount!!)
    }

    private fun handleConversationResults(conversations: ArrayList<ConversationModel>, contentCount: Int) {
        // Example: with contentCount 45 and 45 conversations already held, the end is flagged and
        // later load calls do nothing, but this page is still shown.
        if (forumInteractor.conversations.size >= contentCount) {
            isReachedEndOfResults = true
        }

        // An empty page is treated as the end, whatever the count said.
        if (conversations.isEmpty()) {
            handleEmptyConversationsResult()
            return
        }

        (screen as? IForumSearchActivity)?.showConversationsSearchResult(conversations, contentCount)
        (screen as? IForumSearchActivity)?.setNoDataTextVisibility(View.GONE)
        // Unlocks only after the screen has been given the page, which allows the next scroll
        // load.
        isMessageLoadLocked = false
    }

    private fun handleEmptyConversationsResult() {
        isReachedEndOfResults = true
        isMessageLoadLocked = false
        (screen as? IForumSearchActivity)?.hidePagingLoader()
        (screen as? IForumSearchActivity)?.setNoDataTextVisibility(View.VISIBLE)
    }

    /**
     * Clears the lock before the base detach, so a request whose success event was never handled
     * does not block paging later.
     */
    override fun detachScreen() {
        isMessageLoadLocked = false
        super.detachScreen()
    }
}
