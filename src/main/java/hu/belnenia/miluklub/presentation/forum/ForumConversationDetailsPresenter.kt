/*
 * Drives a forum conversation screen: it loads the conversation, pages its comments up or down,
 * and runs comment actions such as post, like, report, delete and edit. Each request goes to the
 * forum or image interactor on the executor. Its result comes back as an event to one of the
 * onEventMainThread handlers, which update the shared forumInteractor.comments cache and the
 * screen. isLoadingLocked keeps a second page request from starting until a result handler unlocks
 * it. selectedCommentView remembers which comment an action targets until its success event
 * arrives. On configureScreen the conversation is fetched first, and the comment reload runs only
 * when that result arrives.
 */
package hu.belnenia.miluklub.presentation.forum

import android.view.View
import android.widget.ImageView

import com.google.android.material.imageview.ShapeableImageView

import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.DirectionEnum
import hu.belnenia.miluklub.events.EventCommentDeleteSuccess
import hu.belnenia.miluklub.events.EventCommentReportSuccess
import hu.belnenia.miluklub.events.EventConversationAddedToFavourites
import hu.belnenia.miluklub.events.EventGetCommentsSuccessful
import hu.belnenia.miluklub.events.EventGetConversationByIdSuccess
import hu.belnenia.miluklub.events.EventGetLastCommentsSuccessful
import hu.belnenia.miluklub.events.EventLikeSentDetails
import hu.belnenia.miluklub.events.EventPostCommentSuccess
import hu.belnenia.miluklub.events.EventTemporaryImageDeleteSuccess
import hu.belnenia.miluklub.events.EventTemporaryImageUploadSuccess
import hu.belnenia.miluklub.interactor.forum.IForumInteractor
import hu.belnenia.miluklub.interactor.image.IImageInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.ZoomImageActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.CommentState
import hu.belnenia.miluklub.util.ImageHelper

import okhttp3.MultipartBody

import org.koin.core.inject

class ForumConversationDetailsPresenter : BasePresenter(), IForumConversationDetailsPresenter {

    /**
     * Read by the conversation-loaded handler. configureScreen sets it so a full reload follows,
     * and the post-comment path clears it so the refreshed conversation leaves the freshly loaded
     * list alone.
     */
    override var isNeedToReloadComments = false

    private val forumInteractor: IForumInteractor by inject()

    private val imageInteractor: IImageInteractor by inject()

    /**
     * A single slot, so a second like, report, delete or edit started before the first one's
     * success event replaces the target, and that event then updates the newer view.
     */
    private var selectedCommentView: CommentView? = null

    /* == PAGING == */

    override var isLoadingLocked: Boolean = true
    /**
     * isLoadingLocked starts true, so loadComments does nothing until resetPaging unlocks it.
     * isReachedEndOfResults blocks only loadComments, not loadLastComments.
     */
    override var isReachedEndOfResults: Boolean = false
    override var currentLoadingDirection: DirectionEnum = DirectionEnum.DOWNWARD

    /* == PAGING == */

    override fun configureScreen() {
        super.configureScreen()
        
        getScreen()?.hideLoader()

        (getScreen() as? IForumConversationDetailsActivity)?.setupPaging()

        (getScreen() as? IForumConversationDetailsActivity)?.setupForumCommentBar()

        /* Refresh unless we came back from this screen, the comment editor or the image zoom screen */
        if (shouldRefreshScreenBasedOnLastOpenedActivity(lifecycleObserver.lastOpenedActivity)) {
            // Forcing DOWNWARD makes the later resetPaging in reloadComments restart at page 1.
            currentLoadingDirection = DirectionEnum.DOWNWARD
            (getScreen() as? IForumConversationDetailsActivity)?.setRecyclerViewNestedScrollingTrue()

            /* We reload the comments of the current conversation to reflect any changes that happened */
            isNeedToReloadComments = true
            // Only starts the fetch. The comment reload happens in the
            // EventGetConversationByIdSuccess handler because isNeedToReloadComments is set just
            // above.
            getConversationById((getScreen() as? IForumConversationDetailsActivity)?.conversationId!!)
        }

    }

    /**
     * A null lastOpenedActivity passes all three type checks, so the result then depends only on
     * shouldRefreshScreenAfterPopupRegistrationResult.
     */
    private fun shouldRefreshScreenBasedOnLastOpenedActivity(lastOpenedActivity: CvActivity?): Boolean {
        return shouldRefreshScreenAfterPopupRegistrationResult()
                && lastOpenedActivity !is ForumConversationDetailsActivity
                && lastOpenedActivity !is ForumEditCommentActivity
                && lastOpenedActivity !is ZoomImageActivity
    }

    override fun reloadComments() {
        isNeedToReloadComments = false
        // resetPaging must run before loadComments, because it is what clears isLoadingLocked and
        // isReachedEndOfResults. Without it the load below would be skipped.
        resetPaging()
        emptyCommentsList()
        (getScreen() as? IForumConversationDetailsActivity)?.emptyCommentsRecyclerView()
        // Loads top-level comments (parentId null) without the full-screen loader, in whatever
        // direction resetPaging just used.
        loadComments((getScreen() as? IForumConversationDetailsActivity)?.conversationId, null, false, currentLoadingDirection)
    }

    override fun getConversationById(id: Long) {
        getExecutor().execute { forumInteractor.getConversationById(id, false) }
    }

    override fun loadComments(conversationId: Long?, parentId: Long?, showLoader: Boolean, direction: DirectionEnum) {
        // The lock is taken right after the task is queued, and only the comment result handlers
        // release it. For example, two quick scroll callbacks queue one request, not two.
        if (!isLoadingLocked && !isReachedEndOfResults) {
            (getScreen() as? IForumConversationDetailsActivity)?.showPagingLoader()
            currentLoadingDirection = direction
            getExecutor().execute { forumInteractor.getCommentsByParentIdWithPaging(conversationId, parentId, showLoader, direction) }
            isLoadingLocked = true
        }
    }

    override fun loadLastComments(conversationId: Long?, parentId: Long?, showLoader: Boolean) {
        if (isLoadingLocked) return

        // The cached list is cleared after the lock check, so it stays intact when the call
        // returns early.
        emptyCommentsList()
        (getScreen() as? IForumConversationDetailsActivity)?.showPagingLoader()
        // Recorded so a later resetPaging starts from lastCommentsPage instead of page 1.
        currentLoadingDirection = DirectionEnum.UPWARD

        getExecutor().execute { forumInteractor.getLastCommentsByParentIdWithPaging(conversationId, parentId, showLoader) }
        isLoadingLocked = true
    }

    override fun emptyCommentsList() {
        forumInteractor.comments.clear()
    }

    override fun resetPaging() {
        // Any other direction leaves currentCommentsPage unchanged and only clears the two flags.
        if (currentLoadingDirection == DirectionEnum.DOWNWARD) {
            forumInteractor.currentCommentsPage = 1
        } else if (currentLoadingDirection == DirectionEnum.UPWARD) {
            forumInteractor.currentCommentsPage = forumInteractor.lastCommentsPage
        }

        isLoadingLocked = false
        isReachedEndOfResults = false
    }

    /**
     * An empty page ends paging and unlocks, so later calls to loadComments return at once while
     * the screen shows its no-comments state.
     */
    private fun handleEmptyCommentsResult() {
        isReachedEndOfResults = true
        isLoadingLocked = false
        (getScreen() as? IForumConversationDetailsActivity)?.hidePagingLoader()
        (getScreen() as? IForumConversationDetailsActivity)?.handleNoCommentsVisibility(View.VISIBLE)
    }

    override fun sendComment(conversationId: Long, commentModel: CommentModel) {
        getExecutor().execute { forumInteractor.postComment(conversationId, commentModel) }
    }

    override fun readComment(conversationId: Long, commentId: Long, showLoader: Boolean) {
        getExecutor().execute { forumInteractor.readComment(conversationId, commentId, showLoader) }
    }

    override fun uploadTemporaryImage(imagePreview: MultipartBody.Part) {
        getExecutor().execute { forumInteractor.uploadTemporaryImage(imagePreview) }
    }

    override fun deleteTemporaryImage(url: String) {
        getExecutor().execute { imageInteractor.deleteTemporaryImage(url) }
    }

    override fun getImageForImageView(imageUrl: String, imageView: ImageView, placeHolderResId: Int, width: Int, showLoader: Boolean) {
        ImageHelper.loadImageUsingCacheInto(getContext(), imageUrl, imageView, placeHolderResId, width)
    }

    override fun addFavouriteConversation(conversationId: Long?) {
        getExecutor().execute { forumInteractor.setConversationFavourite(conversationId) }
    }

    override fun likeComment(conversationId: Long?, commentView: CommentView?) {
        // The passed view becomes the selection, and its id is read here before the background
        // task runs.
        selectedCommentView = commentView
        val commentId = commentView!!.getCommentModel()!!.id

        getExecutor().execute { forumInteractor.likeCommentDetails(conversationId, commentId) }
    }

    override fun reportComment(conversationId: Long?, commentView: CommentView?) {
        selectedCommentView = commentView

        // Unlike likeComment and deleteComment, the id is read inside the background task, so it
        // comes from the comment model at the time the task runs.
        getExecutor().execute { forumInteractor.reportComment(conversationId, commentView!!.getCommentModel()!!.id!!) }
    }

    override fun deleteComment(conversationId: Long?, commentView: CommentView?) {
        // Same rule as likeComment: the passed view becomes the selection and its id is read here.
        selectedCommentView = commentView
        val commentId = commentView!!.getCommentModel()!!.id

        getExecutor().execute { forumInteractor.deleteComment(conversationId, commentId) }
    }

    override fun startEditCommentFlow(commentView: CommentView?) {
        // Only records the target. handleCommentEdited later applies the result to this view.
        this.selectedCommentView = commentView
    }

    override fun handleCommentEdited(commentModel: CommentModel) {
        selectedCommentView?.let {commentView ->
            commentView.handleNewCommentState(CommentState.MODIFIED)
            getProfileModel()?.let {
                // Re-binding needs the profile id. Without a profile model the view keeps its old
                // content but is still marked MODIFIED.
                commentView.init(commentModel, it.id)
            }

            commentModel.imageUrl?.let {
                val ivCommentImage = selectedCommentView!!.findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage)
                // The image width is the screen width converted from pixels to dp.
                getImageForImageView(it, ivCommentImage, R.drawable.background_head_image_small_border, ViewHelper.pixelToDp(ViewHelper.getScreenWidth(getContext())), false)
            }

            // Replaces the cached entry with the same id, so getCommentById returns the edited
            // text afterwards.
            val indexOfEditedComment = forumInteractor.comments.indexOfFirst { it.id == commentModel.id }
            forumInteractor.comments[indexOfEditedComment] = commentModel
        }

        // Cleared even when no view was selected, so each edit result is applied at most once.
        selectedCommentView = null

        (getScreen() as? IForumConversationDetailsActivity)?.logAnalyticsCommentEdited()
    }

    override fun resetSavedCommentContentCount() {
        forumInteractor.savedCommentContentCount = 0
    }

    override fun getCommentById(id: Long): CommentModel? {
        return forumInteractor.comments.firstOrNull { it.id == id }
    }

    /* == EVENTS == */

    fun onEventMainThread(event: EventGetConversationByIdSuccess) {
        (getScreen() as? IForumConversationDetailsActivity)?.handleConversationReceived(event.conversationModel)

        // The reload runs only when configureScreen asked for it. After a posted comment the flag
        // is false, and just the conversation data is refreshed.
        if (isNeedToReloadComments) reloadComments()
    }

    fun onEventMainThread(event: EventGetCommentsSuccessful) {
        val comments = event.comments
        val contentCount = event.contentCount

        // Appended before the empty check. An empty page adds nothing but still ends paging below.
        forumInteractor.comments.addAll(comments)

        if (comments.isEmpty()) {
            handleEmptyCommentsResult()
            return
        }

        (getScreen() as? IForumConversationDetailsActivity)?.handleComments(comments)
        (getScreen() as? IForumConversationDetailsActivity)?.handleNoCommentsVisibility(View.GONE)

        // End of results is reached once the cache holds at least the server's contentCount. For
        // example, 20 cached plus a page of 5 against a contentCount of 25 gives 25 >= 25, so
        // paging stops.
        if (forumInteractor.comments.size >= contentCount) {
            isReachedEndOfResults = true
            (getScreen() as? IForumConversationDetailsActivity)?.setRecyclerViewNestedScrollingTrue()
        }

        isLoadingLocked = false
    }

    fun onEventMainThread(event: EventGetLastCommentsSuccessful) {
        val comments = event.comments

        forumInteractor.comments.addAll(comments)

        (getScreen() as? IForumConversationDetailsActivity)?.handleLastComments(comments, event.contentCount)

        if (forumInteractor.comments.size >= event.contentCount) {
            isReachedEndOfResults = true
            (getScreen() as? IForumConversationDetailsActivity)?.setRecyclerViewNestedScrollingTrue()
        } else {
            // Unlike the downward handler, this one can set the end flag back to false, so after
            // jumping to the last page, paging can continue while fewer than contentCount comments
            // are cached.
            isReachedEndOfResults = false
        }

        isLoadingLocked = false
    }

    fun onEventMainThread(event: EventPostCommentSuccess) {
        (getScreen() as? IForumConversationDetailsActivity)?.resetBottomCommentBar()
        (getScreen() as? IForumConversationDetailsActivity)?.handleNoCommentsVisibility(View.GONE)
        (getScreen() as? IForumConversationDetailsActivity)?.logAnalyticsSendComment(event.commentModel)

        (getScreen() as? IForumConversationDetailsActivity)?.conversationId?.let {
            // lastCommentsPage moves on by one only when savedCommentContentCount is a nonzero
            // multiple of 10. For example, 10 or 20 bumps it, while 0 or 15 does not.
            if (forumInteractor.savedCommentContentCount != 0 && forumInteractor.savedCommentContentCount % 10 == 0) forumInteractor.lastCommentsPage = forumInteractor.lastCommentsPage + 1
            // Clears the cache and fetches the last page, but returns without doing anything if
            // another load still holds the lock.
            loadLastComments(it, null, false)

            // Cleared so the conversation refresh below does not run reloadComments and wipe the
            // last-comments result.
            isNeedToReloadComments = false
            getConversationById(it)
        }
    }

    fun onEventMainThread(event: EventConversationAddedToFavourites) {
        (getScreen() as? IForumConversationDetailsActivity)?.conversationAddedToFavourites()
        (getScreen() as? IForumConversationDetailsActivity)?.logAnalyticsAddedToFavourites()
    }

    fun onEventMainThread(event: EventTemporaryImageUploadSuccess) {
        (getScreen() as? IForumConversationDetailsActivity)?.handleTemporaryImageUploaded(event.imageUrl)
    }

    fun onEventMainThread(event: EventTemporaryImageDeleteSuccess) {
        (getScreen() as? IForumConversationDetailsActivity)?.removeTemporaryImageAndCloseSection()
    }

    fun onEventMainThread(event: EventLikeSentDetails) {
        // Like the delete and report handlers, this one updates the view chosen when the request
        // was sent, then clears the selection.
        selectedCommentView?.let {
            it.refreshLikeState()
        }

        selectedCommentView = null

        (getScreen() as? IForumConversationDetailsActivity)?.logAnalyticsLikeSent()
    }

    fun onEventMainThread(event: EventCommentDeleteSuccess) {
        selectedCommentView?.let {
            // Marks the view DELETED in place. The entry stays in forumInteractor.comments.
            it.handleNewCommentState(CommentState.DELETED)
        }

        selectedCommentView = null

        (getScreen() as? IForumConversationDetailsActivity)?.logAnalyticsCommentDeleted()
    }

    fun onEventMainThread(event: EventCommentReportSuccess) {
        selectedCommentView?.let {
            // Only the view changes. The cached comment model is not updated here.
            it.setCommentReported()
        }

        selectedCommentView = null

        (getScreen() as? IForumConversationDetailsActivity)?.logAnalyticsCommentReported()
    }

    /* == EVENTS == */

    override fun detachScreen() {
        // Unlocks so that loadLastComments on the next attach is not blocked by a load whose
        // result handler never ran.
        isLoadingLocked = false

        super.detachScreen()
    }
}
