/*
 * Bundles an article list with an Int count, plus a view type and a search string that may both be
 * null.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.ViewType

import java.util.ArrayList

data class EventGetArticlesSuccess(val articles: ArrayList<ArticleModel>, val contentCount: Int,
                                   val viewType: ViewType?, val searchedString: String?)
