/*
 * View contract for article search: it keeps the search string, shows each page of results with a
 * content count, and controls the empty label and the paging loader.
 */
package hu.belnenia.miluklub.presentation.knowledgebase

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ArticleModel

import java.util.ArrayList

interface IKnowledgeBaseSearchActivity : IBaseScreen {

    fun setNoDataTextVisibility(visible: Int)
    fun refreshArticleData()
    fun setStringToSearchBy(searchString: String?)
    fun getStringToSearchBy(): String?
    fun emptyArticlesList()
    fun showPagingLoader()
    fun hidePagingLoader()
    fun showArticlesSearchResult(articles: ArrayList<ArticleModel>, contentCount: Int)
}
