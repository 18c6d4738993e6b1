/*
 * Hands gallery saving to the executor inherited from BasePresenter, so saveImageToGallery returns
 * without waiting for the bitmap to be compressed and written.
 */
package hu.belnenia.miluklub.presentation.base

import android.content.Context
import android.graphics.Bitmap
import hu.belnenia.miluklub.util.ImageHelper

class ZoomImagePresenter() : BasePresenter(), IZoomImagePresenter {

    override fun saveImageToGallery(
        context: Context,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        mimeType: String,
        displayName: String,
        pathToSaveTo: String
    ) {
        // The context and bitmap are captured by the task and used whenever the executor runs it.
        executor.execute {
            ImageHelper.saveImageToGallery(
                context,
                bitmap,
                format,
                mimeType,
                displayName,
                pathToSaveTo
            )
        }
    }
}
