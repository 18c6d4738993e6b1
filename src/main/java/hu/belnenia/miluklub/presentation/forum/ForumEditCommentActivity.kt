/*
 * Lets a user edit an existing forum comment's text and attached image, then sends the edited
 * comment through the injected presenter. initContent reads the conversation and comment ids from
 * the intent, looks up the stored comment, and fills the comment bar with its text and image.
 * Camera or gallery images are scaled, PNG-encoded and uploaded as a temporary image, and
 * handleTemporaryImageUploaded keeps the returned URL on both the comment bar and commentModel.
 * Pressing the right header button sends a copy with the new content and image URL to
 * updateComment, and handleEditCommentResult stores the result locally and finishes with the
 * comment id.
 */
package hu.belnenia.miluklub.presentation.forum

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.CvAutoComplete
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.util.ImageHelper

import java.io.ByteArrayOutputStream
import java.io.InputStream

import kotlinx.android.synthetic.main.activity_forum_edit_comment.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.android.ext.android.inject

class ForumEditCommentActivity : BaseActivity(), IForumEditCommentActivity {

    private val commentPresenter: IForumEditCommentPresenter by inject()
    /**
     * Set only when the presenter finds the comment; setupForumCommentBar, onFinishEditPressed and
     * handleTemporaryImageUploaded dereference it with !!, so they require it to be present.
     */
    private var commentModel: CommentModel? = null
    private var conversationId: Long? = null

    override fun getPresenter(): ICvPresenter = commentPresenter

    /**
     * setContentView must come first so the synthetic header and commentBar views exist, and
     * handleIntentExtras must run before loadCommentImage and setupForumCommentBar because both
     * read commentModel.
     */
    override fun initContent() {
        setContentView(R.layout.activity_forum_edit_comment)
        setupHeader()
        handleIntentExtras()
        commentBar.setEditCommentMode()
        setupCommentBarInputListener()
        loadCommentImage()
        setupForumCommentBar()
    }

    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.LEFT)
                    onBackPressed()
                if (button == HeaderButtonType.RIGHT)
                    onFinishEditPressed()
            }
        }, HeaderButtonType.LEFT, HeaderButtonType.RIGHT)
    }

    private fun handleIntentExtras() {
        // extras!! throws when the intent carries no extras at all; a missing key inside existing
        // extras yields 0.
        conversationId = intent.extras!!.getLong("EXTRA_PARAM_CONVERSATION_ID")
        val commentId = intent.extras!!.getLong("EXTRA_PARAM_COMMENT_ID")
        // The let only assigns on a hit, so a failed lookup leaves commentModel null rather than
        // overwriting it.
        commentPresenter.getCommentById(commentId)?.let { commentModel = it }
    }

    private fun setupCommentBarInputListener() {
        commentBar.findViewById<CvAutoComplete>(R.id.etComment).addTextChangedListener(object : TextWatcher {
            public override fun afterTextChanged(s: Editable) {
                // Keeps the finish button disabled while the text is empty or whitespace only,
                // e.g. "   " disables it.
                header.setRightTextEnabledState(!s.isBlank())
            }

            public override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }


            public override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    private fun onFinishEditPressed() {
        // Edits go into a copy, so commentModel keeps its loaded content until the edited comment
        // comes back in handleEditCommentResult.
        val commentEditModel = commentModel!!.copy()
        commentEditModel.content = commentBar.getContent()
        commentEditModel.profile = null

        // Without a new upload URL the copy keeps commentModel's imageUrl, which is the loaded URL
        // or null after the image was removed.
        if (commentBar.previewImageURL != null) {
            commentEditModel.imageUrl = commentBar.previewImageURL
        }

        commentPresenter.updateComment(conversationId!!, commentEditModel.id, commentEditModel, true)
    }

    /**
     * Field-by-field shallow copy: subComments and profile are shared references, not duplicated.
     */
    private fun CommentModel.copy(): CommentModel {
        val model = CommentModel()
        model.id = id
        model.parentId = parentId
        model.content = content
        model.insertDate = insertDate
        model.profile = profile
        model.sequence = sequence
        model.imageUrl = imageUrl
        model.likeCount = likeCount
        model.reportCount = reportCount
        model.subComments = subComments
        model.subCommentCount = subCommentCount
        model.newSubCommentCount = newSubCommentCount
        model.liked = liked
        model.reported = reported
        model.readComment = readComment
        model.state = state
        return model
    }

    private fun loadCommentImage() {
        if (commentModel != null) {
            val commentImageUrl = commentModel!!.imageUrl
            if (commentImageUrl != null) {

                val requestListener = object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Only a BitmapDrawable yields a bitmap; any other drawable type leaves
                        // the preview bitmap null.
                        commentBar.forumImagePreview = (resource as? BitmapDrawable)?.bitmap
                        commentBar.setImagePreview(commentBar.forumImagePreview)
                        commentModel!!.imageUrl = commentImageUrl
                        // Returning false lets Glide still put the drawable into the target image
                        // view.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                }

                // The width passed is the screen width in pixels converted by
                // ViewHelper.pixelToDp.
                commentPresenter.loadCommentImage(
                    commentImageUrl,
                    commentBar.findViewById(R.id.ivPreviewImage),
                    R.drawable.background_head_image_small_border,
                    ViewHelper.pixelToDp(ViewHelper.getScreenWidth(applicationContext)),
                    requestListener
                )
            }
        }
    }

    /**
     * Clears every image holder, so a later finish sends the copy with a null imageUrl.
     */
    override fun removeTemporaryImageAndCloseSection() {
        commentBar.forumImagePreview = null
        commentBar.previewImageURL = null
        commentBar.setImagePreview(null)
        commentModel?.imageUrl = null
    }

    private fun navigateToCamera() {
        try {
            // With no app to handle image capture the exception is swallowed and nothing happens.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE)
        } catch (ignored: ActivityNotFoundException) {
        }
    }

    private fun checkPermission() {
        // The camera opens only after CAMERA is granted; a denial does nothing.
        Permissions.check(this, Manifest.permission.CAMERA, null, object : PermissionHandler() {
            override fun onGranted() {
                navigateToCamera()
            }

            override fun onDenied(
                context: Context?,
                deniedPermissions: ArrayList<String>?
            ) {
            }
        })
    }

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Cancelled or failed results skip all image handling but still reach super.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_IMAGE_CAPTURE -> {
                    (data?.extras?.get("data") as? Bitmap)?.let { uploadPreviewImage(it) }
                }

                PICK_IMAGE_GALLERY -> {
                    if (data != null) {
                        val imageUri = data.data
                        if (imageUri != null) {
                            val imageStream: InputStream? = contentResolver.openInputStream(imageUri)
                            // use closes the stream after decoding, including when the decode
                            // throws.
                            imageStream.use { uploadPreviewImage(BitmapFactory.decodeStream(it)) }
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun uploadPreviewImage(previewBitmap: Bitmap) {
        val stream = ByteArrayOutputStream()
        val scaledBitmap = ImageHelper.scaleBitmap(
            previewBitmap,
            MAX_IMAGE_SIZE
        )
        // PNG is lossless, so the quality value 100 has no effect on the output.
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        // The image goes up as a multipart part named "image"; the preview is shown only later, in
        // handleTemporaryImageUploaded.
        commentPresenter.uploadTemporaryImage(
            MultipartBody.Part.createFormData(
                "image",
                "image.png",
                RequestBody.create(MediaType.parse("multipart/form-data"), stream.toByteArray())
            )
        )

        // When scaling produced a new bitmap the original is recycled and the scaled one becomes
        // the pending preview; otherwise the original is kept.
        if (scaledBitmap != previewBitmap) {
            previewBitmap.recycle()
            commentBar.forumImagePreview = scaledBitmap
        } else {
            commentBar.forumImagePreview = previewBitmap
        }
    }

    private fun setupForumCommentBar() {
        // Throws if the comment or its content is null.
        commentBar.setInput(commentModel?.content!!)
        commentBar.configureAutomaticHeightAdjustment()

        commentBar.setOnCameraClickListener {
            // Users who are not logged in get the registration popup instead of the camera.
            if (commentPresenter.isLoggedIn()) {
                checkPermission()
            } else {
                commentPresenter.startPopupRegistrationFlow(false, FORUM)
            }
        }

        commentBar.setOnGalleryClickListener {
            if (commentPresenter.isLoggedIn()) {
                val galleryIntent = Intent()
                galleryIntent.type = "image/*"
                galleryIntent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(
                    Intent.createChooser(
                        galleryIntent,
                        getString(R.string.title_select_picture)
                    ), PICK_IMAGE_GALLERY
                )
            } else {
                commentPresenter.startPopupRegistrationFlow(false, FORUM)
            }
        }

        commentBar.setOnTemporaryImageDeleteListener {
            if (commentPresenter.isLoggedIn()) {
                // An uploaded temporary image is deleted through the presenter; a loaded or
                // not-yet-uploaded image is cleared locally at once.
                if (commentBar.previewImageURL != null) {
                    commentPresenter.deleteTemporaryImage(commentBar.previewImageURL!!)
                } else {
                    removeTemporaryImageAndCloseSection()
                }
            } else {
                commentPresenter.startPopupRegistrationFlow(false, FORUM)
            }
        }
    }

    override fun handleTemporaryImageUploaded(url: String) {
        commentBar.previewImageURL = url
        // Shows the bitmap stored by uploadPreviewImage now that the upload has a URL.
        commentBar.setImagePreview(commentBar.forumImagePreview)
        // Keeps commentModel in step so onFinishEditPressed's copy carries the new URL.
        commentModel!!.imageUrl = url
    }

    override fun handleEditCommentResult(commentModel: CommentModel) {
        commentPresenter.updateLocallyStoredComment(commentModel)
        // The caller receives the edited comment's id; a null id throws here before setResult.
        val intent = Intent().putExtra("EXTRA_PARAM_COMMENT_ID", commentModel.id!!)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * Request codes separate camera and gallery results in onActivityResult.
         */
        private const val REQUEST_IMAGE_CAPTURE = 1
        private const val PICK_IMAGE_GALLERY = 200
        /**
         * Passed as the size limit to ImageHelper.scaleBitmap.
         */
        private const val MAX_IMAGE_SIZE = 1048576L
        /**
         * Passed to startPopupRegistrationFlow to tag registration prompts raised from this
         * screen.
         */
        private const val FORUM = "forum"
    }
}
