/*
 * Screen contract for a child's daily meal list: the presenter pushes loaded meals, a removal by
 * position, a visibility value for the empty text, and clearing of the list.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.MealModel

interface ITrackingChildDailyMealsListActivity : IBaseScreen {

    fun handleDailyMealResults(dailyMeals: ArrayList<MealModel>)
    fun handleMealDeleted(position: Int)
    fun handleNoDailyMealsTextVisibility(visibility: Int)
    fun emptyRecyclerView()

    /**
     * Nullable identifiers that the screen holds for the meal, its date string and the child.
     */
    var mealModelId: Long?
    var mealModelDateAsString: String?
    var childId: Long?
}
