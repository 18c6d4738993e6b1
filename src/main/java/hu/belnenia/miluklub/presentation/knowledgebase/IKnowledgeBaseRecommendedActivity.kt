/*
 * View contract for the recommended articles screen: a header variant per sign-in state, an
 * empty-data label, paging setup and loader, and separate handlers for popular and relevant
 * article results.
 */
package hu.belnenia.miluklub.presentation.knowledgebase

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ArticleModel

import java.util.ArrayList

interface IKnowledgeBaseRecommendedActivity : IBaseScreen {

    fun setHeaderAuthorizedNotComplete(name: String)
    fun setHeaderAuthorizedSimple(name: String)
    fun setHeaderUnathorized()
    fun setNoDataTextVisibility(visibility: Int)
    fun setupPaging()
    fun showPagingLoader()
    fun hidePagingLoader()
    fun refreshArticleData()
    fun handlePopularArticlesResult(articles: ArrayList<ArticleModel>)
    fun handleRelevantArticlesResult(articles: ArrayList<ArticleModel>)
    fun removeViewsAndEmptyRecyclerView()
}
