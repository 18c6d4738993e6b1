/*
 * Wraps a mutable ArrayList in a data class, so equality compares the lists element by element.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ArticleCategoryModel

import java.util.ArrayList

data class EventGetArticleSubCategoriesSuccess(val subCategories: ArrayList<ArticleCategoryModel>)
