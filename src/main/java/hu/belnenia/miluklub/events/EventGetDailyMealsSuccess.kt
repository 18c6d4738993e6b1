/*
 * Wraps a non-null list of daily meals in a data class.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.MealModel

data class EventGetDailyMealsSuccess(
    val dailyMeals: ArrayList<MealModel>
)
