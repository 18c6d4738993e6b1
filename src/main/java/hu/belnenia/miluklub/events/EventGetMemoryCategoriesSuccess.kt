/*
 * Data class holding a mutable ArrayList of MemoryCategoryModel entries, compared by content.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.MemoryCategoryModel

import java.util.ArrayList

data class EventGetMemoryCategoriesSuccess(val memoryCategories: ArrayList<MemoryCategoryModel>)
