/*
 * Runs a forum comment thread screen: it asks for the main comment by id, then pages through that
 * comment's sub-comments in either direction, and handles liking, reporting, deleting, editing and
 * temporary image uploads. Interactor calls run on the executor, and their results come back as
 * main-thread events that update the comment list held by the forum interactor and the screen. The
 * order is loadDataForScreen, then the main-comment event, then
 * loadCommentsAfterGettingMainComment and loadMoreComments. The isLoadingLocked and
 * isReachedEndOfResults flags allow one page request at a time. selectedCommentView holds the view
 * that a later event or edit callback updates.
 */
package hu.belnenia.miluklub.presentation.forum

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.request.RequestListener
import com.google.android.material.imageview.ShapeableImageView

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.DirectionEnum
import hu.belnenia.miluklub.events.EventCommentDeleteSuccess
import hu.belnenia.miluklub.events.EventCommentReportSuccess
import hu.belnenia.miluklub.events.EventGetCommentByIdSuccess
import hu.belnenia.miluklub.events.EventGetCommentsSuccessful
import hu.belnenia.miluklub.events.EventGetConversationByIdSuccess
import hu.belnenia.miluklub.events.EventGetLastCommentsSuccessful
import hu.belnenia.miluklub.events.EventLikeSentSubComments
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

/**
 * Results arrive through the onEventMainThread overloads, one per event class, not as return
 * values of the interactor calls.
 */
class ForumCommentsPresenter : BasePresenter(), IForumCommentsPresenter {

    /**
     * Both interactors are resolved lazily through Koin on first use.
     */
    private val forumInteractor: IForumInteractor by inject()
    private val imageInteractor: IImageInteractor by inject()

    /**
     * Set by likeComment, deleteComment and startEditCommentFlow, and cleared by the handler that
     * consumes the matching result, so only one pending action is tracked at a time.
     */
    var selectedCommentView: CommentView? = null
    /**
     * Starts locked, so loadMoreComments and loadLastComments do nothing until resetPaging,
     * detachScreen or a result handler clears it.
     */
    override var isLoadingLocked: Boolean = true
    override var isReachedEndOfResults: Boolean = false
    /**
     * Stored by loadMoreComments and read by resetPaging to choose the starting page and by
     * loadCommentsAfterGettingMainComment to keep paging the same way.
     */
    override var currentLoadingDirection: DirectionEnum = DirectionEnum.DOWNWARD
    private var isNeedToRefreshCommentsAfterGettingMainCommentData = true

    override fun configureScreen() {
        super.configureScreen()
        (screen as? IForumCommentsActivity)?.setupForumCommentBar()
        // Loading is skipped when the last opened activity was ZoomImageActivity, so coming back
        // from an image zoom keeps the data already shown.
        if (lifecycleObserver.lastOpenedActivity !is ZoomImageActivity) loadDataForScreen()
    }

    override fun loadDataForScreen() {
        val mainCommentId = (screen as? IForumCommentsActivity)?.mainCommentId
        val conversationId = (screen as? IForumCommentsActivity)?.conversationId
        // Only the main comment is requested here; its sub-comments are requested once
        // EventGetCommentByIdSuccess arrives. With a null mainCommentId nothing loads.
        mainCommentId?.let { getCommentById(conversationId, it) }
    }

    private fun loadCommentsAfterGettingMainComment() {
        // Returning from ForumEditCommentActivity does not reload the list. Even when this branch
        // runs, loadMoreComments still returns early while locked or at the end.
        if (shouldRefreshScreenAfterPopupRegistrationResult() && lifecycleObserver.lastOpenedActivity !is ForumEditCommentActivity) {
            val conversationId = (screen as? IForumCommentsActivity)?.conversationId
            loadMoreComments(conversationId, (screen as? IForumCommentsActivity)?.mainCommentId, false, currentLoadingDirection)
        }
    }

    override fun resetPaging() {
        // DOWNWARD restarts at page 1 and UPWARD at the interactor's lastCommentsPage; any other
        // direction keeps the page but still unlocks.
        when (currentLoadingDirection) {
            DirectionEnum.DOWNWARD -> {
                forumInteractor.currentCommentsPage = 1
            }
            DirectionEnum.UPWARD -> {
                forumInteractor.currentCommentsPage = forumInteractor.lastCommentsPage
            }
            else -> {}
        }
        isLoadingLocked = false
        isReachedEndOfResults = false
    }

    override fun sendCommentWithParent(conversationId: Long?, commentModel: CommentModel) {
        executor.execute {
            // A null conversationId throws inside the executor task, not on the calling thread.
            forumInteractor.postComment(conversationId!!, commentModel)
        }
    }

    override fun readComment(conversationId: Long, commentId: Long, showLoader: Boolean) {
        executor.execute {
            forumInteractor.readComment(conversationId, commentId, showLoader)
        }
    }

    override fun emptyCommentsList() {
        forumInteractor.comments.clear()
    }

    override fun loadMoreComments(conversationId: Long?, parentId: Long?, showLoader: Boolean, direction: DirectionEnum) {
        // Once a page comes back empty, further calls are ignored until resetPaging clears the end
        // flag.
        if (isLoadingLocked || isReachedEndOfResults) return
        (screen as? IForumCommentsActivity)?.showPagingLoader()
        currentLoadingDirection = direction
        executor.execute {
            forumInteractor.getCommentsByParentIdWithPaging(conversationId, parentId, showLoader, direction)
        }
        // The lock is set on the calling thread just after dispatch and released only by a result
        // handler.
        isLoadingLocked = true
    }

    /**
     * Unlike loadMoreComments, this ignores isReachedEndOfResults, so the last comments can be
     * reloaded after the end was reached.
     */
    override fun loadLastComments(conversationId: Long?, parentId: Long?, showLoader: Boolean) {
        if (isLoadingLocked) return
        // The stored list is cleared after the lock check, so it stays intact when the call
        // returns early.
        emptyCommentsList()
        (screen as? IForumCommentsActivity)?.showPagingLoader()
        executor.execute {
            forumInteractor.getLastCommentsByParentIdWithPaging(conversationId, parentId, showLoader)
        }
        isLoadingLocked = true
    }

    @Suppress("unused")
    fun onEventMainThread(event: EventGetCommentsSuccessful) {
        val comments: ArrayList<CommentModel> = event.comments
        val contentCount: Int = event.contentCount
        forumInteractor.comments?.addAll(comments)
        // The main comment itself is not kept in the sub-comment list
        forumInteractor.comments?.removeAll { it.id == (screen as? IForumCommentsActivity)?.mainCommentId }
        // An empty page marks the end and shows the no-comments text, even if earlier pages
        // already filled the list.
        if (comments.isEmpty()) {
            handleEmptyCommentsResult()
        } else {
            val sizeOfProcessCommentsList = forumInteractor.comments?.size
            // Compared after the main comment is removed: with 20 stored comments and a
            // contentCount of 20 the end is reached, while 19 stored means more pages remain.
            if (sizeOfProcessCommentsList != null && sizeOfProcessCommentsList >= contentCount)
                isReachedEndOfResults = true
            (screen as? IForumCommentsActivity)?.showCommentsForMainComment(comments)
            (screen as? IForumCommentsActivity)?.handleNoCommentsTextVisibility(View.GONE)
            isLoadingLocked = false
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: EventGetLastCommentsSuccessful) {
        val comments: ArrayList<CommentModel> = event.comments
        forumInteractor.comments?.addAll(comments)
        forumInteractor.comments?.removeAll { it.id == (screen as? IForumCommentsActivity)?.mainCommentId }
        val sizeOfProcessCommentsList = forumInteractor.comments?.size
        // Assigned, not only set to true, so a later result can clear it again: 15 stored against
        // a contentCount of 30 gives false.
        isReachedEndOfResults = sizeOfProcessCommentsList != null && sizeOfProcessCommentsList >= event.contentCount
        (screen as? IForumCommentsActivity)?.handleLastComments(comments, event.contentCount)
        (screen as? IForumCommentsActivity)?.handleNoCommentsTextVisibility(View.GONE)
        isLoadingLocked = false
    }

    private fun handleEmptyCommentsResult() {
        // Unlocking here does not allow more paging on its own, because the end flag still blocks
        // loadMoreComments until resetPaging.
        isReachedEndOfResults = true
        isLoadingLocked = false
        (screen as? IForumCommentsActivity)?.hidePagingLoader()
        (screen as? IForumCommentsActivity)?.handleNoCommentsTextVisibility(View.VISIBLE)
    }

    override fun detachScreen() {
        // Cleared before the base detach, so paging calls work again after a later attach without
        // waiting for a result event.
        isLoadingLocked = false
        super.detachScreen()
    }

    override fun uploadTemporaryImage(imagePreview: MultipartBody.Part) {
        executor.execute {
            forumInteractor.uploadTemporaryImage(imagePreview)
        }
    }

    override fun deleteTemporaryImage(url: String) {
        executor.execute {
            imageInteractor.deleteTemporaryImage(url)
        }
    }

    override fun getImageForImageView(imageUrl: String, imageView: ImageView, placeHolderResId: Int, width: Int, showLoader: Boolean, imageLoadingCallback: RequestListener<Drawable>) {
        // Loads through ImageHelper's cached path, and Glide's outcome is reported to
        // imageLoadingCallback.
        ImageHelper.loadImageUsingCacheInto(context, imageUrl, imageView, placeHolderResId, width, imageLoadingCallback)
    }

    override fun likeComment(conversationId: Long?, comment: CommentView?) {
        // The liked view becomes the selection, so its result refreshes that view.
        selectedCommentView = comment
        executor.execute {
            // Both comment and its model must be non-null; otherwise the !! throws inside the
            // executor task.
            forumInteractor.likeCommentSubComments(conversationId, comment!!.commentModel!!.id)
        }
    }

    override fun likeMainComment(conversationId: Long?, commentId: Long?) {
        // Unlike likeComment, no view is stored, so nothing here sets up a view refresh for the
        // main comment.
        executor.execute {
            forumInteractor.likeCommentMainComment(conversationId, commentId)
        }
    }

    override fun reportComment(conversationId: Long?, commentView: CommentView?) {
        executor.execute {
            // No selection is stored for reports; the success handler only logs analytics.
            forumInteractor.reportComment(conversationId, commentView!!.commentModel!!.id)
        }
    }

    override fun deleteComment(conversationId: Long?, commentView: CommentView?) {
        selectedCommentView = commentView
        // The id is read on the calling thread, so a null view or model throws here before
        // anything is queued.
        val commentId = commentView!!.commentModel!!.id
        executor.execute {
            // The id is taken from commentView before the task runs.
            forumInteractor.deleteComment(conversationId, commentId)
        }
    }

    override fun startEditCommentFlow(commentView: CommentView?) {
        // Only records the view; handleCommentEdited later applies the edited model to it.
        selectedCommentView = commentView
    }

    /**
     * Updates the selected view and then the stored list. When nothing is selected, only the
     * analytics call runs.
     */
    override fun handleCommentEdited(commentModel: CommentModel) {
        selectedCommentView?.let { commentView ->
            commentView.handleNewCommentState(CommentState.MODIFIED)
            getProfileModel()?.let { profile ->
                commentView.init(commentModel, profile.id)
            }
            // The image width passed is the screen width converted from pixels to dp.
            commentModel.imageUrl?.let { url ->
                getImageForImageView(url, selectedCommentView!!.findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage), R.drawable.background_head_image_small_border, ViewHelper.pixelToDp(ViewHelper.getScreenWidth(context)), false)
            }
            selectedCommentView?.init(commentModel, getProfileModel()?.id)
            val comments = forumInteractor.comments
            val model: CommentModel? = comments.firstOrNull { it.id == commentModel.id }
            // An id missing from the sub-comment list is treated as the main comment, which the
            // result handlers keep out of that list, so the screen's mainComment is replaced.
            // Otherwise the list entry is swapped in place at the same index.
            if (model == null) {
                (screen as? IForumCommentsActivity)?.mainComment = commentModel
                selectedCommentView?.setupMainCommentMode()
            } else {
                comments[comments.indexOf(model)] = commentModel
            }
        }
        selectedCommentView = null
        (screen as? IForumCommentsActivity)?.logAnalyticsCommentEdited()
    }

    override fun getConversation(conversationId: Long?) {
        executor.execute {
            // Requires a non-null conversationId; the result updates the screen through
            // handleConversationClosed.
            forumInteractor.getConversationById(conversationId!!, true)
        }
    }

    override fun getCommentById(conversationId: Long?, commentId: Long?) {
        executor.execute {
            forumInteractor.getCommentById(conversationId, commentId, true)
        }
    }

    /**
     * Returns the first stored comment with that id, or null if none matches; the main comment's
     * id normally gives null because the result handlers remove it.
     */
    override fun getLocallyStoredCommentById(commentId: Long?): CommentModel? = forumInteractor.comments.firstOrNull { it.id == commentId }

    override fun resetSavedCommentContentCount() {
        // This count decides whether EventPostCommentSuccess steps lastCommentsPage forward.
        forumInteractor.savedCommentContentCount = 0
    }

    @Suppress("unused")
    fun onEventMainThread(event: EventGetConversationByIdSuccess) {
        (screen as? IForumCommentsActivity)?.handleConversationClosed(event.conversationModel!!)
    }

    @Suppress("unused")
    fun onEventMainThread(event: EventTemporaryImageUploadSuccess) {
        (screen as? IForumCommentsActivity)?.handleTemporaryImageUploaded(event.imageUrl)
    }

    @Suppress("unused")
    fun onEventMainThread(event: EventTemporaryImageDeleteSuccess) {
        (screen as? IForumCommentsActivity)?.removeTemporaryImageAndCloseSection()
    }

    @Suppress("unused")
    fun onEventMainThread(event: EventCommentReportSuccess) {
        (screen as? IForumCommentsActivity)?.logAnalyticsCommentReported()
    }

    @Suppress("unused")
    fun onEventMainThread(event: EventLikeSentSubComments) {
        // Only the view stored by likeComment is refreshed; if none is stored, the like is just
        // logged.
        selectedCommentView?.refreshLikeState()
        selectedCommentView = null
        (screen as? IForumCommentsActivity)?.logAnalyticsLikeSent()
    }

    @Suppress("unused")
    fun onEventMainThread(event: EventCommentDeleteSuccess) {
        // The deleted comment's view is marked DELETED rather than removed, and the stored list is
        // left unchanged.
        selectedCommentView?.handleNewCommentState(CommentState.DELETED)
        selectedCommentView = null
        (screen as? IForumCommentsActivity)?.logAnalyticsCommentDeleted()
    }

    @Suppress("unused")
    fun onEventMainThread(event: EventGetCommentByIdSuccess) {
        // A null model does nothing, so no sub-comment load starts.
        event.commentModel?.let {
            (screen as? IForumCommentsActivity)?.onMainCommentReceived(it)
            isNeedToRefreshCommentsAfterGettingMainCommentData = true
            loadCommentsAfterGettingMainComment()
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: EventPostCommentSuccess) {
        (screen as? IForumCommentsActivity)?.resetBottomCommentBar()
        // Step the last page forward whenever the saved count is a non-zero multiple of 10
        with(forumInteractor) {
            // With a saved count of 20, lastCommentsPage goes from 2 to 3; with 15 or 0 it stays
            // the same, and the screen then reloads the last comments.
            if (savedCommentContentCount != 0 && savedCommentContentCount % 10 == 0) {
                lastCommentsPage += 1
            }
        }
        (screen as? IForumCommentsActivity)?.logAnalyticsSendComment(event.commentModel)
        (screen as? IForumCommentsActivity)?.loadLastComments()
    }
}
