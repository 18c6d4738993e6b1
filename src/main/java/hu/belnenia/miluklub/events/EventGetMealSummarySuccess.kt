/*
 * Data class wrapping an ArrayList of MealModel values, the same shape as EventGetLastMealSuccess.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.MealModel

import java.util.ArrayList

data class EventGetMealSummarySuccess(val list: ArrayList<MealModel>)
