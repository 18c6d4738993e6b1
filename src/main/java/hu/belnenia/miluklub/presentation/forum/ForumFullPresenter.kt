/*
 * Drives the full forum screen: it shows or hides the profile icon by login state, loads
 * categories on a background executor and relays two events on the main thread back to the screen.
 * Each call goes through an as? cast, so a screen that is not an IForumFullActivity is skipped
 * silently.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.events.EventConversationCategoryListAdapterBoundSuccessful
import hu.belnenia.miluklub.events.EventGetConversationCategoriesSuccess
import hu.belnenia.miluklub.interactor.forum.IForumInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import org.koin.core.inject

class ForumFullPresenter : BasePresenter(), IForumFullPresenter {

    private val forumInteractor: IForumInteractor by inject()
    private val profileInteractor: IProfileInteractor by inject()


    override fun configureScreen() {
        super.configureScreen()

        if (profileInteractor.isLoggedIn()) {
            (screen as? IForumFullActivity)?.showProfileIcon()
        } else {
            (screen as? IForumFullActivity)?.hideProfileIcon()
        }
    }

    override fun getCategories(depth: Int) {
        executor.execute {
            // Nothing is returned here, and the result reaches the screen only through
            // EventGetConversationCategoriesSuccess below.
            forumInteractor.getConversationCategories(depth, true)
        }
    }

    fun onEventMainThread(event: EventGetConversationCategoriesSuccess) {
        (screen as? IForumFullActivity)?.loadCategoriesToAdapter(event.categories)
    }

    /**
     * This relays the adapter-bound signal, which makes the screen apply its pending or default
     * expansion.
     */
    fun onEventMainThread(event: EventConversationCategoryListAdapterBoundSuccessful) {
        (screen as? IForumFullActivity)?.handleAdapterCategoriesExpandedState()
    }
}
