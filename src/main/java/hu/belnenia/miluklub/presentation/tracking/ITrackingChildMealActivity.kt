/*
 * Screen contract for a meal form. It receives food categories and a possibly null meal lookup
 * result, loads a meal into view, clears a locally stored meal id and drives a save sequence.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.FoodCategoryModel
import hu.belnenia.miluklub.stub.MealModel
import java.util.ArrayList

interface ITrackingChildMealActivity : IBaseScreen {
    fun loadMealData(mealModel:MealModel)
    fun handleFoodCategoriesResult(foodCategories: ArrayList<FoodCategoryModel>)
    fun handleMealModelResult(mealModel: MealModel?, shouldSaveAfterwards: Boolean)
    fun deleteLocallyStoredMealModelId()
    /**
     * The false default is declared in the interface. Implementations inherit it and cannot
     * redeclare it.
     */
    fun handleSaveSequence(shouldSaveAfterCheckingDate: Boolean = false)
    fun setSectionsVisibilityByAge()
}
