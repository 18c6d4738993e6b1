/*
 * Data class holding a mutable ArrayList of FoodCategoryModel entries, compared by content.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.FoodCategoryModel

import java.util.ArrayList

data class EventGetFoodCategoriesSuccess(val foodCategories: ArrayList<FoodCategoryModel>)
