/*
 * Wraps a mutable ArrayList of ArticleModel, which the data class holds by reference.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ArticleModel

import java.util.ArrayList

data class EventGetArticlesWithSearchStringPageNumberAndSize(val articles: ArrayList<ArticleModel>)
