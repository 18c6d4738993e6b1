/*
 * Presenter contract for the child tracking page. It handles membership buttons and the profile
 * given name. It looks up growth percentiles for a child over a start and end month for a
 * PercentileType. It loads images into an ImageView or a MemoryListItem thumbnail and saves a
 * bitmap to the gallery. It also loads top symptom diaries, meals and memory categories, and
 * tracks a selected percentile type that may be null.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.MemoryListItem
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.PercentileType
import java.util.ArrayList

interface ITrackingSymptomsChildPresenter : IBasePresenter {
    fun onAlreadyAMemberButtonClicked()
    fun onWantToBeAMemberButtonClicked()
    fun getProfileGivenName(): String?
    fun getGrowthCalculatorByDomain(
        childId: Long,
        startMonth: Int,
        endMonth: Int,
        type: PercentileType,
        showLoader: Boolean
    )

    fun getImageForImageView(
        imageUrl: String,
        imageView: ImageView,
        placeHolderResId: Int,
        width: Int,
        showLoader: Boolean
    )

    /**
     * The fetus presenter declares this same signature, so both pages take the same arguments for
     * saving a bitmap.
     */
    fun saveImageToGallery(
        context: Context,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        mimeType: String,
        displayName: String,
        pathToSaveTo: String
    )

    fun loadTopSymptomDiaries()
    fun loadMeals()
    fun getSelectedPercentileType(): PercentileType?
    fun selectPercentileType(percentileType: PercentileType)
    fun loadMemoryCategories(showLoader: Boolean)
    fun getChildren(): ArrayList<ChildModel>
    fun loadThumbnailImageToMemoryListItem(imageUriAsString: String, memoryListItem: MemoryListItem)
    fun refreshMemoryCategories()
}
