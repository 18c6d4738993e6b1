/*
 * Requests the sub-categories of a forum category on the inherited executor and shows them when
 * the matching success event arrives on the main thread.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.events.EventGetConversationSubCategoriesSuccess
import hu.belnenia.miluklub.interactor.forum.IForumInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import org.koin.core.inject

class ForumSubConversationCategoryPresenter : BasePresenter(), IForumSubConversationCategoryPresenter {

    private val forumInteractor by inject<IForumInteractor>()

    override fun getCategoriesWithParentCategoryId(parentId: Long) {
        // Nothing comes back from this call; the screen is updated only from the success event
        // below.
        executor.execute {
            forumInteractor.getConversationCategoriesByParentCategoryId(parentId, true)
        }
    }

    /**
     * If the attached screen is not a sub-category screen, the result is dropped.
     */
    fun onEventMainThread(event: EventGetConversationSubCategoriesSuccess) {
        (screen as? IForumSubConversationCategoryActivity)?.loadSubCategories(event.subCategories)
    }
}
