/*
 * Plain class, not data, holding a nullable MealModel list and a shouldSaveAfterwards flag, so
 * instances compare by identity.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.MealModel

import java.util.ArrayList

class EventGetMealListSuccess(val list: ArrayList<MealModel>?, val shouldSaveAfterwards: Boolean)
