/*
 * Wraps one MealModel, so equality depends on MealModel's own equals implementation.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.MealModel

data class EventUploadMealSuccess(
        val mealModel: MealModel
)
