package hu.belnenia.miluklub.presentation.knowledgebase

import android.view.View

import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.miluklub.events.EventGetArticlesSuccess
import hu.belnenia.miluklub.events.EventGetArticlesWithSearchStringForAnalytics
import hu.belnenia.miluklub.interactor.article.IArticleInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.util.Globals

import org.koin.core.Koin
import org.koin.core.KoinComponent

class KnowledgeBaseSearchPresenter : BasePresenter(), IKnowledgeBaseSearchPresenter, KoinComponent {

    override var isReachedEndOfResults: Boolean = false
    /**
     * Starts locked, so no page request goes out until resetPaging unlocks it.
     */
    override var isMessageLoadLocked: Boolean = true

    private val koin: Koin = getKoin()
    private val scope = koin.rootScope

    /**
     * Resolved from the Koin root scope on first use, not when the presenter is built.
     */
    private val articleInteractor by lazy {
        scope.get<IArticleInteractor>(qualifier = null,
                                      parameters = null)
    }

    override fun configureScreen() {
        getScreen()?.hideLoader()
        super.configureScreen()
        (getScreen() as? IKnowledgeBaseSearchActivity)?.refreshArticleData()
    }

    override fun loadArticlesBySearchStringWithPaging(searchString: String?,
                                                      showLoader: Boolean,
                                                      size: Int) {
        // Do nothing when has already reached end of result or paging current load is in progress
        if (isMessageLoadLocked or isReachedEndOfResults) return

        // Show paging loader
        (getScreen() as? IKnowledgeBaseSearchActivity)?.showPagingLoader()

        // The lock is set on the calling thread right after queuing. Only the success event, a
        // reset or a detach clears it, so a second scroll trigger before the result arrives is
        // ignored.
        getExecutor().execute {
            articleInteractor.getArticlesBySearchStringWithPaging(searchString,
                                                                        false,
                                                                        size)
        }

        // Lock message load
        isMessageLoadLocked = true
    }

    override fun loadArticlesByCategoryIdWithPaging(categoryId: Long?,
                                                    showLoader: Boolean,
                                                    size: Int) {
        // Do nothing when has already reached end of result or paging current load is in progress
        if (isMessageLoadLocked or isReachedEndOfResults) return

        // Show paging loader
        (getScreen() as? IKnowledgeBaseSearchActivity)?.showPagingLoader()

        getExecutor().execute {
            articleInteractor.getArticlesByCategoryIdWithPaging(categoryId,
                                                                false,
                                                                size)
        }

        // Lock message load
        isMessageLoadLocked = true
    }

    override fun loadRelevantArticles(showLoader: Boolean,
                                      size: Int) {
        // Do nothing when has already reached end of result or paging current load is in progress
        if (isMessageLoadLocked or isReachedEndOfResults) return

        // Show paging loader
        (getScreen() as? IKnowledgeBaseSearchActivity)?.showPagingLoader()

        getExecutor().execute {
            articleInteractor.getRelevantArticlesWithPaging(size,
                                                            false)
        }

        // Lock message load
        isMessageLoadLocked = true
    }

    override fun loadRelevantArticlesByChildId(childId: Long,
                                               showLoader: Boolean,
                                               size: Int) {
        // Do nothing when has already reached end of result or paging current load is in progress
        if (isMessageLoadLocked or isReachedEndOfResults) return

        // Show paging loader
        (getScreen() as? IKnowledgeBaseSearchActivity)?.showPagingLoader()

        getExecutor().execute {
            articleInteractor.getRelevantArticlesByChildIdWithPaging(childId,
                                                                     false,
                                                                     size)
        }

        // Lock message load
        isMessageLoadLocked = true
    }

    /**
     * Back to page 1 with both flags cleared. Call this before a new search or category, or every
     * load request is ignored.
     */
    override fun resetPaging() {
        articleInteractor.currentArticlePage = 1
        isMessageLoadLocked = false
        isReachedEndOfResults = false
    }

    override fun emptyArticlesList() {
        articleInteractor.articles.clear()
    }

    /**
     * Results for a search string other than the one the screen now holds are dropped and paging
     * restarts, so a slow earlier response cannot mix into the new list.
     */
    fun onEventMainThread(successEvent: EventGetArticlesSuccess) {
        if (checkIfResultsAreForCorrectSearchString(successEvent.searchedString)) {
            val articles: ArrayList<ArticleModel> = successEvent.articles
            val totalHits: Int = successEvent.contentCount

            // Check if reached the end of result
            if (articleInteractor.articles.size == totalHits) {
                // The end is detected by comparing the interactor's accumulated list with the
                // total hit count, e.g. 20 stored of 20 hits. The page just received is still
                // shown below.
                isReachedEndOfResults = true
            }

            if (articles.isNotEmpty()) {
                // Show articles
                (getScreen() as? IKnowledgeBaseSearchActivity)?.showArticlesSearchResult(articles,
                                                                                         totalHits)

                // Hide no data text
                (getScreen() as? IKnowledgeBaseSearchActivity)?.setNoDataTextVisibility(View.GONE)

                // Unlock message load
                isMessageLoadLocked = false

            } else {

                // Reached the end of result, unlock the message load
                isReachedEndOfResults = true
                // An empty page also ends paging. The lock is still released, so the end flag, not
                // the lock, blocks further loads.
                isMessageLoadLocked = false

                // Hide paging loader
                (getScreen() as? IKnowledgeBaseSearchActivity)?.hidePagingLoader()

                // Show no data text
                (getScreen() as? IKnowledgeBaseSearchActivity)?.setNoDataTextVisibility(View.VISIBLE)
            }
        } else {
            // With no request in flight, the current string's results were already shown and are
            // wiped below, so they are asked for again.
            val isCurrentSearchFinished = !isMessageLoadLocked

            // Reset paging
            resetPaging()

            // Empty article list
            articleInteractor.articles.clear()

            // Empty adapter list
            (getScreen() as? IKnowledgeBaseSearchActivity)?.emptyArticlesList()

            if (isCurrentSearchFinished) {
                loadArticlesBySearchStringWithPaging((getScreen() as? IKnowledgeBaseSearchActivity)?.getStringToSearchBy(), false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
            }
        }
    }

    /**
     * A null searched string is always treated as matching.
     */
    private fun checkIfResultsAreForCorrectSearchString(searchedString: String?): Boolean {
        if (searchedString != null){
            if (searchedString != (getScreen() as? IKnowledgeBaseSearchActivity)?.getStringToSearchBy()){
                return false
            }
        }
        return true
    }

    override fun detachScreen() {
        // Unlocks on detach so a response missed while detached does not leave paging locked.
        isMessageLoadLocked = false
        super.detachScreen()
    }

    fun onEventMainThread(successEvent: EventGetArticlesWithSearchStringForAnalytics) {
        val eventName = "article_search"
        // Each search is logged under a fixed category, with the search string as label.
        firebaseAnalytics.logEvent(eventName) {
            param("category", "Knowledgebase")
            param("label", successEvent.searchString)
        }
    }

}
