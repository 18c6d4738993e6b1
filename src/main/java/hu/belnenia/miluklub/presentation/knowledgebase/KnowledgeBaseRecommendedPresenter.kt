/*
 * Drives the recommended knowledge base screen. It picks a header from the login and profile
 * state, requests article pages from the article interactor on a background executor, and renders
 * the results that arrive as EventGetArticlesSuccess on the main thread. Two flags gate paging:
 * isMessageLoadLocked blocks a new request while one is pending, and isReachedEndOfResults stops
 * requests once the end of the results is seen. The article list and the current page number are
 * kept in the interactor, not here, so they persist while the screen is left and reopened.
 */
package hu.belnenia.miluklub.presentation.knowledgebase

import android.view.View
import hu.belnenia.miluklub.events.EventGetArticlesSuccess
import hu.belnenia.miluklub.interactor.article.IArticleInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivity
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.ViewType
import org.koin.core.inject

class KnowledgeBaseRecommendedPresenter: BasePresenter(), IKnowledgeBaseRecommendedPresenter {

    private val profileInteractor: IProfileInteractor by inject()
    private val articleInteractor: IArticleInteractor by inject()
    override var isReachedEndOfResults: Boolean = false
    override var viewType: ViewType? = articleInteractor.viewType
    /**
     * The lock starts set, so loadArticles does nothing until resetPaging clears it.
     */
    override var isMessageLoadLocked: Boolean = true

    override fun configureScreen() {
        super.configureScreen()

        screen?.hideLoader()
        // Read again here because the interactor's view type may have changed since this presenter
        // was built.
        viewType = articleInteractor.viewType
        setHeaderByProfileStatus()
        (screen as? IKnowledgeBaseRecommendedActivity)?.setupPaging()
        // Coming back to this screen keeps the already loaded articles
        if (lifecycleObserver.lastOpenedActivity is KnowledgeBaseRecommendedActivity)
            (screen as? IKnowledgeBaseRecommendedActivity)?.refreshArticleData()
        else
            reloadDataForScreen()
    }

    private fun reloadDataForScreen() {
        resetPaging()
        emptyArticlesList()
        (screen as? IKnowledgeBaseRecommendedActivity)?.removeViewsAndEmptyRecyclerView()
        // resetPaging has just cleared both flags, so this request always passes the guard in
        // loadArticles.
        loadArticles(false)
    }

    private fun setHeaderByProfileStatus() {
        when {
            !profileInteractor.isLoggedIn() ->
                (screen as? IKnowledgeBaseRecommendedActivity)?.setHeaderUnathorized()
            // A logged-in user gets one of two headers, both showing the profile's given name,
            // depending on whether the profile is complete.
            !profileInteractor.isProfileComplete() ->
                (screen as? IKnowledgeBaseRecommendedActivity)?.setHeaderAuthorizedNotComplete(profileInteractor.profile?.givenName!!)
            else ->
                (screen as? IKnowledgeBaseRecommendedActivity)?.setHeaderAuthorizedSimple(profileInteractor.profile?.givenName!!)
        }
    }

    override fun resetPaging() {
        articleInteractor.currentArticlePage = 1
        this.isMessageLoadLocked = false
        this.isReachedEndOfResults = false
    }

    override fun emptyArticlesList() {
        articleInteractor.articles.clear()
    }

    override fun loadArticles(showLoader: Boolean) {
        // Skips the request while one is pending or after the last page.
        if (!this.isMessageLoadLocked && !this.isReachedEndOfResults) {
            (screen as? IKnowledgeBaseRecommendedActivity)?.showPagingLoader()
            executor.execute {
                articleInteractor.getRelevantArticlesWithPaging(10, showLoader)
            }
            // Set on the calling thread right after queuing, so repeated scroll triggers cannot
            // queue a second request before the first one returns.
            this.isMessageLoadLocked = true
        }
    }

    override fun onAlreadyAMemberButtonClicked() {
        this.screen?.navigate(LoginActivity::class.java)
    }

    override fun onWantToBeAMemberButtonClicked() {
        this.screen?.navigate(RegistrationActivity::class.java)
    }

    fun onEventMainThread(event: EventGetArticlesSuccess) {
        val articles: ArrayList<ArticleModel> = event.articles;
        val contentCount: Int = event.contentCount
        val viewType: ViewType? = event.viewType
        // The end is detected by comparing the count of articles held in the interactor with the
        // total contentCount reported in the event.
        if(articleInteractor.articles.count() == contentCount){
            isReachedEndOfResults = true
        }

        if (articles.isEmpty()) {
            handleEmptyArticlesResult()
        }
        else {
            articleInteractor.viewType = viewType
            (screen as? IKnowledgeBaseRecommendedActivity)?.setupPaging()
            (screen as? IKnowledgeBaseRecommendedActivity)?.setNoDataTextVisibility(View.GONE)
            // RELEVANT passes only the page from this event, while POPULAR passes the interactor's
            // whole accumulated list.
            when (viewType) {
                ViewType.RELEVANT ->
                    (screen as? IKnowledgeBaseRecommendedActivity)?.handleRelevantArticlesResult(articles)
                ViewType.POPULAR ->
                    (screen as? IKnowledgeBaseRecommendedActivity)?.handlePopularArticlesResult(articleInteractor.articles)
                else -> Unit
            }
            // Unlocked only for a non-empty page; an empty page leaves the lock set.
            this.isMessageLoadLocked = false
        }
    }

    private fun handleEmptyArticlesResult() {
        this.isReachedEndOfResults = true

        this.isMessageLoadLocked = true
        (screen as? IKnowledgeBaseRecommendedActivity)?.setNoDataTextVisibility(View.VISIBLE)
        (screen as? IKnowledgeBaseRecommendedActivity)?.hidePagingLoader()
    }

    override fun getActualViewType(): ViewType? {
        return this.articleInteractor.viewType
    }

    override fun detachScreen() {
        // Cleared so that a screen attached later, which may keep the loaded articles without
        // calling resetPaging, can still request further pages.
        this.isMessageLoadLocked = false
        super.detachScreen()
    }
}
