/*
 * Presenter contract that loads the data for the related forum screen and fetches images into
 * ImageViews at a given width.
 */
package hu.belnenia.miluklub.presentation.forum

import android.widget.ImageView
import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IForumRelatedPresenter : IBasePresenter {
    fun getImageForImageView(imageUrl: String, imageView: ImageView, placeHolderResId: Int, width: Int, showLoader: Boolean)
    fun loadDataForScreen()
}
