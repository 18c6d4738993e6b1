/*
 * Adds to the base presenter saving a bitmap with a given format, MIME type, name and path.
 */
package hu.belnenia.miluklub.presentation.base

import android.content.Context
import android.graphics.Bitmap

interface IZoomImagePresenter : IBasePresenter {
    fun saveImageToGallery(
        context: Context, bitmap: Bitmap, format: Bitmap.CompressFormat, mimeType: String, displayName: String,
        pathToSaveTo: String
    )
}
