/*
 * Presenter for the child tracking screen. It chooses what to reload in configureScreen from which
 * activity was opened last, and it starts symptom diary, growth percentile, meal and memory
 * category requests on the executor through the tracking interactor. Results come back through the
 * onEventMainThread handlers, which pass them to the screen when it implements
 * ITrackingSymptomsChildActivity. Shared state lives in the interactors: the symptom diary list,
 * the selected percentile type, the cached memory categories and the recently added children. The
 * meal summary is requested only after a last-meal result shows that a meal was logged today.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.events.EventGetGrowthCalculatorResultSuccess
import hu.belnenia.miluklub.events.EventGetLastMealSuccess
import hu.belnenia.miluklub.events.EventGetMealSummarySuccess
import hu.belnenia.miluklub.events.EventGetMemoryCategoriesSuccess
import hu.belnenia.miluklub.events.EventGetTrackingSymptomsDiarySuccess
import hu.belnenia.miluklub.events.EventScrollDown
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.ZoomImageActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.MemoryListItem
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivity
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.MemoryRelevantType
import hu.belnenia.miluklub.stub.PercentileType
import hu.belnenia.miluklub.util.ImageHelper

import java.util.Date

import org.koin.core.inject

class TrackingSymptomsChildPresenter : BasePresenter(), ITrackingSymptomsChildPresenter {

    private val trackingInteractor: ITrackingInteractor by inject()
    private val profileInteractor: IProfileInteractor by inject()

    /**
     * The header and the growth diary listeners are set on every call. A full reload runs only
     * when the previously opened activity is neither this screen nor ZoomImageActivity. If this
     * screen was itself the last opened activity, nothing is reloaded.
     */
    override fun configureScreen() {
        super.configureScreen()
        val lastOpenedActivity = lifecycleObserver.lastOpenedActivity

        setHeaderByProfileStatus()

        (screen as? ITrackingSymptomsChildActivity)?.setupGrowthDiaryListeners()

        // Example: the user opens a zoomed memory image and then presses back. The last opened
        // activity is ZoomImageActivity, so only the else-if branch runs.
        if (lastOpenedActivity != screen && lastOpenedActivity !is ZoomImageActivity)
        {
            (screen as? ITrackingSymptomsChildActivity)?.setupTabLayout()

            if (isLoggedIn())
            {
                handlePossibleChildChanges()
            }
            else
            {
                (screen as? ITrackingSymptomsChildActivity)?.selectCorrectTab()
            }
            // Memory categories load with the loader shown, whether or not the user is logged in.
            loadMemoryCategories(true)
        }
        else if (lastOpenedActivity is ZoomImageActivity)
        {
            // This redraws from the categories the interactor already holds and starts no new
            // request.
            refreshMemoryCategories()
        }
    }

    /**
     * The first recently added child replaces the screen's child only if its birth date is already
     * past. The child is then looked up again by id in the children list. A null birthDate throws
     * here.
     */
    private fun handlePossibleChildChanges() {
        if (profileInteractor.recentlyAddedChildren.isNotEmpty()) {
            val recentlyAddedChild = profileInteractor.recentlyAddedChildren[0]

            if (recentlyAddedChild.birthDate!!.before(Date())) {
                (screen as? ITrackingSymptomsChildActivity)?.child = recentlyAddedChild
            }
        }

        // If the screen has no child, id is null, and only a listed child whose id is also null
        // would match.
        val id = (screen as? ITrackingSymptomsChildActivity)?.child?.id
        val currentChild = getChildrenList().firstOrNull { it.id == id }

        if (currentChild != null) {
            if (hasChild(currentChild)) {
                (screen as? ITrackingSymptomsChildActivity)?.selectCorrectTab()

                if (isLoggedIn()) {
                    // A child whose birth date is still in the future gets no diaries, growth data
                    // or meals loaded.
                    if (currentChild.birthDate!! < Date()) {
                        // The shared diary list is cleared first, so the new top-diary request
                        // starts from empty rather than adding to the previous child's entries.
                        emptySymptomDiariesList()
                        loadTopSymptomDiaries()

                        // A child with no gender gets an empty growth section instead of a
                        // percentile request.
                        if (currentChild.gender != null) {
                            // WEIGHT is the default, so the !! below cannot fail. A type chosen
                            // earlier stays in the interactor and is reused.
                            if (getSelectedPercentileType() == null) {
                                selectPercentileType(PercentileType.WEIGHT)
                            }

                            // This requests months 0 to 36 with no loader shown.
                            getGrowthCalculatorByDomain(
                                currentChild.id!!, 0, 36,
                                getSelectedPercentileType()!!, false
                            )
                        }
                        else
                        {
                            (screen as? ITrackingSymptomsChildActivity)?.addEmptyGrowthDiarySection()
                        }

                        loadMeals()
                    }
                }

            } else {
                (screen as? ITrackingSymptomsChildActivity)?.selectFirstChildTab()
            }
        }
        else
        {
            (screen as? ITrackingSymptomsChildActivity)?.setEmptyViews()
            (screen as? ITrackingSymptomsChildActivity)?.selectFirstChildTab()
        }
    }

    /**
     * Logged-out users get the unauthenticated header. Logged-in users see their given name, and
     * the header varies with whether the profile is complete. A null profile or given name throws
     * on the !!.
     */
    private fun setHeaderByProfileStatus() {
        val isLoggedIn = isLoggedIn()

        if (!isLoggedIn)
        {
            (screen as? ITrackingSymptomsChildActivity)?.handleUnauthenticatedUse()
        }
        else if (!profileInteractor.isProfileComplete())
        {
            (screen as? ITrackingSymptomsChildActivity)?.setHeaderAuthorizedNotComplete(profileInteractor.profile?.givenName!!)
        }
        else
        {
            (screen as? ITrackingSymptomsChildActivity)?.setHeaderAuthorizedSimple(profileInteractor.profile?.givenName!!)
        }
    }

    private fun emptySymptomDiariesList() {
        trackingInteractor.symptomDiaries.clear()
    }

    /**
     * Does nothing when the screen has no child. The child is captured on the calling thread, but
     * a null id throws only later, inside the executor task.
     */
    override fun loadTopSymptomDiaries() {
        val child = (screen as? ITrackingSymptomsChildActivity)?.child

        if (child != null) {
            executor.execute {
                trackingInteractor.getTopTrackingSymptomDiaries(child.id!!, true)
            }
        }
    }

    override fun getGrowthCalculatorByDomain(
        childId: Long,
        startMonth: Int,
        endMonth: Int,
        type: PercentileType,
        showLoader: Boolean
    ) {
        executor.execute {
            trackingInteractor.getGrowthCalculatorByDomain(childId, startMonth, endMonth, type, showLoader)
        }
    }

    override fun selectPercentileType(percentileType: PercentileType) {
        trackingInteractor.selectedPercentileType = percentileType
    }

    override fun getSelectedPercentileType(): PercentileType? {
        return trackingInteractor.selectedPercentileType
    }

    override fun loadMeals() {
        val child = (screen as? ITrackingSymptomsChildActivity)?.child

        if (child != null) {
            executor.execute {
                trackingInteractor.getLastMeal(child.id!!, true)
            }
        }
    }

    /**
     * Always requests the BABY relevance type.
     */
    override fun loadMemoryCategories(showLoader: Boolean) {
        executor.execute {
            trackingInteractor.getMemoryCategories(MemoryRelevantType.BABY, showLoader)
        }
    }

    /**
     * The save runs on the executor, so it does not block the calling thread.
     */
    override fun saveImageToGallery(
        context: Context,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        mimeType: String,
        displayName: String,
        pathToSaveTo: String
    ) {
        executor.execute {
            ImageHelper.saveImageToGallery(context, bitmap, format, mimeType, displayName, pathToSaveTo)
        }
    }

    override fun loadThumbnailImageToMemoryListItem(
        imageUriAsString: String,
        memoryListItem: MemoryListItem
    ) {
        // Falls back to building a thumbnail from the local file when the cached image is missing
        val imageLoadingCallback = object: RequestListener<Drawable> {
            // This fallback treats imageUriAsString as a local file path. It keeps the centre of
            // the image, scaled and cropped to a square of the thumbnail dimension. If decoding
            // gives no bitmap, extractThumbnail returns null and the item is left unchanged.
            override fun onLoadFailed(
                p0: GlideException?,
                p1: Any?,
                p2: Target<Drawable>?,
                p3: Boolean
            ): Boolean {
                val sourceBitmap = BitmapFactory.decodeFile(imageUriAsString)
                // The dimension is in pixels and is truncated, so 72.6 becomes 72.
                val thumbnailSize = context.resources.getDimension(R.dimen.memory_list_item_thumbnail_size).toInt()
                val thumbnailImage = ThumbnailUtils.extractThumbnail(sourceBitmap, thumbnailSize, thumbnailSize)

                if (thumbnailImage != null) {
                    memoryListItem.setImage(BitmapDrawable(context.resources, thumbnailImage))
                }
                // Returning false lets Glide still pass the failure on to its target.
                return false
            }

            override fun onResourceReady(
                p0: Drawable?,
                p1: Any?,
                p2: Target<Drawable>?,
                p3: DataSource?,
                p4: Boolean
            ): Boolean {
                // Returning false below also lets Glide set the drawable on the target itself, in
                // addition to this setImage call.
                memoryListItem.setImage(p0)
                return false
            }
        }
        // The request uses only the cache, so any miss goes to onLoadFailed above.
        ImageHelper.loadImageUsingOnlyCacheInto(
            context, imageUriAsString, memoryListItem.findViewById(R.id.ivImage), imageLoadingCallback
        )
    }

    override fun refreshMemoryCategories() {
        (screen as? ITrackingSymptomsChildActivity)?.refreshMemoryCategories(trackingInteractor.memoryCategories)
    }

    /**
     * Children are matched by id only, not by object identity.
     */
    private fun hasChild(childModel: ChildModel): Boolean {
        return getChildrenList().any { it.id == childModel.id }
    }


    override fun getImageForImageView(
        imageUrl: String,
        imageView: ImageView,
        placeHolderResId: Int,
        width: Int,
        showLoader: Boolean
    ) {
        // The image is always loaded from cache when available, and showLoader has no effect here.
        ImageHelper.loadImageUsingCacheInto(context, imageUrl, imageView, placeHolderResId, width)
    }

    override fun getChildren(): ArrayList<ChildModel> {
        return profileInteractor.children
    }

    override fun onAlreadyAMemberButtonClicked() {
        screen?.navigate(LoginActivity::class.java)
    }

    override fun onWantToBeAMemberButtonClicked() {
        screen?.navigate(RegistrationActivity::class.java)
    }

    override fun getProfileGivenName(): String? {
        return profileInteractor.profile?.givenName
    }

    /**
     * Each handler below passes the result to the screen. It is dropped if the screen does not
     * implement ITrackingSymptomsChildActivity.
     */
    fun onEventMainThread(event: EventGetTrackingSymptomsDiarySuccess) {
        (screen as? ITrackingSymptomsChildActivity)?.handleSymptomDiaryResults(event.symptomDiaries)
    }

    fun onEventMainThread(event: EventGetGrowthCalculatorResultSuccess) {
        (screen as? ITrackingSymptomsChildActivity)?.handleGrowthCalculatorResult(event.percentileResultModel)
    }

    /**
     * Only the first meal in the list is checked. For example, if its date falls on today, the
     * summary is requested and the section stays as it is. Otherwise, or for a null or empty list,
     * the summary section is hidden. In every case the list is still passed to
     * handleLastMealResult, and a null date on the first meal throws.
     */
    fun onEventMainThread(event: EventGetLastMealSuccess) {
        var isTodayMealPresent = false

        if (!event.list.isNullOrEmpty()) {
            if (event.list[0].date!!.let { DateUtils.isToday(it.time) }) {
                executor.execute {
                    // The child is read when the task runs, not when the event arrives.
                    val child = (screen as? ITrackingSymptomsChildActivity)?.child
                    trackingInteractor.getMealSummary(child?.id!!, false)
                }
                isTodayMealPresent = true
            }
        }

        if (!isTodayMealPresent) {
            (screen as? ITrackingSymptomsChildActivity)?.setSummarySectionVisibility(View.GONE)
        }

        (screen as? ITrackingSymptomsChildActivity)?.handleLastMealResult(event.list)
    }

    /**
     * Only the first summary is shown, and an empty list changes nothing.
     */
    fun onEventMainThread(event: EventGetMealSummarySuccess) {
        if (event.list.isNotEmpty()) {
            (screen as? ITrackingSymptomsChildActivity)?.handleMealSummaryResult(event.list[0])
        }
    }

    fun onEventMainThread(event: EventGetMemoryCategoriesSuccess) {
        (screen as? ITrackingSymptomsChildActivity)?.handleMemoryCategoriesResult(event.memoryCategories)
    }

    fun onEventMainThread(event: EventScrollDown) {
        (screen as? ITrackingSymptomsChildActivity)?.scrollDown()
    }
}
