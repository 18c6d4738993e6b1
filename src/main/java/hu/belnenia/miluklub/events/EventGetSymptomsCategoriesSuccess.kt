package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.SymptomCategoryModel

import java.util.ArrayList

/**
 * Event which signals the successful processing of symptom categories.
 */
data class EventGetSymptomsCategoriesSuccess(val symptomCategories: ArrayList<SymptomCategoryModel>)
