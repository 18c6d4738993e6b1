package hu.belnenia.miluklub.presentation.tracking.adapter

/**
 * Implemented by the screen that confirms and performs deletion of daily meal rows.
 */
interface IDeleteDailyMeal {

    /**
     * Dispatched when the user wants to delete a previously added daily meal.
     *
     * @param position The position of the item according to the list in the adapter.
     * @param id The ID of the meal.
     */
    fun onDeleteDailyMealRequested(position: Int, id: Long)

}
