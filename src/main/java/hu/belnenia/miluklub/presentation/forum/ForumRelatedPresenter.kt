/*
 * Drives ForumRelatedActivity. On configure it sets the header state from the login status and,
 * unless the last opened activity is a ForumRelatedActivity, starts loading on the executor. The
 * interactor's results come back as events whose onEventMainThread handlers each forward one list
 * to the matching update method of the screen. Logged-in users load three lists, and logged-out
 * users load only the recommended-or-popular one.
 */
package hu.belnenia.miluklub.presentation.forum

import android.widget.ImageView

import hu.belnenia.miluklub.events.EventGetCommentedConversationsSuccess
import hu.belnenia.miluklub.events.EventGetConversationsSuccess
import hu.belnenia.miluklub.events.EventGetFavouriteConversationsSuccess
import hu.belnenia.miluklub.interactor.forum.IForumInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.ViewType
import hu.belnenia.miluklub.util.ImageHelper

import org.koin.core.inject

class ForumRelatedPresenter : BasePresenter(), IForumRelatedPresenter {

    private val forumInteractor by inject<IForumInteractor>()

    override fun configureScreen() {
        super.configureScreen()

        if (isLoggedIn()) {
            (getScreen() as? IForumRelatedActivity)?.handleLoggedInState()
        } else {
            (getScreen() as? IForumRelatedActivity)?.handleNotLoggedInState()
        }

        // Load data unless this screen was the last opened activity.
        if (lifecycleObserver.lastOpenedActivity !is ForumRelatedActivity) {
            // When the last opened activity is already a ForumRelatedActivity, the load is skipped
            // and the blocks keep their current content.
            loadDataForScreen()
        }
    }

    override fun loadDataForScreen() {
        (getScreen() as? IForumRelatedActivity)?.showLoader()
        if (isLoggedIn()) {
            // The three requests run one after another in a single background task. Their results
            // arrive separately through the handlers below, in whatever order the events are
            // posted.
            executor.execute {
                forumInteractor.getTopRelevantOrPopularConversations(false)
                forumInteractor.getTopFavouriteConversations(false)
                forumInteractor.getTopCommentedConversations(false)
            }
        } else {
            executor.execute {
                forumInteractor.getTopRelevantOrPopularConversations(false)
            }
        }
    }

    override fun getImageForImageView(
        imageUrl: String, imageView: ImageView,
        placeHolderResId: Int, width: Int, showLoader: Boolean
    ) {
        // Delegates to ImageHelper with the presenter's context. The width is the target width
        // worked out by the activity.
        ImageHelper.loadImageUsingCacheInto(context, imageUrl, imageView, placeHolderResId, width)
    }

    /**
     * The flag is true only for ViewType.RELEVANT. POPULAR or any other view type gives false, so
     * the screen shows the popular variant.
     */
    fun onEventMainThread(event: EventGetConversationsSuccess) {
        (getScreen() as? IForumRelatedActivity)?.updateTopRelevantOrPopularConversations(
            event.conversations,
            event.viewType != ViewType.POPULAR && event.viewType == ViewType.RELEVANT
        )
    }

    fun onEventMainThread(event: EventGetFavouriteConversationsSuccess) {
        (getScreen() as? IForumRelatedActivity)?.updateTopFavouriteConversations(event.favouriteConversations)
    }

    fun onEventMainThread(event: EventGetCommentedConversationsSuccess) {
        (getScreen() as? IForumRelatedActivity)?.updateTopCommentedConversations(event.commentedConversations)
    }

}
