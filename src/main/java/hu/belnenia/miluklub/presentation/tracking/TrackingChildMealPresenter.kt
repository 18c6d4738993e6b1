/*
 * Connects the tracking child-meal screen to the tracking interactor. Each request method hands
 * one interactor call to the base presenter's executor. Results come back later through the
 * onEventMainThread overloads, which pass them to the screen when it implements
 * ITrackingChildMealActivity and drop them otherwise. Two boolean flags are read and written
 * directly through the injected preferences. Upload and delete results can finish the screen, and
 * the upload result is logged to analytics first.
 */
package hu.belnenia.miluklub.presentation.tracking

import com.google.firebase.analytics.ktx.ParametersBuilder

import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.events.EventDeleteMealSuccess
import hu.belnenia.miluklub.events.EventGetFoodCategoriesSuccess
import hu.belnenia.miluklub.events.EventGetMealByIdSuccess
import hu.belnenia.miluklub.events.EventGetMealListSuccess
import hu.belnenia.miluklub.events.EventUploadMealSuccess
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.MealModel
import hu.belnenia.miluklub.util.CryptoHelper
import hu.belnenia.miluklub.util.IDateHelper

import java.util.Date

import org.koin.core.inject

class TrackingChildMealPresenter : BasePresenter(), ITrackingChildMealPresenter {

    private val trackingInteractor : ITrackingInteractor by inject()
    private val preferences: IPreferences by inject()

    override fun getFoodCategories(showLoader: Boolean){
        executor.execute {
            trackingInteractor.getFoodCategories(showLoader)
        }
    }

    override fun getMealsByDate(childId: Long, date: Date?, sequence: Int?, page: Int?, size: Int?, shouldSaveAfterwards: Boolean, showLoader: Boolean) {
        // The date is formatted here, before the executor runs, so a null date throws on the
        // caller's thread. The formatted string is then converted to a UTC string for the
        // interactor.
        val formattedDate = IDateHelper.formatDateToString(date!!)
        executor.execute {
            trackingInteractor.getMealsByChildIdWithPageAndSize(childId, IDateHelper.convertStringDateToUTCString(formattedDate), sequence, page, size, shouldSaveAfterwards, showLoader)
        }
    }

    override fun getMealById(childId: Long, mealModelId: Long, showLoader: Boolean) {
        executor.execute {
            trackingInteractor.getMealById(mealModelId, childId, showLoader)
        }
    }

    override fun deleteMealModel(mealModelId: Long, childId: Long, shouldSaveAfterwards: Boolean, showLoader: Boolean) {
        executor.execute {
            trackingInteractor.deleteMeal(mealModelId, childId, 0, shouldSaveAfterwards, showLoader)
        }
    }


    override fun uploadMealWithChildId(id: Long, mealModel: MealModel) {
        executor.execute {
            trackingInteractor.uploadMealWithChildId(id, mealModel)
        }
    }

    /**
     * The getter asserts non-null, so it throws if the preferences return null instead of a
     * boolean.
     */
    override var feedingPreference: Boolean
        get() = preferences.getBoolDefaultFalse("PREF_KEY_FEEDING")!!
        set(isClicked) {
            // This key must match the one read in the getter, or the saved value is never
            // read back.
            preferences.saveBool("PREF_KEY_FEEDING", isClicked)
        }

    override var juniorDrinkPreference: Boolean
        get() = preferences.getBoolDefaultFalse("PREF_KEY_JUNIOR_DRINK")!!
        set(isClicked) {
            // This key must match the one read in the getter, or the saved value is
            // never read back.
            preferences.saveBool("PREF_KEY_JUNIOR_DRINK", isClicked)
        }

    fun onEventMainThread(event: EventGetFoodCategoriesSuccess) {
        (screen as? ITrackingChildMealActivity)?.handleFoodCategoriesResult(event.foodCategories)
    }

    fun onEventMainThread(event: EventUploadMealSuccess) {
        // The meal date and the profile model are both asserted non-null, so if either is missing
        // this throws and the screen is not finished. The profile id is sent only after passing
        // through CryptoHelper.convertToMD5.
        firebaseAnalytics.logEvent(
            "add_meal",
            ParametersBuilder().apply {
                param("category", "Diary")
                param("label", IDateHelper.formatDateToString(event.mealModel.date!!))
                param("value", event.mealModel.sequence.toString())
                param("id", CryptoHelper.convertToMD5(getProfileModel()!!.id.toString()))
            }.bundle
        )
        screen?.finish()
    }


    /**
     * Only the first meal of the list is forwarded; a null or empty list becomes null.
     */
    fun onEventMainThread(event: EventGetMealListSuccess) {
        (screen as? ITrackingChildMealActivity)?.handleMealModelResult(if (event.list == null || event.list!!.isEmpty()) null else event.list!![0], event.shouldSaveAfterwards)
    }

    fun onEventMainThread(event: EventGetMealByIdSuccess){
        val activity = screen as? ITrackingChildMealActivity
        activity?.loadMealData(event.mealModel)
    }


    fun onEventMainThread(event: EventDeleteMealSuccess) {

        // A null flag counts as false and finishes the screen. When it is true, the stored meal id
        // is deleted before the save sequence runs.
        if(event.shouldSaveAfterwards != true) screen?.finish() else {
            (screen as? ITrackingChildMealActivity)?.deleteLocallyStoredMealModelId()
            (screen as? ITrackingChildMealActivity)?.handleSaveSequence()
        }

    }
}
