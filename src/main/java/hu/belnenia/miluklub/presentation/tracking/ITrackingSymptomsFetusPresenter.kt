/*
 * Presenter contract for the fetus tracking page. It handles membership buttons, the profile given
 * name, saving a bitmap to the gallery, the fetus size for a week count, the children list and
 * memory category thumbnails. Unlike the child presenter, loadMemoryCategories here takes a
 * MemoryRelevantType as well as the loader flag.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.content.Context
import android.graphics.Bitmap
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.MemoryListItem
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.MemoryRelevantType
import java.util.ArrayList

interface ITrackingSymptomsFetusPresenter : IBasePresenter {
    fun onAlreadyAMemberButtonClicked()
    fun onWantToBeAMemberButtonClicked()
    fun getProfileGivenName(): String?

    fun saveImageToGallery(
        context: Context,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        mimeType: String,
        displayName: String,
        pathToSaveTo: String
    )

    fun loadMemoryCategories(relevantType: MemoryRelevantType, showLoader: Boolean)
    fun getFetusSize(weeks: Int)
    fun getChildren(): ArrayList<ChildModel>
    fun loadThumbnailImageToMemoryListItem(imageUriAsString: String, memoryListItem: MemoryListItem)
    fun refreshMemoryCategories()
}
