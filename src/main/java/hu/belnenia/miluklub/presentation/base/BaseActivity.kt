/*
 * Gives every screen one path for getting an image. handleImageChoosing shows a two-item dialog:
 * item 0 leads to the camera and any other index to the gallery, each behind a runtime permission
 * check. When the permission is missing, the request goes out with a private request code, and
 * onRequestPermissionsResult resumes the same action once the first result is a grant. Both
 * intents are started for a result with the Globals request codes, so the results come back to the
 * subclass's onActivityResult.
 */
package hu.belnenia.miluklub.presentation.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.utility.CvLifecycleObserver
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.ImageHelper
import org.koin.android.ext.android.inject

/**
 * Base of every screen of the app. Adds taking a photo or picking one from the gallery: the
 * results arrive in onActivityResult with Globals.IMAGE_CAPTURE_REQUEST_CODE (the photo is at
 * ImageHelper.currentPhotoPath) and Globals.SELECT_PICTURE_REQUEST_CODE (its uri in the data).
 */
abstract class BaseActivity : CvActivity(), IBaseScreen {
    protected val lifecycleObserver: CvLifecycleObserver by inject()

    /** "1" for a logged-in user, "0" otherwise. */
    fun getLoggedInStatusForAnalytics(): String =
        if ((getPresenter() as? IBasePresenter)?.isLoggedIn() == true) "1" else "0"

    /** Offers the camera or the gallery. */
    fun handleImageChoosing() {
        buildDialog(
            title = getString(R.string.title_select_picture),
            single = Pair({ which: Int ->
                if (which == 0) checkCameraPermissionAndDispatchImageCaptureIntent() else checkStoragePermissionAndOpenGallery()
            }, listOf("Kamera", "Galéria"))
        ).show()
    }

    /** Opens the camera; the photo is written to a new file made by ImageHelper.createImageFile. */
    fun dispatchImageCaptureIntent() {
        // Runs before currentPhotoUri is read on the next line, so the camera is handed the
        // location for the file made here.
        ImageHelper.createImageFile(this)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, ImageHelper.currentPhotoUri)
        startActivityForResult(intent, Globals.IMAGE_CAPTURE_REQUEST_CODE)
    }

    fun checkStoragePermissionAndOpenGallery() {
        // From API 33 gallery images need READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        val permission =
            if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        // Without the grant the gallery is not opened now; onRequestPermissionsResult opens it if
        // the user allows.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) openGallery()
        else ActivityCompat.requestPermissions(this, arrayOf(permission), STORAGE_PERMISSION_REQUEST_CODE)
    }

    private fun checkCameraPermissionAndDispatchImageCaptureIntent() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            dispatchImageCaptureIntent()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
        }
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        startActivityForResult(Intent.createChooser(intent, getString(R.string.title_select_picture)), Globals.SELECT_PICTURE_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the request is interrupted, and a denial both end here without
        // any action. Only the first entry is checked because each request here asks for a single
        // permission.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) return
        when (requestCode) {
            CAMERA_PERMISSION_REQUEST_CODE -> dispatchImageCaptureIntent()
            STORAGE_PERMISSION_REQUEST_CODE -> openGallery()
        }
    }

    private companion object {
        /**
         * Request codes for permission prompts only, kept apart from the Globals codes used for
         * activity results.
         */
        const val CAMERA_PERMISSION_REQUEST_CODE = 9101
        const val STORAGE_PERMISSION_REQUEST_CODE = 9102
    }
}
