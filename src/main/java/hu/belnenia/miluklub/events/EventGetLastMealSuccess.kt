/*
 * Data class wrapping an ArrayList of MealModel values under the property name list.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.MealModel

import java.util.ArrayList

data class EventGetLastMealSuccess(val list: ArrayList<MealModel>)
