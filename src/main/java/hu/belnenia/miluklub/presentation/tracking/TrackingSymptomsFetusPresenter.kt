/*
 * Drives a tracking screen: it sets the header, tabs and selected child from the login state and
 * the profile's children, then asks for memory categories. Calls into the tracking interactor run
 * on the executor and return nothing. Their results reach the screen only through the
 * onEventMainThread handlers at the end, which pass the data on. Every screen call goes through a
 * safe cast to ITrackingSymptomsFetusActivity, so it does nothing when the screen is missing or of
 * another type. Memory thumbnails are read from the image cache first, and the file on disk is
 * decoded only when that fails.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.events.EventGetFetusSizeSuccess
import hu.belnenia.miluklub.events.EventGetMemoryCategoriesSuccess
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.MemoryListItem
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivity
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.MemoryRelevantType
import hu.belnenia.miluklub.util.ImageHelper

import java.util.ArrayList
import java.util.Date

import org.koin.core.inject

/**
 * The interactors are injected lazily, so their first use triggers resolution.
 */
class TrackingSymptomsFetusPresenter : BasePresenter(), ITrackingSymptomsFetusPresenter {
    private val trackingInteractor: ITrackingInteractor by inject()
    private val profileInteractor: IProfileInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()
        // Read before any screen setup, so the comparison below sees which activity was open
        // before this configuration.
        val lastOpenedActivity: CvActivity? = lifecycleObserver.getLastOpenedActivity()
        setHeaderByProfileStatus() //by default header is created for everyone (logged in and not logged in too)
        (getScreen() as? ITrackingSymptomsFetusActivity)?.setupExpectedBirthDate()

        // If this screen is already the last opened activity, tab setup, child selection and the
        // loader-backed category load are skipped, and only the header and birth date are redone.
        if (lastOpenedActivity != getScreen()) {
            (getScreen() as? ITrackingSymptomsFetusActivity)?.setupTabLayout()
            if (isLoggedIn()) {
                handlePossibleChildChanges()
            } else {
                (getScreen() as? ITrackingSymptomsFetusActivity)?.selectCorrectTab()
            }

            loadMemoryCategories(relevantType = MemoryRelevantType.EMBRYO, showLoader = true)
        }
    }

    /**
     * Chooses which tab and child to show. A child already on the screen is kept only if its id is
     * still among the profile's children, otherwise the first tab is selected. With no child on
     * the screen, a fetus is looked up among the children. With neither, the views are emptied.
     */
    private fun handlePossibleChildChanges() {
        val selectedChild = (getScreen() as? ITrackingSymptomsFetusActivity)?.getChild()
        if (selectedChild != null) {
            if (hasChild(selectedChild)) {
                (getScreen() as? ITrackingSymptomsFetusActivity)?.selectCorrectTab()
            } else {
                (getScreen() as? ITrackingSymptomsFetusActivity)?.selectFirstTab()
            }
        } else if (hasFetus()) {
            for (child in getChildrenList()) {
                // Every child whose birth date is after now is set in turn, because the loop never
                // stops, so the last future-dated child in the list stays selected. A null birth
                // date throws here.
                if (child.birthDate!! > Date()) {
                    (getScreen() as? ITrackingSymptomsFetusActivity)?.setChild(child)
                    (getScreen() as? ITrackingSymptomsFetusActivity)?.selectCorrectTab()
                }
            }
        } else {
            (getScreen() as? ITrackingSymptomsFetusActivity)?.setEmptyViews()
            (getScreen() as? ITrackingSymptomsFetusActivity)?.selectCorrectTab()
        }
    }

    private fun setHeaderByProfileStatus() {
        // A logged-in user needs a profile with a non-null given name, because the `!!` throws in
        // both logged-in branches.
        if (!isLoggedIn()) {
            (getScreen() as? ITrackingSymptomsFetusActivity)?.setHeaderUnathorized()
        } else if (!profileInteractor.isProfileComplete()) {
            (getScreen() as? ITrackingSymptomsFetusActivity)?.setHeaderAuthorizedNotComplete(
                profileInteractor.profile?.givenName!!
            )
        } else {
            (getScreen() as? ITrackingSymptomsFetusActivity)?.setHeaderAuthorizedSimple(
                profileInteractor.profile?.givenName!!
            )
        }
    }

    /**
     * Matches by id only, so a different instance with the same id still counts as present.
     */
    private fun hasChild(childModel: ChildModel): Boolean {
        val child = getChildrenList().find { it.id == childModel.id }
        return child != null
    }

    /**
     * Hands out the interactor's own list instead of a copy.
     */
    override fun getChildren(): ArrayList<ChildModel> = profileInteractor.children

    override fun onAlreadyAMemberButtonClicked() {
        getScreen()?.navigate(LoginActivity::class.java)
    }

    override fun onWantToBeAMemberButtonClicked() {
        getScreen()?.navigate(RegistrationActivity::class.java)
    }

    override fun getProfileGivenName(): String? {
        return profileInteractor.profile?.givenName
    }

    /**
     * The size is not returned here. The screen gets a size only in the EventGetFetusSizeSuccess
     * handler.
     */
    override fun getFetusSize(weeks: Int) {
        getExecutor().execute {
            trackingInteractor.getFetusSize(weeks, true)
        }
    }

    override fun loadMemoryCategories(
        relevantType: MemoryRelevantType,
        showLoader: Boolean
    ) {
        // Same pattern as the size request: the categories reach the screen through the
        // EventGetMemoryCategoriesSuccess handler.
        getExecutor().execute {
            trackingInteractor.getMemoryCategories(relevantType, showLoader)
        }
    }

    override fun saveImageToGallery(
        context: Context,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        mimeType: String,
        displayName: String,
        pathToSaveTo: String
    ) {
        // Saving is handed to the executor instead of running inline on the caller's thread.
        getExecutor().execute {
            ImageHelper.saveImageToGallery(context, bitmap, format, mimeType, displayName, pathToSaveTo)
        }
    }

    override fun loadThumbnailImageToMemoryListItem(
        imageUriAsString: String,
        memoryListItem: MemoryListItem
    ) {
        // Glide falls back to this listener when the image is not in the cache.
        val requestListener: RequestListener<Drawable> =
            object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    val bitmap = BitmapFactory.decodeFile(imageUriAsString) //not in cache, decode the file directly
                    // The dimension is in pixels and is truncated toward zero by toInt.
                    val size = context.resources.getDimension(R.dimen.memory_list_item_thumbnail_size).toInt()
                    // Crops the middle of the image to a size×size square. The result is null when
                    // decodeFile could not read the file.
                    val thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size)
                    if (thumbnailBitmap != null) {
                        memoryListItem.setImage(BitmapDrawable(context.resources, thumbnailBitmap))
                    }
                    // Returning false leaves Glide's own failure handling for the target in place.
                    return false
                }
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The item is given the drawable directly. Returning false still lets Glide
                    // set it on the target ImageView.
                    memoryListItem.setImage(resource)
                    return false
                }
            }
        // Loads into the item's ivImage view, and only from the cache.
        ImageHelper.loadImageUsingOnlyCacheInto(
            context,
            imageUriAsString,
            memoryListItem.findViewById<ImageView>(R.id.ivImage),
            requestListener
        )
    }

    /**
     * Pushes the categories the interactor already holds, without starting a new load.
     */
    override fun refreshMemoryCategories() {
        (getScreen() as? ITrackingSymptomsFetusActivity)?.refreshMemoryCategories(trackingInteractor.memoryCategories)
    }

    /*****************************************************************************************
     * Event Handling
     *****************************************************************************************/
    fun onEventMainThread(event: EventGetFetusSizeSuccess) {
        (getScreen() as? ITrackingSymptomsFetusActivity)?.setChildSize(event.size)
    }

    /**
     * Passes the loaded categories to the screen.
     */
    fun onEventMainThread(event: EventGetMemoryCategoriesSuccess) {
        (getScreen() as? ITrackingSymptomsFetusActivity)?.handleMemoryCategoriesResult(event.memoryCategories)

    }
}
