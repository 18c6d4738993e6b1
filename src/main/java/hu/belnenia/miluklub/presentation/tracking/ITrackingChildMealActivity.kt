package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.FoodCategoryModel
import hu.belnenia.miluklub.stub.MealModel
import java.util.ArrayList

interface ITrackingChildMealActivity : IBaseScreen {
    fun loadMealData(mealModel:MealModel)
    /**
     * Nullable, so implementations must handle a null category list as well as an empty one.
     */
    fun handleFoodCategoriesResult(foodCategories: ArrayList<FoodCategoryModel>?)
    fun handleMealModelResult(mealModel: MealModel, shouldSaveAfterwards: Boolean)
    fun deleteLocallyStoredMealModelId()
    /**
     * Overrides cannot restate this default, so calls through this interface always get false when
     * it is omitted.
     */
    fun handleSaveSequence(shouldSaveAfterCheckingDate: Boolean = false)
    fun setSectionsVisibilityByAge()
}
