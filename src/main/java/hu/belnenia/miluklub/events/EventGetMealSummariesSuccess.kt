/*
 * Data class pairing MealModel summaries with a contentCount supplied separately from the list.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.MealModel

import java.util.ArrayList

data class EventGetMealSummariesSuccess(val mealSummaries: ArrayList<MealModel>, val contentCount: Int)
