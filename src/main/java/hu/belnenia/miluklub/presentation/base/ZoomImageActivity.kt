/*
 * Shows one image in a zoomable view and, when opened for a memory, lets the user replace or
 * delete that image. Intent extras supply a local URI or a remote URL to load, a header type
 * ordinal and a memory key. initContent reads the extras before setting up the header, because
 * setupHeader depends on the header type they set. In memory mode, the left header button starts
 * image choosing, and the result comes back through onActivityResult. The right button asks before
 * deleting. Preferences map the memory key to the image's file path. Each replacement deletes the
 * old file, stores the new path and redraws the view; camera photos are also sent to the gallery
 * through the presenter.
 */
package hu.belnenia.miluklub.presentation.base

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.ortiz.touchview.TouchImageView
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.HeaderType
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IDateHelper
import hu.belnenia.miluklub.util.ImageHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import org.koin.android.ext.android.inject

class ZoomImageActivity : BaseActivity(), IZoomImageActivity {
    private val zoomImagePresenter: IZoomImagePresenter by inject()
    private val preferences: IPreferences by inject()

    private var imageUriAsString: String? = null
    private var headerType: HeaderType? = null
    /**
     * Preferences key whose string value is the file path of this memory's image; it stays null
     * when the extra is absent.
     */
    private var memoryKey: String? = null

    override fun initContent() {
        setContentView(R.layout.activity_zoom_image)
        // Must run before setupHeader, which reads the headerType this call assigns.
        handleIntentExtras()
        setupHeader(headerType)
    }

    override fun getPresenter(): ICvPresenter? {
        return zoomImagePresenter
    }

    private fun handleIntentExtras() {
        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            if (extras != null) {
                val uriAsString = extras.getString("IMAGE_URI")
                if (uriAsString != null) {
                    imageUriAsString = uriAsString
                    try {
                        // A loading failure shows a message instead of propagating; the URL load
                        // below has no such guard.
                        ImageHelper.loadLocalImageUsingCacheInto(
                            this,
                            imageUriAsString!!,
                            findViewById(R.id.tiv),
                            ContextCompat.getColor(this, R.color.white)
                        )
                    } catch (e: Exception) {
                        showMessage(getString(R.string.error_while_loading_image))
                    }
                }
                // Both the URI and URL extras may be present; each one is loaded into the same
                // view.
                val url = extras.getString("EXTRA_PARAM_IMAGE_URL")
                if (url != null) {
                    ImageHelper.loadImageUsingCacheInto(
                        this,
                        url,
                        findViewById(R.id.tiv),
                        ContextCompat.getColor(this, R.color.white),
                        ViewHelper.pixelToDp(ViewHelper.getScreenWidth(this))
                    )
                }

                // Bundle.getInt returns 0 for a missing key, so an absent extra maps to whichever
                // of MEMORY or COMMENT has ordinal 0, if either.
                val headerTypeOrdinal = extras.getInt("HEADER_TYPE")

                // Only the MEMORY and COMMENT ordinals are recognised; any other number, such as
                // 7, yields null and leaves the header unconfigured apart from hiding the
                // separator.
                headerType = if (headerTypeOrdinal == HeaderType.MEMORY.ordinal) HeaderType.MEMORY
                else if (headerTypeOrdinal == HeaderType.COMMENT.ordinal) HeaderType.COMMENT
                else null

                memoryKey = extras.getString("EXTRA_PARAM_MEMORY_KEY")
            }
        }
    }

    private fun setupHeader(headerType: HeaderType?) {
        headerType?.let {
            when (it) {
                HeaderType.MEMORY -> {
                    // The listener is registered for the LEFT and RIGHT buttons, which the onClick
                    // below tells apart.
                    findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
                        override fun onClick(button: HeaderButtonType) {
                            if (button == HeaderButtonType.LEFT) {
                                handleImageChoosing()
                            }
                            if (button == HeaderButtonType.RIGHT) {
                                showDeleteImageDialog()
                            }
                        }
                    }, HeaderButtonType.LEFT, HeaderButtonType.RIGHT)
                }
                HeaderType.COMMENT -> {
                    // In comment mode the header is removed from layout entirely, not just
                    // emptied.
                    findViewById<HeaderView>(R.id.header).hideIcons()
                    findViewById<HeaderView>(R.id.header).visibility = View.GONE
                }
                else -> {}
            }
        }

        // Runs for every header type, including null.
        findViewById<HeaderView>(R.id.header).hideSeparator()
    }

    private fun showDeleteImageDialog() {
        val alertDialog = AlertDialog.Builder(this)
        // Not cancelable, so only the two buttons close it; confirming deletes the memory and then
        // closes this screen, since there is no image left to show.
        alertDialog.setMessage(getString(R.string.memory_delete_dialog_title))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.delete)) { _, _ ->
                deleteMemory()
                finish()
            }
            .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
        alertDialog.create().show()
    }

    private fun deleteMemory() {
        // Removes the stored file if it exists, then removes the key even when no file was found;
        // a null key does nothing.
        memoryKey?.let {
            val existingImage = preferences.getString(it)
            if (!existingImage.isNullOrBlank()) {
                val file = File(existingImage)
                if (file.exists()) {
                    file.delete()
                }
            }
            preferences.deleteKey(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Non-OK results skip all handling, but super is still called.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Photo taken with the camera
                Globals.IMAGE_CAPTURE_REQUEST_CODE -> {
                    // Orientation comes from the photo's content URI, while the pixels are decoded
                    // from its file path.
                    val stream = contentResolver.openInputStream(ImageHelper.currentPhotoUri)
                    val ei = stream!!.use { ExifInterface(it) }

                    val imageBitmap = BitmapFactory.decodeFile(ImageHelper.currentPhotoPath)
                    val rotatedBitmap = ImageHelper.checkExifDataAndRotateBitmapIfNeeded(ei, imageBitmap)
                    // A mutable copy is handed to the background gallery save, separate from the
                    // rotated bitmap shown on screen.
                    val bitmapToSave =
                        rotatedBitmap.copy(
                            rotatedBitmap.config,
                            true
                        )

                    val displayName = IDateHelper.convertDateToTimeStamp(Date())
                    // The old file is deleted before the key is overwritten; afterwards its path
                    // would no longer be stored anywhere.
                    deleteAlreadyExistingImage()

                    // The stored path is the camera's own output file.
                    preferences.saveString(memoryKey!!, ImageHelper.currentPhotoPath)
                    replaceImage(rotatedBitmap)
                    zoomImagePresenter.saveImageToGallery(
                        this@ZoomImageActivity, bitmapToSave, Bitmap.CompressFormat.JPEG,
                        "image/jpeg", displayName, "${Environment.DIRECTORY_PICTURES}/Miluklub"
                    )
                }
                // Image picked from the gallery
                Globals.SELECT_PICTURE_REQUEST_CODE -> {
                    // The picked image is decoded and re-encoded as a quality-100 JPEG into a new
                    // local file, so the stored path is a local copy rather than the picker's URI.
                    if (data != null && data.data != null) {
                        val selectedImageUri = data.data
                        val selectedImageBitmap =
                            contentResolver.openInputStream(selectedImageUri!!).use { BitmapFactory.decodeStream(it) }
                        try {
                            deleteAlreadyExistingImage()
                            // Must precede the FileOutputStream, which writes to whatever
                            // currentPhotoPath holds once this returns.
                            ImageHelper.createImageFile(this)
                            FileOutputStream(ImageHelper.currentPhotoPath).use { out ->
                                selectedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                            }
                            preferences.saveString(memoryKey!!, ImageHelper.currentPhotoPath)
                            replaceImage(selectedImageBitmap)

                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Used by both result branches; it deletes only the file and leaves the preferences key for
     * the caller to overwrite.
     */
    private fun deleteAlreadyExistingImage() {
        val existingImage = preferences.getString(memoryKey!!)
        if (!existingImage.isNullOrBlank()) {
            val file = File(existingImage)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Wrapping the bitmap with resources lets the drawable use the screen density.
     */
    override fun replaceImage(bitmap: Bitmap) {
        findViewById<TouchImageView>(R.id.tiv).setImageDrawable(
            BitmapDrawable(
                resources,
                bitmap
            )
        )
    }
}
