/*
 * Presenter contract for the meal form. It fetches food categories, and meals by date or id. It
 * uploads a meal for a child, deletes meals, and holds two readable and writable preference flags.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.MealModel
import java.util.Date

interface ITrackingChildMealPresenter : IBasePresenter {
    fun getFoodCategories(showLoader: Boolean)
    /**
     * Every argument from date through size is nullable. shouldSaveAfterwards defaults to false
     * but is followed by showLoader, which has no default, so a caller that omits the flag must
     * pass showLoader by name.
     */
    fun getMealsByDate(
        childId: Long,
        date: Date?,
        sequence: Int?,
        page: Int?,
        size: Int?,
        shouldSaveAfterwards: Boolean = false,
        showLoader: Boolean
    )

    fun getMealById(childId: Long, mealModelId: Long, showLoader: Boolean)
    fun uploadMealWithChildId(id: Long, mealModel: MealModel)
    fun deleteMealModel(
        mealModelId: Long,
        childId: Long,
        shouldSaveAfterwards: Boolean = false,
        showLoader: Boolean
    )
    var feedingPreference:Boolean
    var juniorDrinkPreference:Boolean
}
