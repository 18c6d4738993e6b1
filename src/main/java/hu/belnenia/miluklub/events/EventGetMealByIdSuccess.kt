/*
 * Data class wrapping one non-null MealModel, so its equality follows the model's equals.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.MealModel

data class EventGetMealByIdSuccess(val mealModel: MealModel)
