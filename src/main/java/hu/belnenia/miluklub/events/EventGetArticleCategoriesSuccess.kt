/*
 * Keeps a reference to a mutable ArrayList of categories rather than a copy of it.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ArticleCategoryModel

import java.util.ArrayList

class EventGetArticleCategoriesSuccess(val categories: ArrayList<ArticleCategoryModel>)
