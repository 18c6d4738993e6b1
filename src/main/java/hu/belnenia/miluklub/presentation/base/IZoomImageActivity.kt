/*
 * Screen contract for a zoomable image view that can swap its bitmap.
 */
package hu.belnenia.miluklub.presentation.base

import android.graphics.Bitmap

interface IZoomImageActivity : IBaseScreen {
    fun replaceImage(bitmap: Bitmap)
}
