/*
 * Presenter for the article details screen that turns user actions into interactor calls run on a
 * background executor, and updates the screen from main-thread event handlers once results arrive.
 * The screen is reached by casting to IArticleDetailsActivity, so each update is skipped when that
 * cast fails. Like and delete store the tapped CommentView in a field before the async call, so
 * the later success event can update that same view. Editing depends on call order:
 * startEditCommentFlow stores the view and handleCommentEdited consumes it. Both interactors'
 * shared lists, articles and comments, are read and changed here.
 */
package hu.belnenia.miluklub.presentation.articledetails

import android.widget.ImageView

import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.events.EventArticleClicked
import hu.belnenia.miluklub.events.EventArticleMarkedAsReadStateChangedSuccess
import hu.belnenia.miluklub.events.EventCommentDeleteSuccess
import hu.belnenia.miluklub.events.EventCommentReportSuccess
import hu.belnenia.miluklub.events.EventGetArticleByUrlSuccess
import hu.belnenia.miluklub.events.EventGetCommentsSuccessful
import hu.belnenia.miluklub.events.EventGetConversationByIdSuccess
import hu.belnenia.miluklub.events.EventLikeSentDetails
import hu.belnenia.miluklub.interactor.article.IArticleInteractor
import hu.belnenia.miluklub.interactor.forum.IForumInteractor
import hu.belnenia.miluklub.presentation.articlesubcategories.ArticleSubCategoriesActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.presentation.forum.ForumEditCommentActivity
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseFullActivity
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseSearchActivity
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.CommentState
import hu.belnenia.miluklub.util.CryptoHelper
import hu.belnenia.miluklub.util.ImageHelper

import org.koin.core.inject

class ArticleDetailsPresenter : BasePresenter(), IArticleDetailsPresenter {

    /**
     * Holds the comment view whose like or delete is still in flight, so the matching
     * success event can update it. Each new like or delete replaces it.
     */
    private var selectedCommentView: CommentView? = null

    /** Holds the comment view being edited until the edit result arrives. */
    private var editedCommentView: CommentView? = null

    /**
     * Both interactors are resolved through Koin's lazy inject, so the lookup happens on first use
     * rather than at construction.
     */
    private val articleInteractor: IArticleInteractor by inject()
    private val forumInteractor: IForumInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()
        screen?.hideLoader()

        val lastOpenedActivity = lifecycleObserver.getLastOpenedActivity()
        // Returning from another ArticleDetailsActivity or from ForumEditCommentActivity never
        // triggers the reload, even when the registration popup result asks for one.
        if (shouldRefreshScreenAfterPopupRegistrationResult()
            && lastOpenedActivity !is ArticleDetailsActivity
            && lastOpenedActivity !is ForumEditCommentActivity) {
            reloadDataForScreen()
        }
    }

    /**
     * Reloads only when the screen is an IArticleDetailsActivity with a non-null articleUrl,
     * hiding the main content until a new model arrives through setArticleModel in the
     * EventGetArticleByUrlSuccess handler.
     */
    private fun reloadDataForScreen() {
        (screen as? IArticleDetailsActivity)?.articleUrl?.run {
            (screen as? IArticleDetailsActivity)?.hideMainContent()
            getArticleByUrl(this)
        }
    }

    fun onEventMainThread(event: EventArticleClicked) {
        firebaseAnalytics.logEvent("related_article") {
            param("category", "Knowledgebase")
            // The !! throws if the screen is not an IArticleDetailsActivity or its articleUrl is
            // null.
            param("label", (screen as? IArticleDetailsActivity)?.articleUrl!!)

            // When there is no profile, the safe call makes toString return the text "null", and
            // that text is what gets hashed.
            param("id", CryptoHelper.convertToMD5(getProfileModel()?.id.toString()))
        }

        // Opens a new details screen for the clicked article; event.articleUrl!! throws when the
        // event carries no URL.
        screen?.navigate(ArticleDetailsActivity::class.java,
            Pair("EXTRA_PARAM_ARTICLE_URL", event.articleUrl!!)
        )
    }

    override fun loadComments(id: Long?, parentId: Long?, showLoader: Boolean) {
        // Nothing is returned here; the comments reach the screen later through the
        // EventGetCommentsSuccessful handler.
        executor.execute {
            // At most 3 related comments are requested
            forumInteractor.getRelatedCommentsByParentId(
                id,
                parentId,
                3,
                showLoader
            )
        }
    }

    override fun getConversationById(id: Long) {
        executor.execute {
            forumInteractor.getConversationById(id, false)
        }
    }

    override fun getArticleByUrl(url: String) {
        executor.execute {
            articleInteractor.getArticleByUrl(url, true)
        }
    }

    override fun onRouteClicked(categoryId: Long?, categoryName: String?, depth: Int) {
        // Only depths 0 and 2 navigate. Any other depth, including 1, and any null categoryId
        // leave the screen unchanged.
        when (depth) {
            0 -> categoryId?.run {
                screen?.navigateWithFinish(
                    KnowledgeBaseFullActivity::class.java,
                    false,
                    false,
                    Pair("EXTRA_PARAM_ARTICLE_CATEGORY_ID", this),
                    Pair("EXTRA_PARAM_ARTICLE_CATEGORY_NAME", categoryName)
                )
            }
            2 -> categoryId?.run {
                screen?.navigateWithFinish(
                    KnowledgeBaseSearchActivity::class.java,
                    false,
                    false,
                    Pair("EXTRA_PARAM_ARTICLE_CATEGORY_ID", this),
                    Pair("EXTRA_PARAM_ARTICLE_CATEGORY_NAME", categoryName)
                )
            }
        }
    }

    override fun onSubCategoryClicked(categoryId: Long?, categoryName: String?, publishedArticleCount: Int) {
        screen?.also {
            // Unlike onRouteClicked, a null categoryId is not skipped here: the !! throws.
            it.navigateWithFinish(
                ArticleSubCategoriesActivity::class.java,
                false,
                false,
                Pair("EXTRA_PARAM_PARENT_CATEGORY_ID", categoryId!!),
                Pair("EXTRA_PARAM_PARENT_CATEGORY_NAME", categoryName),
                Pair("EXTRA_PARAM_PUBLISHED_ARTICLE_COUNT", publishedArticleCount)
            )
        }
    }

    override fun markAsReadPressed(articleId: Long?, showLoader: Boolean) {
        executor.execute {
            articleInteractor.markArticleAsRead(articleId, showLoader)
        }
    }

    override fun getImageForImageView(imageUrl: String, imageView: ImageView, placeHolderResId: Int, width: Int, showLoader: Boolean) {
        // Only the first five arguments are passed on, as the helper's cached loader takes no
        // loader flag.
        ImageHelper.loadImageUsingCacheInto(context, imageUrl, imageView, placeHolderResId, width)
    }

    override fun likeComment(conversationId: Long?, commentView: CommentView?) {
        // The request uses the passed view's comment id.
        selectedCommentView = commentView

        executor.execute {
            forumInteractor.likeCommentDetails(
                conversationId,
                commentView!!.commentModel!!.id
            )
        }
    }

    override fun reportComment(conversationId: Long?, commentView: CommentView?) {
        // Report leaves selectedCommentView untouched, and its success only logs analytics.
        executor.execute {
            forumInteractor.reportComment(conversationId, commentView!!.commentModel!!.id)
        }
    }

    override fun deleteComment(conversationId: Long?, commentView: CommentView?) {
        selectedCommentView = commentView

        executor.execute {
            forumInteractor.deleteComment(conversationId, commentView!!.commentModel!!.id)
        }
    }

    fun onEventMainThread(event: EventArticleMarkedAsReadStateChangedSuccess) {
        val articleModel = event.article

        // The !! calls throw if the event has no article or the article is not in the shared list.
        // The URL success handler adds the article to that list when it is missing.
        val articleModelFromSet = articleInteractor.articles.find { it.id == articleModel!!.id }
        articleModelFromSet!!.isRead = articleModel!!.isRead

        (screen as? IArticleDetailsActivity)?.setArticleModelReadState(articleModel.isRead!!)
    }

    fun onEventMainThread(event: EventGetArticleByUrlSuccess) {
        val articleModel = event.article

        articleModel?.run {
            // An article already in the shared list, matched by id, is kept as is rather than
            // replaced, while the screen still receives the newly loaded object.
            val articleModelFromSet = articleInteractor.articles.find { it.id == articleModel.id }
            if (articleModelFromSet == null) {
                articleInteractor.articles.add(this)
            }

            // Runs on every successful load, including reloads after configureScreen, so the
            // article is marked as opened again each time.
            markArticleAsOpened(articleModel.id!!)

            (screen as? IArticleDetailsActivity)?.setArticleModel(this)
        }
    }

    fun onEventMainThread(event: EventGetConversationByIdSuccess) {
        val conversationModel = event.conversationModel

        (screen as? IArticleDetailsActivity)?.handleRelatedConversation(conversationModel)
    }

    fun onEventMainThread(event: EventGetCommentsSuccessful) {
        (screen as? IArticleDetailsActivity)?.loadComments(event.comments)
    }

    /**
     * Like and delete results clear the stored view. Report never sets or clears it.
     */
    fun onEventMainThread(event: EventLikeSentDetails) {
        // With no stored view, only the analytics call runs.
        selectedCommentView?.refreshLikeState()
        selectedCommentView = null;

        (screen as? IArticleDetailsActivity)?.logAnalyticsLikeSent()
    }

    fun onEventMainThread(event: EventCommentDeleteSuccess) {
        selectedCommentView?.handleNewCommentState(CommentState.DELETED)
        selectedCommentView = null;

        (screen as? IArticleDetailsActivity)?.logAnalyticsCommentDeleted()
    }

    fun onEventMainThread(event: EventCommentReportSuccess) {
        (screen as? IArticleDetailsActivity)?.logAnalyticsCommentReported()
    }

    /**
     * Must be called before handleCommentEdited. Otherwise that method skips every view and list
     * update and only logs analytics.
     */
    override fun startEditCommentFlow(commentView: CommentView?) {
        editedCommentView = commentView
    }

    override fun handleCommentEdited(commentModel: CommentModel) {
        editedCommentView?.run {
            handleNewCommentState(CommentState.MODIFIED)
            // init receives the current profile's id and is skipped when there is no profile.
            getProfileModel()?.run {
                init(commentModel, id)
            }

            commentModel.imageUrl?.run {
                // Inside this run the receiver is the URL string, so findViewById resolves on the
                // CommentView. The context is qualified with the presenter label to pick the
                // presenter's context.
                getImageForImageView(
                    this,
                    findViewById(R.id.ivCommentAttachedImage),
                    R.drawable.background_head_image_small_border,
                    ViewHelper.pixelToDp(ViewHelper.getScreenWidth(this@ArticleDetailsPresenter.context)),
                    false
                )
            }

            val modifiedComments = forumInteractor.comments
            // Replaces the comment with the same id at its index in the shared list. If no id
            // matches, find gives null, indexOf returns -1 and the assignment throws
            // IndexOutOfBoundsException.
            modifiedComments[modifiedComments.indexOf(modifiedComments.find { it.id == commentModel.id } )] = commentModel
        }

        // Cleared after each result, so a second edit result without a new startEditCommentFlow
        // leaves every view unchanged.
        editedCommentView = null;

        (screen as? IArticleDetailsActivity)?.logAnalyticsCommentEdited()
    }

    override fun markArticleAsOpened(id: Long) {
        executor.execute {
            articleInteractor.markArticleAsOpened(id)
        }
    }

    override fun getCommentById(id: Long): CommentModel? {
        // Returns the first comment in the shared list with this id, or null when none matches.
        return forumInteractor.comments.find { it.id == id }
    }
}
