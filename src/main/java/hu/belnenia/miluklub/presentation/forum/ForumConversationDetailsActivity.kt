/*
 * Shows one forum conversation with a header, an optional related-article row, a sticky jump bar,
 * a paged comment list and a bottom bar for writing text and image comments. The activity reads
 * the conversation id from the intent and asks the injected presenter to fetch it. The presenter
 * then calls back into handleConversationReceived, handleComments and handleLastComments to fill
 * the views. More comments are requested in the presenter's currentLoadingDirection once the app
 * bar is collapsed and the list can't scroll further that way. Logged-out users get the
 * presenter's registration popup instead of the action, and unread comments left on screen are
 * marked read after a 500 ms debounce.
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
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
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
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsActivity
import hu.belnenia.miluklub.presentation.base.AppBarStateChangeListener
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.presentation.base.uicomponents.ConversationExpanded
import hu.belnenia.miluklub.presentation.base.uicomponents.ForumBottomCommentBar
import hu.belnenia.miluklub.presentation.base.uicomponents.ForumRelatedArticleRow
import hu.belnenia.miluklub.presentation.base.uicomponents.ForumStickyHeader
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
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.android.ext.android.inject

/**
 * Acts as the view for the forum presenter: the presenter drives loading and calls the overridden
 * interface methods back, while the activity turns user input into presenter calls.
 */
class ForumConversationDetailsActivity : BaseActivity(), IForumConversationDetailsActivity {

    /**
     * Koin injection is lazy; getPresenter hands this same instance to the base activity.
     */
    private val forumPresenter by inject<IForumConversationDetailsPresenter>()
    private val preferences by inject<IPreferences>()

    /**
     * Stays null until handleIntentExtras runs; many methods unwrap it with !!, so they must only
     * run after initContent.
     */
    override var conversationId: Long? = null

    override fun getPresenter(): ICvPresenter = forumPresenter

    /**
     * Reading forumPresenter here resolves the lazy injection while the activity is being
     * constructed, and the cast requires the bound presenter to extend BasePresenter.
     */
    private val commentAdapter = CommentModelRecyclerViewAdapter(this, forumPresenter as BasePresenter, this)

    /**
     * Kept so that the previous header can be removed from llHeader before a new one is added when
     * the conversation loads again.
     */
    private var conversationHeader: ConversationExpanded? = null

    private var relatedArticleRow: ForumRelatedArticleRow? = null

    private var stickyHeader: ForumStickyHeader? = null

    /**
     * The layout must be set before setupHeader and setupPaging look up views. The read-tracking
     * sequence and the loading direction are reset before the first load is triggered.
     */
    override fun initContent() {
        setContentView(R.layout.activity_forum_conversation_details)
        setupHeader()
        highestUnreadCommentSequence = -1
        forumPresenter.currentLoadingDirection = DirectionEnum.DOWNWARD
        forumPresenter.resetSavedCommentContentCount()

        handleIntentExtras()
        setupPaging()

    }

    /**
     * The activity can be reused with a new conversation, so setIntent must come first; otherwise
     * handleIntentExtras would read the old extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntentExtras()
    }

    /**
     * Clears paging and the loaded comments before switching ids so that comments from the
     * previous conversation are not merged in. A missing extras bundle throws here, and a bundle
     * without the key yields 0.
     */
    private fun handleIntentExtras() {
        forumPresenter.resetPaging()
        forumPresenter.emptyCommentsList()
        conversationId = intent.extras!!.getLong("EXTRA_PARAM_CONVERSATION_ID")
        commentAdapter.conversationId = conversationId
        forumPresenter.isNeedToReloadComments = true
        forumPresenter.getConversationById(conversationId!!)
    }

    /**
     * Stores the id under the same key the intent extra uses.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        conversationId?.let { outState.putLong("EXTRA_PARAM_CONVERSATION_ID", it) }
    }

    private var commentBar: ForumBottomCommentBar? = null
    /**
     * Replaced by a fresh Timer each time a newer unread comment schedules a read report.
     */
    private var highestUnreadCommentSequenceTimer: Timer? = null

    /**
     * Everything runs inside commentBar?.let, so the press has an effect only after
     * setupForumCommentBar has created the bar. A pending image or typed text leads to a
     * confirmation dialog instead of leaving.
     */
    override fun onBackPressed() {
        commentBar?.let {
            if (it.getForumImagePreview() == null) {
                // The comparison with false is true when the field or its text is missing (null !=
                // false) or when the text is blank, so only text with visible characters blocks
                // leaving.
                if (it.findViewById<CvAutoComplete>(R.id.etComment)?.text?.isNullOrBlank() != false) {
                    super.onBackPressed()
                    return
                }
            }

            showLeaveScreenConfirmationDialog()
        }
    }

    /**
     * Cancel just closes the dialog; Exit finishes the activity and drops the draft.
     */
    private fun showLeaveScreenConfirmationDialog() {
        val dialog: AlertDialog = buildDialog(
            title = getString(R.string.forum_dialog_title_leave_comment_screen),
            message = getLanguageString(R.string.forum_dialog_message_leave_comment_screen)
        )

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getLanguageString(R.string.cancel)) { _, _ ->
            dialog.dismiss()
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getLanguageString(R.string.exit)) { _, _ ->
            finish()
        }

        dialog.show()
    }

    /**
     * On the first call the bar is created. On later calls the view at index 1 of
     * llForumCommentBar is removed before the same bar is added again, so the bar is expected to
     * sit at that index. Listeners are attached again on every call.
     */
    override fun setupForumCommentBar() {
        if (commentBar == null) {
            commentBar = ForumBottomCommentBar(this)
        } else {
            (findViewById<LinearLayout>(R.id.llForumCommentBar).removeViewAt(1))
        }

        commentBar?.setupIcons(::sendComment)
        commentBar?.setIForumBottomCommentBar(object : IForumBottomCommentBar {
            override fun onForumInputHasFocus(v: View) {
                if (forumPresenter.isLoggedIn()) {
                    // A logged-in user without a nickname, or one who still has to see the rules
                    // (the preference defaults to true), is taken to the rules/alias screen. Focus
                    // is cleared so the user cannot start typing first.
                    if (!forumPresenter.hasNickname() || preferences.getBoolDefaultTrue("PREF_KEY_NEED_TO_SHOW_FORUM_RULES")!!) {
                        v.clearFocus()
                        navigate(ForumRulesAndAliasActivity::class.java)
                    }
                } else {
                    forumPresenter.startPopupRegistrationFlow(true, "forum")
                }
            }

            override fun onInfoButtonPressed() {
                if (forumPresenter.isLoggedIn()) {
                    navigate(ForumRulesAndAliasActivity::class.java)
                } else {
                    forumPresenter.startPopupRegistrationFlow(true, "forum")
                }
            }
        })

        findViewById<LinearLayout>(R.id.llForumCommentBar).addView(commentBar)

        // The camera, gallery and delete actions all follow the same gate: logged-in users act,
        // others get the registration popup.
        commentBar?.setOnCameraClickListener {
            if (forumPresenter.isLoggedIn()) {
                handleCameraClicked()
            } else {
                forumPresenter.startPopupRegistrationFlow(true, "forum")
            }
        }

        commentBar?.setOnGalleryClickListener {
            if (forumPresenter.isLoggedIn()) {
                handleGalleryClicked()
            } else {
                forumPresenter.startPopupRegistrationFlow(true, "forum")
            }
        }
        commentBar?.setOnTemporaryImageDeleteListener {
            if (forumPresenter.isLoggedIn()) {
                // The temporary image is deleted on the server only when an upload URL has already
                // been stored; a preview that is still uploading has no URL yet.
                commentBar?.getPreviewImageURL()?.let {
                    forumPresenter.deleteTemporaryImage(it)
                }
            } else {
                forumPresenter.startPopupRegistrationFlow(true, "forum")
            }
        }
    }

    /**
     * The image URL is whatever handleTemporaryImageUploaded stored, or null for a text-only
     * comment.
     */
    private fun sendComment(comment: String) {
        val commentModel = CommentModel()
        commentModel.content = comment
        commentModel.state = CommentState.NORMAL
        commentModel.imageUrl = commentBar?.getPreviewImageURL()
        forumPresenter.sendComment(conversationId!!, commentModel)
    }

    /**
     * put_comment is always logged, and upload_picture is added when the comment carried an image.
     * The id parameter is the MD5 of the profile id. The conversation header and the profile must
     * both exist, or the !! throws.
     */
    override fun logAnalyticsSendComment(commentModel: CommentModel) {
        forumPresenter.firebaseAnalytics.logEvent("put_comment") {
            param("category", "Forum")
            param("label", conversationHeader!!.getConversationTitle())
            param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
        }

        if (!commentModel.imageUrl.isNullOrBlank()) {
            forumPresenter.firebaseAnalytics.logEvent("upload_picture") {
                param("category", "Forum")
                param("label", conversationHeader!!.getConversationTitle())
                param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
            }
        }
    }

    /**
     * The permission library prompts only when the camera permission is missing; a denial leaves
     * the screen unchanged.
     */
    private fun handleCameraClicked() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Permissions.check(this, Manifest.permission.CAMERA, null, object : PermissionHandler() {
                override fun onGranted() {
                    dispatchImageCaptureIntent()
                }

                override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {
                    // NOP
                }
            })
        } else {
            dispatchImageCaptureIntent()
        }
    }

    private fun handleGalleryClicked() {
        checkStoragePermissionAndOpenGallery()
    }

    /**
     * Scales the picture to a 1048576-byte limit, encodes it as JPEG at quality 100 into memory,
     * shows it as the preview and starts the upload. The server URL arrives later through
     * handleTemporaryImageUploaded.
     */
    private fun uploadPreviewImage(previewBitmap: Bitmap) {
        val bitmapOutputStream = ByteArrayOutputStream()
        // maximum image size in bytes
        val bitmap = ImageHelper.scaleBitmap(previewBitmap, 1048576L)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapOutputStream)

        // Bitmap does not override equals, so this checks whether scaling returned a new object.
        // If it did, the unscaled original is no longer needed and is recycled.
        if (bitmap != previewBitmap) {
            previewBitmap.recycle()
            commentBar?.setForumImagePreview(bitmap)
        } else {
            commentBar?.setForumImagePreview(previewBitmap)
        }

        // The same JPEG bytes that were just encoded are sent as the form part "image" named
        // image.jpeg.
        forumPresenter.uploadTemporaryImage(
            MultipartBody.Part.createFormData(
                "image", "image.jpeg",
                RequestBody.create(MediaType.parse("multipart/form-data"), bitmapOutputStream.toByteArray())
            )
        )
        // Closing comes after toByteArray has already copied the buffer.
        bitmapOutputStream.close()
    }

    private var appBarStateChangeListener: AppBarStateChangeListener? = null


    /**
     * Called after a comment is sent, so both the image state and the typed text are cleared.
     */
    override fun resetBottomCommentBar() {
        removeTemporaryImageAndCloseSection()
        commentBar?.findViewById<CvAutoComplete>(R.id.etComment)?.text?.clear()
    }

    /**
     * Clears all three pieces of image state (the local bitmap, the server URL and the shown
     * preview) so that sendComment attaches no image.
     */
    override fun removeTemporaryImageAndCloseSection() {
        commentBar?.setForumImagePreview(null)
        commentBar?.setPreviewImageURL(null)
        commentBar?.setImagePreview(null)
    }

    /**
     * The preview is only shown once the upload succeeds, using the bitmap that uploadPreviewImage
     * stored.
     */
    override fun handleTemporaryImageUploaded(url: String) {
        commentBar?.setPreviewImageURL(url)
        commentBar?.setImagePreview(commentBar?.getForumImagePreview())
    }

    /**
     * Each call registers a new pair of listeners on top of any registered earlier, and
     * appBarStateChangeListener points to the newest one.
     */
    override fun setupPaging() {
        appBarStateChangeListener = object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarStateChangeListener.State) {
                // Checks the listener's currentState rather than the state argument. Example: with
                // DOWNWARD loading and a list that can no longer scroll down
                // (canScrollVertically(1) is false), the next page below is requested. With UPWARD
                // loading at the top, older comments are requested. Any other combination loads
                // nothing.
                if (currentState == AppBarStateChangeListener.State.COLLAPSED) {

                    if (!findViewById<RecyclerView>(R.id.rvCommentModelList)
                            .canScrollVertically(1)
                        && forumPresenter.currentLoadingDirection == DirectionEnum.DOWNWARD
                    ) {
                        //handle loading more items at end of scroll
                        forumPresenter.loadComments(
                            conversationId,
                            null,
                            false,
                            DirectionEnum.DOWNWARD
                        )
                    } else if (!findViewById<RecyclerView>(R.id.rvCommentModelList)
                            .canScrollVertically(-1)
                        && forumPresenter.currentLoadingDirection == DirectionEnum.UPWARD
                    ) {
                        forumPresenter.loadComments(
                            conversationId,
                            null,
                            false,
                            DirectionEnum.UPWARD
                        )
                    }
                }
            }
        }

        findViewById<AppBarLayout>(R.id.aplMainContent).addOnOffsetChangedListener(
            appBarStateChangeListener
        )


        // Repeats the app bar check when the list's scroll state changes, so loading can start
        // either from the bar collapsing or from the list reaching its end.
        findViewById<RecyclerView>(R.id.rvCommentModelList).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // This cast is safe to use because the field is assigned earlier in this method.
                if ((appBarStateChangeListener as AppBarStateChangeListener).currentState == AppBarStateChangeListener.State.COLLAPSED) {

                    if (!recyclerView.canScrollVertically(1)
                        && forumPresenter.currentLoadingDirection == DirectionEnum.DOWNWARD
                    ) {
                        //handle loading more items at end of scroll
                        forumPresenter.loadComments(
                            conversationId,
                            null,
                            false,
                            DirectionEnum.DOWNWARD
                        )
                    } else if (!recyclerView.canScrollVertically(-1)
                        && forumPresenter.currentLoadingDirection == DirectionEnum.UPWARD
                    ) {
                        forumPresenter.loadComments(
                            conversationId,
                            null,
                            false,
                            DirectionEnum.UPWARD
                        )
                    }
                }

                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    private fun setupHeader() {
        // Only the left button is wired, and it goes through onBackPressed so that an unsent draft
        // still asks for confirmation.
        findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(
            object : HeaderView.HeaderButtonClickedListener {
                override fun onClick(button: HeaderButtonType) {
                    if (button == HeaderButtonType.LEFT) {
                        onBackPressed()
                    }
                }
            }, HeaderButtonType.LEFT
        )
    }

    /**
     * Rebuilds the header for each loaded conversation and removes the previous one first. The
     * placeholder stays as the background until the remote image loads.
     */
    private fun setupConversationHeader(conversationModel: ConversationModel) {
        if (conversationHeader != null) {
            findViewById<LinearLayout>(R.id.llHeader).removeView(conversationHeader)
        }
        conversationHeader = ConversationExpanded(applicationContext).also {
            it.enableHeaderMode()
            // The conversation's title and setFavourite must be non-null, because the !! throws
            // otherwise.
            it.setConversationTitle(conversationModel.title!!)
            it.setFavouriteVisible(conversationModel.setFavourite!!)
            it.setOnFavouriteClicked {
                if (forumPresenter.isLoggedIn()) {
                    forumPresenter.addFavouriteConversation(conversationModel.id)
                } else {
                    forumPresenter.startPopupRegistrationFlow(true, "forum")
                }
            }

            it.setBackgroundImage(R.drawable.placeholder)
        }

        // With no main image URL, the placeholder is kept.
        val mainImageUrl = ImageHelper.getMainImageUrlFromConversationModel(conversationModel)

        mainImageUrl?.let { url ->
            forumPresenter.getImageForImageView(
                url,
                conversationHeader!!.getImageView(),
                R.drawable.placeholder,
                ViewHelper.pixelToDp(ViewHelper.getScreenWidth(this)),
                false
            )
        }

        findViewById<LinearLayout>(R.id.llHeader).addView(conversationHeader)
    }

    /**
     * Only a closed conversation changes the views: the closed label replaces the "no comments"
     * label and the comment bar is hidden.
     */
    private fun handleConversationClosed(isClosed: Boolean) {
        if (isClosed) {
            findViewById<TextView>(R.id.tvConversationClosed).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNoComments).visibility = View.GONE
            commentBar?.visibility = View.GONE
        }

    }

    /**
     * A null conversation is ignored. Otherwise the views are built in this order: header, related
     * article when present, closed state, sticky header. isClosed must be non-null.
     */
    override fun handleConversationReceived(conversation: ConversationModel?) {
        conversation?.let {
            setupConversationHeader(it)
            if (conversation.article != null) {
                setupRelatedArticle(it)
            }
            handleConversationClosed(it.isClosed!!)
            setupStickyHeader(it)
        }
    }

    /**
     * Rebuilds the related-article row. The title is optional, and a tap logs analytics and then
     * opens the article only if it has a URL.
     */
    private fun setupRelatedArticle(conversationModel: ConversationModel) {
        if (relatedArticleRow != null) {
            findViewById<LinearLayout>(R.id.llHeader).removeView(relatedArticleRow)
        }

        relatedArticleRow = ForumRelatedArticleRow(this)
        conversationModel.article?.let { article ->

            article.title?.let {
                relatedArticleRow!!.setArticleTitle(it)
            }

            relatedArticleRow!!.setOnClickListener {
                forumPresenter.firebaseAnalytics.logEvent("conversation_related_article") {
                    param("category", "Forum")
                    param("label", conversationHeader!!.getConversationTitle())
                    // This uses a safe call, so with no profile the hashed text is the string
                    // "null".
                    param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()?.id.toString()))
                }

                article.url?.let {
                    navigate(
                        ArticleDetailsActivity::class.java,
                        Pair("EXTRA_PARAM_ARTICLE_URL", it)
                    )
                }
            }
        }


        findViewById<LinearLayout>(R.id.llHeader).addView(relatedArticleRow)
    }

    /**
     * Rebuilds the jump bar. Jumping to the end asks the presenter for the last comments, which
     * come back through handleLastComments. Jumping to the start reloads from the beginning.
     */
    private fun setupStickyHeader(conversationModel: ConversationModel) {
        if (stickyHeader != null) {
            findViewById<LinearLayout>(R.id.llJump).removeView(stickyHeader)
        }
        stickyHeader = ForumStickyHeader(this).also {
            it.setConversation(conversationModel)
            it.setJumpToEndClickListener {
                forumPresenter.loadLastComments(conversationId, null, false)
            }

            it.setJumpToStartClickListener {
                loadFirstComments()
            }
        }

        findViewById<LinearLayout>(R.id.llJump).addView(stickyHeader)
    }

    /**
     * Appends a page in the current loading direction, so the adapter can place it below or above
     * the existing comments.
     */
    override fun handleComments(comments: ArrayList<CommentModel>) {
        findViewById<LinearLayout>(R.id.llJump).visibility = View.VISIBLE
        setupAdapter()
        commentAdapter.addComments(comments, forumPresenter.currentLoadingDirection)
        hidePagingLoader()
    }

    /**
     * The adapter is attached only once. The mark-read listener is added then, and only if the
     * user is logged in at that moment.
     */
    private fun setupAdapter() {
        if (findViewById<RecyclerView>(R.id.rvCommentModelList).adapter == null) {
            findViewById<RecyclerView>(R.id.rvCommentModelList).adapter = commentAdapter

            if ((forumPresenter as BasePresenter).isLoggedIn()) {
                attachScrollStateChangeListenerToMarkReadComments()
            }
        }
    }

    /**
     * Switches back to forward paging from the top. Nested scrolling is turned back on so that the
     * app bar collapses with the list again.
     */
    private fun loadFirstComments() {
        forumPresenter.currentLoadingDirection = DirectionEnum.DOWNWARD
        forumPresenter.reloadComments()
        findViewById<RecyclerView>(R.id.rvCommentModelList).isNestedScrollingEnabled = true
    }

    /**
     * Replaces the list with the final comments. Example: contentCount 25 is over 10, so the
     * direction becomes UPWARD and reaching the top loads older comments. With 7 it stays
     * DOWNWARD. The app bar stays expanded only when contentCount is 1.
     */
    override fun handleLastComments(comments: ArrayList<CommentModel>, contentCount: Int) {
        findViewById<LinearLayout>(R.id.llJump).visibility = View.VISIBLE
        setupAdapter()

        setupPaging()
        commentAdapter.clearList()
        forumPresenter.currentLoadingDirection =
            if (contentCount > 10) DirectionEnum.UPWARD else DirectionEnum.DOWNWARD

        findViewById<AppBarLayout>(R.id.aplMainContent).setExpanded(contentCount == 1)
        // With nested scrolling off, scrolling toward the newest comments does not move the app
        // bar.
        findViewById<RecyclerView>(R.id.rvCommentModelList).isNestedScrollingEnabled = false

        commentAdapter.addComments(comments, forumPresenter.currentLoadingDirection)
        // Scrolls to the end so that the newest comment is in view.
        findViewById<RecyclerView>(R.id.rvCommentModelList)
            .smoothScrollToPosition(commentAdapter.itemCount)
        hidePagingLoader()
    }

    /**
     * When scrolling stops, each comment that is fully visible is checked for being unread.
     */
    private fun attachScrollStateChangeListenerToMarkReadComments() {
        val layoutManager =
            findViewById<RecyclerView>(R.id.rvCommentModelList).layoutManager as LinearLayoutManager
        var firstCompletelyVisibleItemPosition: Int
        var lastCompletelyVisibleItemPosition: Int
        lateinit var visibleCommentsList: ArrayList<CommentModel>

        findViewById<RecyclerView>(R.id.rvCommentModelList).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        firstCompletelyVisibleItemPosition =
                            layoutManager.findFirstCompletelyVisibleItemPosition()
                        lastCompletelyVisibleItemPosition =
                            layoutManager.findLastCompletelyVisibleItemPosition()

                        visibleCommentsList = commentAdapter.getVisibleCommentsByStartAndEndPositions(
                            firstCompletelyVisibleItemPosition,
                            lastCompletelyVisibleItemPosition
                        )


                        visibleCommentsList.forEach {
                            handlePossibleNewComment(it)
                        }
                    }
                }
            }
        )
    }

    /**
     * The largest sequence already reported as read. Only unread comments with a higher sequence
     * start a report, and the value is reset to -1 in initContent.
     */
    private var highestUnreadCommentSequence = -1
    private val highestUnreadCommentSequenceTimerDelay = 500L
    /**
     * Debounces read reports: each newer unread comment cancels the pending report and schedules
     * its own after 500 ms. Example: visible unread sequences 4, 5 and 6 with the field at -1 each
     * schedule in turn, so only 6 is reported and the field becomes 6; a later unread 5 is then
     * ignored. readComment and sequence must be non-null.
     */
    private fun handlePossibleNewComment(comment: CommentModel) {
        if (!comment.readComment!!) {
            if (comment.sequence!! > highestUnreadCommentSequence) {
                stopHighestUnreadCommentSequenceTimer()
                highestUnreadCommentSequenceTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the Timer's own thread, so the field update and the
                        // presenter call are moved to the UI thread.
                        runOnUiThread {
                            highestUnreadCommentSequence = comment.sequence!!

                            forumPresenter.readComment(
                                conversationId!!,
                                comment.id!!,
                                false
                            )
                        }
                    }
                }, highestUnreadCommentSequenceTimerDelay)
            }
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a new Timer is created here.
     * handlePossibleNewComment depends on that for its !!.
     */
    private fun stopHighestUnreadCommentSequenceTimer() {
        highestUnreadCommentSequenceTimer?.cancel()
        highestUnreadCommentSequenceTimer = Timer()
    }


    override fun hidePagingLoader() {
        findViewById<ConstraintLayout>(R.id.clListLoader).visibility = View.GONE

    }

    override fun showPagingLoader() {
        findViewById<ConstraintLayout>(R.id.clListLoader).visibility = View.VISIBLE
    }

    /**
     * The closed label takes priority over the empty label. With comments present (GONE), the jump
     * bar is shown and the header scrolls away. Otherwise the jump bar is hidden and scroll flag 0
     * keeps the header fixed.
     */
    override fun handleNoCommentsVisibility(visibility: Int) {
        if (findViewById<TextView>(R.id.tvConversationClosed).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.tvNoComments).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvNoComments).visibility = visibility
        }

        val params = findViewById<LinearLayout>(R.id.llHeader).layoutParams as AppBarLayout.LayoutParams

        if (visibility == View.GONE) {

            findViewById<LinearLayout>(R.id.llJump).visibility = View.VISIBLE
            params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL

        } else {

            findViewById<LinearLayout>(R.id.llJump).visibility = View.GONE
            params.scrollFlags = 0

        }

        // The params are assigned back and a layout is requested so that the new scroll flags take
        // effect.
        findViewById<LinearLayout>(R.id.llHeader).layoutParams = params
        findViewById<LinearLayout>(R.id.llHeader).requestLayout()
    }

    override fun setRecyclerViewNestedScrollingTrue() {
        findViewById<RecyclerView>(R.id.rvCommentModelList).isNestedScrollingEnabled = true
    }

    override fun conversationAddedToFavourites() {
        conversationHeader?.setFavouriteStar()
    }

    override fun emptyCommentsRecyclerView() {
        commentAdapter.clearList()
    }

    /**
     * Like, report and delete each pass the comment view to the presenter only for logged-in
     * users; others get the registration popup.
     */
    override fun likeComment(commentView: CommentView?) {
        if (forumPresenter.isLoggedIn()) {
            forumPresenter.likeComment(conversationId, commentView)
        } else {
            forumPresenter.startPopupRegistrationFlow(true, "forum")
        }

    }

    /**
     * The log methods each send one event with the same category, the conversation title as label
     * and the MD5 of the profile id, so they need the header and profile to be present.
     */
    override fun logAnalyticsLikeSent() {
        forumPresenter.firebaseAnalytics.logEvent("like_comment") {
            param("category", "Forum")
            param("label", conversationHeader!!.getConversationTitle())
            param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
        }
    }

    override fun reportComment(commentView: CommentView?) {
        if (forumPresenter.isLoggedIn()) {
            forumPresenter.reportComment(conversationId, commentView)
        } else {
            forumPresenter.startPopupRegistrationFlow(true, "forum")
        }
    }

    override fun logAnalyticsCommentReported() {
        forumPresenter.firebaseAnalytics.logEvent("report_comment") {
            param("category", "Forum")
            param("label", conversationHeader!!.getConversationTitle())
            param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
        }
    }

    override fun deleteComment(commentView: CommentView?) {
        if (forumPresenter.isLoggedIn()) {
            forumPresenter.deleteComment(conversationId, commentView)
        } else {
            forumPresenter.startPopupRegistrationFlow(true, "forum")
        }
    }

    override fun logAnalyticsCommentDeleted() {
        forumPresenter.firebaseAnalytics.logEvent("delete_comment") {
            param("category", "Forum")
            param("label", conversationHeader!!.getConversationTitle())
            param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
        }
    }

    override fun logAnalyticsAddedToFavourites() {
        forumPresenter.firebaseAnalytics.logEvent("favorite_conversation") {
            param("category", "Forum")
            param("label", conversationHeader!!.getConversationTitle())
            param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
        }
    }

    /**
     * Does nothing when the view has no comment model. The presenter is told about the edit before
     * the editor opens, and the result returns through onActivityResult under
     * FORUM_EDIT_COMMENT_ACTIVITY_REQUEST_CODE.
     */
    override fun editComment(commentView: CommentView?) {
        commentView?.getCommentModel()?.let { commentModel ->
            forumPresenter.startEditCommentFlow(commentView)
            val intent = Intent(this, ForumEditCommentActivity::class.java)
            intent.putExtra("EXTRA_PARAM_CONVERSATION_ID", conversationId!!)
            intent.putExtra("EXTRA_PARAM_COMMENT_ID", commentModel.id!!)
            startActivityForResult(intent, Globals.FORUM_EDIT_COMMENT_ACTIVITY_REQUEST_CODE)
        }
    }

    override fun logAnalyticsCommentEdited() {
        forumPresenter.firebaseAnalytics.logEvent("edit_comment") {
            param("category", "Forum")
            param("label", conversationHeader!!.getConversationTitle())
            param("id", CryptoHelper.convertToMD5(forumPresenter.getProfileModel()!!.id.toString()))
        }
    }

    /**
     * Only results with RESULT_OK are handled. Gallery and camera results both end in
     * uploadPreviewImage, and an edit result makes the presenter refresh the edited comment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // image picked from the gallery
                Globals.SELECT_PICTURE_REQUEST_CODE -> {
                    if (data?.data != null) {
                        val inputStream = contentResolver.openInputStream(data.data!!)
                        // The selected content must decode to a bitmap, because the !! throws on a
                        // null result.
                        val selectedImageBitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                        uploadPreviewImage(selectedImageBitmap!!)
                    }
                }
                Globals.IMAGE_CAPTURE_REQUEST_CODE -> {
                    //handle image taken
                    val inputStream = contentResolver.openInputStream(ImageHelper.getCurrentPhotoUri())
                    // EXIF orientation is read from the photo URI and the pixels from the file
                    // path, and both must exist before the file is deleted below.
                    val ei: ExifInterface = inputStream!!.use { ExifInterface(it) }
                    val decodedImage = BitmapFactory.decodeFile(ImageHelper.getCurrentPhotoPath())
                    val correctOrientationImage = ImageHelper.checkExifDataAndRotateBitmapIfNeeded(ei, decodedImage!!)

                    //delete photo from device
                    val photoFile = File(ImageHelper.getCurrentPhotoPath())
                    try {
                        // Deleting is fine at this point because the corrected bitmap is already
                        // in memory.
                        if (photoFile.exists()) photoFile.delete()
                    } catch (e: IOException) {
                        //NOP
                    }
                    uploadPreviewImage(correctOrientationImage)
                }

                // returned from editing a comment
                Globals.FORUM_EDIT_COMMENT_ACTIVITY_REQUEST_CODE -> {
                    data?.let {
                        // With no id in the result the value is -1, and a null lookup result skips
                        // the refresh.
                        val commentId = data.getLongExtra("EXTRA_PARAM_COMMENT_ID", -1)
                        val commentModel = forumPresenter.getCommentById(commentId)
                        commentModel?.let { forumPresenter.handleCommentEdited(it) }
                    }
                }
            }
        }

        // The base class is always called, so results with other request codes and cancelled
        // results reach it as well.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
