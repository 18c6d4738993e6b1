/*
 * Drives the full knowledge-base screen: it shows or hides the profile icon by login state,
 * fetches article categories on executor, and relays category results and the adapter-bound signal
 * back to the screen. Each screen call is skipped when screen is not an
 * IKnowledgeBaseFullActivity.
 */
package hu.belnenia.miluklub.presentation.knowledgebase

import hu.belnenia.miluklub.events.EventGetArticleCategoriesSuccess
import hu.belnenia.miluklub.events.EventKnowledgeListAdapterBoundSuccessful
import hu.belnenia.miluklub.interactor.article.IArticleInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import org.koin.core.inject

class KnowledgeBaseFullPresenter : BasePresenter(), IKnowledgeBaseFullPresenter {

    private val profileInteractor: IProfileInteractor by inject()
    private val articleInteractor: IArticleInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()
        if (profileInteractor.isLoggedIn())
            (screen as? IKnowledgeBaseFullActivity)?.showProfileIcon()
        else
            (screen as? IKnowledgeBaseFullActivity)?.hideProfileIcon()
    }

    override fun getCategories(depth: Int) {
        // Returns nothing. Categories reach the screen only through the
        // EventGetArticleCategoriesSuccess handler below.
        executor.execute { articleInteractor.getCategories(depth, true) }
    }

    fun onEventMainThread(event: EventGetArticleCategoriesSuccess) {
        (screen as? IKnowledgeBaseFullActivity)?.loadCategoriesToAdapter(event.categories)
    }

    /**
     * Expanded state is handled only after the adapter reports binding, not when categories are
     * loaded.
     */
    fun onEventMainThread(event: EventKnowledgeListAdapterBoundSuccessful) {
        (screen as? IKnowledgeBaseFullActivity)?.handleAdapterCategoriesExpandedState()
    }

}
