/*
 * Shows one forum comment thread: the main comment on top, its replies in a paged RecyclerView,
 * and a bottom bar for writing a reply with an optional camera or gallery photo. The screen is the
 * view for an injected presenter. initContent resets the presenter's paging state and reads the
 * ids from the intent, and the presenter then calls back into the override methods to fill the UI.
 * The presenter's currentLoadingDirection decides whether reaching the bottom or the top of the
 * list loads more. Actions that change data require login or else start registration, and unread
 * replies are marked read through a debounced timer.
 */
package hu.belnenia.miluklub.presentation.forum

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.imageview.ShapeableImageView
import com.google.firebase.analytics.ktx.logEvent
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.CvAutoComplete
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.DirectionEnum
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.HeaderType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.ZoomImageActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.presentation.base.uicomponents.ForumBottomCommentBar
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.IForumBottomCommentBar
import hu.belnenia.miluklub.presentation.forum.adapter.CommentModelRecyclerViewAdapter
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.CommentState
import hu.belnenia.miluklub.stub.ConversationModel
import hu.belnenia.miluklub.util.CryptoHelper
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.ImageHelper

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_forum_comments.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.android.ext.android.inject

class ForumCommentsActivity : BaseActivity(), IForumCommentsActivity {

    private val forumPresenter: IForumCommentsPresenter by inject()
    private val preferences: IPreferences by inject()

    /**
     * Set in handleIntentExtras. Bundle.getLong yields 0 rather than null when the bundle exists
     * but lacks the key, so null only means the intent had no extras at all.
     */
    override var conversationId: Long? = null
    override var mainCommentId: Long? = null
    override var mainComment: CommentModel? = null
    override var mainCommentView: CommentView? = null
    private var commentBar: ForumBottomCommentBar? = null
    private var conversationName = ""
    /**
     * Built at construction time. Reading forumPresenter here resolves the lazy Koin injection at
     * once, and the cast requires the injected presenter to also be a BasePresenter.
     */
    internal var commentAdapter: CommentModelRecyclerViewAdapter =
        CommentModelRecyclerViewAdapter(this, forumPresenter as BasePresenter, this)
    /**
     * Sequence of the comment whose read request was last sent. -1 means none yet, so any comment
     * with sequence 0 or more counts as newer. It changes only when a scheduled read task runs.
     */
    private var highestUnreadCommentSequence: Int = -1
    /**
     * Replaced by a new Timer each time a newer unread comment is seen, because a cancelled
     * java.util.Timer cannot schedule again. It is null until the first unread comment.
     */
    private var highestUnreadCommentSequenceTimer: Timer? = null
    /**
     * Milliseconds a newer unread comment must stay the latest one before its read request is
     * sent.
     */
    private val highestUnreadCommentSequenceTimerDelay: Long = 500

    override fun getPresenter(): ICvPresenter {
        return forumPresenter
    }

    override fun initContent() {
        setContentView(R.layout.activity_forum_comments)
        setupHeader()

        // Direction, saved count and comment list are reset before handleIntentExtras starts
        // loading, so each load begins downward from an empty list. setupPaging runs last and adds
        // one scroll listener per initContent call.
        forumPresenter.currentLoadingDirection = DirectionEnum.DOWNWARD
        forumPresenter.resetSavedCommentContentCount()
        forumPresenter.emptyCommentsList()
        handleIntentExtras()
        setupPaging()
    }

    override fun onBackPressed() {
        // Back reaches the default handling only through this branch, so with no commentBar the
        // press does nothing. The screen is left directly when no image was picked and the text
        // field is null, empty or whitespace.
        commentBar?.let {

            if (it.forumImagePreview == null && it.findViewById<CvAutoComplete>(R.id.etComment)?.text.isNullOrBlank()) {
                super.onBackPressed()
            } else {
                //Should show a dialog if the activity should be left in any case.
                showLeaveScreenConfirmationDialog()
            }
        }
    }

    /**
     * Shows a confirmation dialog, that will ask if the user really wants to leave the screen or not.
     * This happens when there is a possibility for losing some data like uploaded images or already typed message.
     */
    private fun showLeaveScreenConfirmationDialog() {
        val alertDialog = buildDialog(
            title = getString(R.string.forum_dialog_title_leave_comment_screen),
            message = getLanguageString(R.string.forum_dialog_message_leave_comment_screen)
        )

        alertDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getLanguageString(R.string.cancel)
        ) { _, _ ->
            alertDialog.dismiss()
        }

        // finish() is called directly, so the onBackPressed check does not run again and the
        // unsent text and image are dropped.
        alertDialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getLanguageString(R.string.exit)
        ) { _, _ ->
            finish()
        }

        alertDialog.show()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // handleIntentExtras reads the intent property, so without setIntent a reused instance
        // would keep loading the old conversation.
        setIntent(intent)

        handleIntentExtras()
    }

    /**
     * Handles the intent extras. It checks if there are any extras in the intent, and if so, it stores
     * the conversation and main comment ids and requests the conversation.
     */
    private fun handleIntentExtras() {
        // Paging is reset before the new ids are read, so an instance reused through onNewIntent
        // starts again from the first page.
        forumPresenter.resetPaging()


        // With no extras, the ids keep their previous values (null on first launch) and
        // loadDataForScreen still runs.
        intent.extras?.let { bundle ->
            conversationId = bundle.getLong("EXTRA_PARAM_CONVERSATION_ID")
            commentAdapter.conversationId = conversationId
            // getConversation runs before mainCommentId is updated, so it gets only the
            // conversation id.
            forumPresenter.getConversation(conversationId)
            mainCommentId = bundle.getLong("EXTRA_PARAM_COMMENT_ID")
        }

        forumPresenter.loadDataForScreen()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saved under the same keys the intent extras use; null ids are skipped rather than
        // written.
        conversationId?.let { outState.putLong("EXTRA_PARAM_CONVERSATION_ID", it) }
        mainCommentId?.let { outState.putLong("EXTRA_PARAM_COMMENT_ID", it) }
    }

    /**
     * Handles the click coming from the comment bar section's camera image. It opens the user's camera
     * where the user can take a new image to attach to his comment.
     */
    private fun handleCameraClicked() {
        // If the camera permission is missing, the request goes through the Permissions library
        // and capture starts only from onGranted. A denial leaves the screen unchanged.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Permissions.check(this@ForumCommentsActivity, Manifest.permission.CAMERA, null, object : PermissionHandler() {
                override fun onGranted() {
                    dispatchImageCaptureIntent()
                }

                override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {

                }
            })
        } else {
            dispatchImageCaptureIntent()
        }
    }

    /**
     * Handles the click coming from the comment bar section's gallery image. It checks for the needed
     * permission(s) and if the user accepts the storage permission, it allows the user to go to the
     * gallery app to be able to attach an already existing image from his gallery.
     */
    private fun handleGalleryClicked() {
        // The picked image comes back through onActivityResult with SELECT_PICTURE_REQUEST_CODE.
        checkStoragePermissionAndOpenGallery()
    }

    /**
     * Prepares the image to be uploaded on server as a form data preview image.
     *
     * @param previewBitmap the bitmap that contains the image data captured or chosen by the user.
     */
    private fun uploadPreviewImage(previewBitmap: Bitmap) {
        val byteArrayOutputStream = ByteArrayOutputStream()

        // scaleBitmap gets the byte limit and may return the same instance. The result is encoded
        // as JPEG at quality 100 into memory.
        val scaledBmp = ImageHelper.scaleBitmap(previewBitmap, Globals.FORUM_COMMENT_IMAGE_MAX_SIZE_IN_BYTES)
        scaledBmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        // When scaling made a new bitmap, the original is recycled and must not be used again.
        // Either way the kept bitmap is stored as the bar's preview, but it is not shown until
        // handleTemporaryImageUploaded puts it into the preview view.
        if (scaledBmp != previewBitmap) {
            previewBitmap.recycle()
            commentBar?.forumImagePreview = scaledBmp
        } else {
            commentBar?.forumImagePreview = previewBitmap
        }

        // The whole encoded image goes into one multipart part named image with file name
        // image.jpeg. The resulting URL returns through handleTemporaryImageUploaded.
        var requestFile = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            byteArrayOutputStream.toByteArray()
        )
        forumPresenter.uploadTemporaryImage(
            MultipartBody.Part.createFormData(
                "image",
                "image.jpeg",
                requestFile
            )
        )

        // Closing a ByteArrayOutputStream has no effect, and its bytes were already copied by
        // toByteArray.
        byteArrayOutputStream.close()
    }

    override fun handleConversationClosed(conversationModel: ConversationModel) {
        // The title is kept as the label parameter of every analytics event this screen logs.
        conversationName = conversationModel.title.toString()
        // A closed conversation shows the closed notice and hides the bar and the no-data text.
        // Later visibility updates check this notice so the bar stays hidden.
        if (conversationModel.isClosed == true) {
            tvConversationClosed.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
            commentBar?.visibility = View.GONE
        }
    }

    override fun setupForumCommentBar() {
        // The bar is created once and reused. On later calls the child at index 1 of
        // llForumCommentBar is removed before the bar is added again, which relies on the bar
        // sitting at that index.
        if (commentBar == null) {
            commentBar = ForumBottomCommentBar(this)
        } else {
            llForumCommentBar.removeViewAt(1)
        }

        // sendComment becomes the bar's send callback and receives the typed text.
        commentBar?.setupIcons(this::sendComment)

        commentBar?.setIForumBottomCommentBar(object : IForumBottomCommentBar {
            override fun onForumInputHasFocus(v: View) {
                // Logged-out users get the registration popup instead. In both redirect cases
                // focus is cleared so the field does not stay active behind the other screen or
                // flow.
                if (forumPresenter.isLoggedIn()) {
                    //If the user is already logged in and has an alias, should check if the PREF_KEY_NEED_TO_SHOW_FORUM_RULES
                    //is true. If so, the user has not accepted the rules yet, so we should open the rules screen.
                    //Without an alias the rules and alias screen is opened as well.
                    if (!forumPresenter.hasNickname() || preferences.getBoolDefaultTrue("PREF_KEY_NEED_TO_SHOW_FORUM_RULES")!!) {
                        v.clearFocus()
                        navigate(ForumRulesAndAliasActivity::class.java)
                    }
                } else {
                    v.clearFocus()
                    forumPresenter.startPopupRegistrationFlow(false, "forum")
                }
            }

            override fun onInfoButtonPressed() {
                if (forumPresenter.isLoggedIn()) {
                    navigate(ForumRulesAndAliasActivity::class.java)
                } else {
                    forumPresenter.startPopupRegistrationFlow(false, "forum")
                }
            }

        })
        llForumCommentBar.addView(commentBar)

        commentBar?.setOnCameraClickListener {
            if (forumPresenter.isLoggedIn()) {
                handleCameraClicked()
            } else {
                forumPresenter.startPopupRegistrationFlow(false, "forum")
            }
        }

        commentBar?.setOnGalleryClickListener {
            if (forumPresenter.isLoggedIn()) {
                handleGalleryClicked()
            } else {
                forumPresenter.startPopupRegistrationFlow(false, "forum")
            }
        }

        // The presenter is called only once the upload has returned a URL. Clearing the preview is
        // left to removeTemporaryImageAndCloseSection, which this listener does not call.
        commentBar?.setOnTemporaryImageDeleteListener {
            if (forumPresenter.isLoggedIn()) {
                commentBar?.previewImageURL?.let { imageUrl ->
                    forumPresenter.deleteTemporaryImage(imageUrl)
                }
            } else {
                forumPresenter.startPopupRegistrationFlow(false, "forum")
            }
        }
    }

    /**
     * Builds the reply with the main comment as parent and state NORMAL. imageUrl is the uploaded
     * temporary image URL, or null when no upload finished.
     */
    private fun sendComment(content: String) {
        val sendComment = CommentModel()
        sendComment.content = content
        sendComment.parentId = mainCommentId
        sendComment.state = CommentState.NORMAL
        sendComment.imageUrl = commentBar?.previewImageURL

        forumPresenter.sendCommentWithParent(conversationId, sendComment)
    }

    override fun logAnalyticsSendComment(commentModel: CommentModel) {
        // The user id is sent only as an MD5 hash. getProfileModel() must be non-null here or the
        // !! throws.
        forumPresenter.firebaseAnalytics.logEvent("put_comment") {
            param("category", "Forum")
            param("label", this@ForumCommentsActivity.conversationName)
            param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
        }

        // A second event, upload_picture, is logged only when the sent comment carries a non-blank
        // image URL.
        if (!commentModel.imageUrl.isNullOrBlank()) {
            forumPresenter.firebaseAnalytics.logEvent("upload_picture") {
                param("category", "Forum")
                param("label", this@ForumCommentsActivity.conversationName)
                param(
                    "id",
                    CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString())
                )
            }
        }
    }

    override fun resetBottomCommentBar() {
        // Image state is cleared first and the typed text second, leaving the bar ready for the
        // next reply.
        removeTemporaryImageAndCloseSection()
        commentBar?.findViewById<CvAutoComplete>(R.id.etComment)?.text?.clear()
    }

    override fun removeTemporaryImageAndCloseSection() {
        commentBar?.forumImagePreview = null
        // previewImageURL is nulled so the next sendComment does not attach the removed image.
        commentBar?.previewImageURL = null
        commentBar?.setImagePreview(null)
    }

    override fun handleTemporaryImageUploaded(imageUrl: String) {
        commentBar?.previewImageURL = imageUrl
        // Shows the bitmap stored by uploadPreviewImage only now that the server returned its URL.
        commentBar?.setImagePreview(commentBar?.forumImagePreview)
    }

    override fun loadLastComments() {
        forumPresenter.loadLastComments(
            conversationId,
            mainCommentId,
            false
        )
    }

    override fun handleLastComments(comments: ArrayList<CommentModel>, contentCount: Int) {
        // setupAdapter attaches the adapter only on its first call. The list is then cleared so
        // these comments replace whatever was shown.
        setupAdapter()
        commentAdapter.clearList()
        // More than 10 comments switches to UPWARD, so further pages load when the list reaches
        // its top. For example, a count of 25 gives UPWARD and a count of 7 gives DOWNWARD.
        forumPresenter.currentLoadingDirection = if (contentCount > 10) {
            DirectionEnum.UPWARD
        } else {
            DirectionEnum.DOWNWARD
        }
        commentAdapter.addComments(comments, forumPresenter.currentLoadingDirection)
        // mainCommentView must already exist, that is onMainCommentReceived must have run, or the
        // !! throws.
        mainCommentView!!.setCommentCountText(contentCount, 0)
        // itemCount is one past the last index, so this scrolls the list to its end where the
        // newest comments are.
        rvCommentsList.smoothScrollToPosition(commentAdapter.itemCount)
        hidePagingLoader()
    }

    override fun emptyCommentsRecyclerView() {
        commentAdapter.clearList()
    }

    /**
     * Sets up the header.
     */
    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(headerButton: HeaderButtonType) {
                when (headerButton) {
                    // Only the left button is handled. It goes through onBackPressed so the header
                    // back button gets the same unsent-content check.
                    HeaderButtonType.LEFT -> onBackPressed()
                    else -> {
                    }
                }
            }
        }, HeaderButtonType.LEFT)
    }

    /**
     * Sets up the paging on the comments recycler view.
     *
     */
    private fun setupPaging() {
        rvCommentsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Runs on every scroll state change. With DOWNWARD it loads more when the list
                // cannot scroll further down (direction 1); with UPWARD the next check loads when
                // it cannot scroll further up (direction -1). Only the branch matching
                // currentLoadingDirection can fire.
                if (!recyclerView.canScrollVertically(1) && forumPresenter.currentLoadingDirection == DirectionEnum.DOWNWARD) {
                    forumPresenter.loadMoreComments(
                        conversationId, mainCommentId,
                        false, DirectionEnum.DOWNWARD
                    )
                }

                if (!recyclerView.canScrollVertically(-1) && forumPresenter.currentLoadingDirection == DirectionEnum.UPWARD) {
                    forumPresenter.loadMoreComments(
                        conversationId, mainCommentId,
                        false, DirectionEnum.UPWARD
                    )
                }
            }
        })
    }

    override fun onMainCommentReceived(mainComment: CommentModel) {
        // The CommentView is created and added to llMainComment once. Later calls reuse it and
        // only re-init its content.
        if (mainCommentView == null) {
            mainCommentView = CommentView(this)
            llMainComment.addView(mainCommentView)
        }

        this.mainComment = mainComment
        mainCommentView!!.commentModel = this.mainComment
        // init gets the current user's id, or null when there is no profile model.
        mainCommentView!!.init(this.mainComment!!, forumPresenter.getProfileModel()?.id)
        mainCommentView!!.setupMainCommentMode()

        //Loads the attached image at screen width and shows the preview image once it is ready
        mainComment.imageUrl?.let { imageUrl ->
            val requestListener = object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide carry on with its default failure handling; the
                    // preview marker stays as it was.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The preview marker is shown only after a successful load. Returning false
                    // lets Glide still set the drawable on the target.
                    mainCommentView?.findViewById<ImageView>(R.id.ivPreviewImage)?.visibility = View.VISIBLE
                    return false
                }
            }

            val commentImageView = mainCommentView!!.findViewById<ImageView>(R.id.ivCommentAttachedImage)
            // The requested width is the screen width converted to dp.
            forumPresenter.getImageForImageView(
                imageUrl,
                commentImageView,
                R.drawable.background_head_image_small_border,
                ViewHelper.pixelToDp(ViewHelper.getScreenWidth(applicationContext)),
                false,
                requestListener
            )

            // Tapping the attached image opens ZoomImageActivity with the image URL and the
            // COMMENT header type passed as its ordinal.
            mainCommentView!!.findViewById<ShapeableImageView>(R.id.ivCommentAttachedImage).setOnClickListener {
                navigate(
                    ZoomImageActivity::class.java,
                    Pair("EXTRA_PARAM_IMAGE_URL", imageUrl),
                    Pair("HEADER_TYPE", HeaderType.COMMENT.ordinal)
                )
            }
        }

        mainCommentView!!.setOnMoreClickListener {
            if (forumPresenter.isLoggedIn()) {
                // The context menu gets the current user's id, or null, together with this
                // activity as the handler for the chosen action.
                mainCommentView!!.showContextMenu(
                    forumPresenter.getProfileModel()?.id,
                    this
                )
            } else {
                forumPresenter.startPopupRegistrationFlow(false, "forum")
            }
        }

        mainCommentView!!.findViewById<ConstraintLayout>(R.id.clLike).setOnClickListener {
            likeComment(mainCommentView!!)
        }

        // liked must be non-null. It picks the filled or the outline thumbs-up icon.
        if (mainComment.liked!!) {
            mainCommentView!!.findViewById<ImageView>(R.id.ivLike).setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_thumbs_up_filled
                )
            )
        } else {
            mainCommentView!!.findViewById<ImageView>(R.id.ivLike).setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_thumbs_up
                )
            )
        }
    }

    override fun showCommentsForMainComment(comments: ArrayList<CommentModel>) {
        setupAdapter()

        commentAdapter.addComments(comments, forumPresenter.currentLoadingDirection)

        // The bar follows the closed notice, so a closed conversation keeps it hidden even after
        // comments arrive.
        if (tvConversationClosed.visibility == View.VISIBLE) {
            commentBar?.visibility = View.GONE
        } else {
            commentBar?.visibility = View.VISIBLE
        }

        hidePagingLoader()
    }

    private fun setupAdapter() {
        // The adapter and the read-tracking listener are attached only the first time. The
        // listener is added only if the user was logged in at that moment, so logging in later on
        // the same screen does not add it.
        if (rvCommentsList.adapter == null) {
            rvCommentsList.adapter = commentAdapter
            if ((forumPresenter as BasePresenter).isLoggedIn()) {
                attachScrollStateChangeListenerToMarkReadComments()
            }
        }
    }

    /**
     * A listener that checks every visible comment for being unread when the user scrolls on the comments list and stops scrolling.
     */
    private fun attachScrollStateChangeListenerToMarkReadComments() {
        val layoutManager = rvCommentsList.layoutManager
        // The list's layout manager must be a LinearLayoutManager; the cast throws otherwise.
        val linearLayoutManager: LinearLayoutManager = layoutManager as LinearLayoutManager
        var firstCompletelyVisibleItemPosition: Int = 0
        var lastCompletelyVisibleItemPosition: Int = 0
        var visibleCommentsList: ArrayList<CommentModel>? = null

        rvCommentsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Checks run only once scrolling has fully stopped, not while the list is moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // These finders include partly visible rows, so a comment counts as seen even
                    // when only part of it is on screen.
                    firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                    lastCompletelyVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                    visibleCommentsList = commentAdapter.getVisibleCommentsByStartAndEndPositions(
                        firstCompletelyVisibleItemPosition,
                        lastCompletelyVisibleItemPosition
                    )
                    visibleCommentsList?.forEach { visibleComment ->
                        handlePossibleNewComment(visibleComment)
                    }
                }
            }
        })
    }

    /**
     * Checks if a comment is getting visible to the user, and mark it as read.
     *
     * @param commentModel the possibly new comment.
     */
    internal fun handlePossibleNewComment(commentModel: CommentModel) {
        // Comments already read are skipped; readComment must be non-null.
        if (commentModel.readComment!!) {
            return
        }
        // Debounce: each newer unread comment cancels the pending task and schedules its own. With
        // visible unread sequences 3, 4 and 5 and a highest of -1, all three pass this check
        // because the field changes only when a task runs. 4 cancels 3 and 5 cancels 4, so after
        // 500 ms only comment 5 is sent and the highest becomes 5.
        if (commentModel.sequence!! > highestUnreadCommentSequence) {
            //If new highest unread comment, stop highest unread comment timer
            stopHighestUnreadCommentSequenceTimer()

            //Then start a new timer with trigger handler for mark as read
            highestUnreadCommentSequenceTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's background thread, so the field update and the
                    // presenter call are moved to the UI thread.
                    runOnUiThread {
                        highestUnreadCommentSequence = commentModel.sequence!!
                        forumPresenter.readComment(
                            conversationId!!,
                            commentModel.id!!,
                            false
                        )
                    }
                }
            }, highestUnreadCommentSequenceTimerDelay)
        }
    }

    private fun stopHighestUnreadCommentSequenceTimer() {
        // Timer.cancel drops any pending read task, and a cancelled Timer accepts no new tasks. A
        // fresh Timer therefore replaces it, and the caller's !! depends on this assignment.
        highestUnreadCommentSequenceTimer?.cancel()
        highestUnreadCommentSequenceTimer = Timer()
    }

    override fun handleNoCommentsTextVisibility(visibility: Int) {
        // A closed conversation overrides the requested visibility and keeps both the no-data text
        // and the bar hidden. Otherwise the bar is shown and the text takes the given value.
        if (tvConversationClosed.visibility == View.VISIBLE) {
            tvNoData.visibility = View.GONE
            commentBar?.visibility = View.GONE
        } else {
            commentBar?.visibility = View.VISIBLE
            tvNoData.visibility = visibility
        }
    }

    override fun hidePagingLoader() {
        clListLoader.visibility = View.GONE
    }

    override fun showPagingLoader() {
        clListLoader.visibility = View.VISIBLE
    }

    override fun likeComment(commentView: CommentView?) {
        // Like, report and delete follow the same pattern: the presenter gets the conversation id
        // and the view, and logged-out users are sent to registration instead.
        if (forumPresenter.isLoggedIn()) {
            forumPresenter.likeComment(conversationId, commentView)
        } else {
            forumPresenter.startPopupRegistrationFlow(false, "forum")
        }
    }

    override fun logAnalyticsLikeSent() {
        forumPresenter.firebaseAnalytics.logEvent("like_comment") {
            param("category", "Forum")
            param("label", this@ForumCommentsActivity.conversationName)
            // As in the other analytics events, the label is the conversation title and the id is
            // the MD5 hash of the profile id, which must exist.
            param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
        }
    }

    override fun reportComment(commentView: CommentView?) {
        if (forumPresenter.isLoggedIn()) {
            forumPresenter.reportComment(conversationId, commentView)
        } else {
            forumPresenter.startPopupRegistrationFlow(false, "forum")
        }
    }

    override fun logAnalyticsCommentReported() {
        forumPresenter.firebaseAnalytics.logEvent("report_comment") {
            param("category", "Forum")
            param("label", this@ForumCommentsActivity.conversationName)
            param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
        }
    }

    override fun deleteComment(commentView: CommentView?) {
        if (forumPresenter.isLoggedIn()) {
            forumPresenter.deleteComment(conversationId, commentView)
        } else {
            forumPresenter.startPopupRegistrationFlow(false, "forum")
        }
    }

    override fun logAnalyticsCommentDeleted() {
        forumPresenter.firebaseAnalytics.logEvent("delete_comment") {
            param("category", "Forum")
            param("label", this@ForumCommentsActivity.conversationName)
            param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
        }
    }

    override fun editComment(commentView: CommentView?) {
        val comment = commentView?.commentModel

        // Does nothing when the view or its model is null. The presenter is told which view is
        // being edited before the edit screen starts.
        comment?.let {

            forumPresenter.startEditCommentFlow(commentView)

            val intent = Intent(this, ForumEditCommentActivity::class.java)
            // Both ids must be non-null. The edit screen returns the comment id under the same
            // key, which is read back in onActivityResult.
            intent.putExtra("EXTRA_PARAM_CONVERSATION_ID", conversationId!!)
            intent.putExtra("EXTRA_PARAM_COMMENT_ID", comment.id!!)
            startActivityForResult(
                intent,
                Globals.FORUM_EDIT_COMMENT_ACTIVITY_REQUEST_CODE
            )
        }
    }

    override fun logAnalyticsCommentEdited() {
        forumPresenter.firebaseAnalytics.logEvent("edit_comment") {
            param("category", "Forum")
            param("label", this@ForumCommentsActivity.conversationName)
            param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled. Cancelled picks, captures or edits go straight to
        // the superclass call.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //Gallery
                Globals.SELECT_PICTURE_REQUEST_CODE -> {
                    // The picked content URI is opened and decoded, and use closes the stream
                    // after decoding.
                    data?.data?.let {
                        val imageStream = contentResolver.openInputStream(it)
                        val previewBitmap = imageStream.use { BitmapFactory.decodeStream(it) }

                        uploadPreviewImage(previewBitmap)
                    }
                }
                //Camera
                Globals.IMAGE_CAPTURE_REQUEST_CODE -> {
                    // The EXIF data is read from ImageHelper's current photo URI, while the pixels
                    // are decoded from its current photo path. The rotation step needs both.
                    val imageStream = contentResolver.openInputStream(ImageHelper.currentPhotoUri)
                    val ei: ExifInterface = imageStream!!.use { ExifInterface(it) }
                    var previewBitmap = BitmapFactory.decodeFile(ImageHelper.currentPhotoPath)
                    previewBitmap = ImageHelper.checkExifDataAndRotateBitmapIfNeeded(ei, previewBitmap)

                    //Cleanup temporary picture
                    val file = File(ImageHelper.currentPhotoPath)
                    // The temporary file is deleted once the bitmap is in memory; an IOException
                    // is ignored and the upload still happens.
                    try {
                        if (file.exists()) {
                            file.delete()
                        }
                    } catch (e: IOException) {
                    }

                    uploadPreviewImage(previewBitmap)
                }
                //Edited comment
                Globals.FORUM_EDIT_COMMENT_ACTIVITY_REQUEST_CODE -> {
                    data?.let { returnData ->
                        val commentId = returnData.getLongExtra("EXTRA_PARAM_COMMENT_ID", -1)
                        val commentModel = forumPresenter.getLocallyStoredCommentById(commentId)
                        commentModel?.let { comment -> forumPresenter.handleCommentEdited(comment) }
                    }
                }
            }
        }
        // The superclass is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data)
    }


}
