/*
 * Presenter contract for article search with paging flags and four loaders, each taking a page
 * size: by category, by relevance, by relevance for a child id, or by search text.
 */
package hu.belnenia.miluklub.presentation.knowledgebase

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IKnowledgeBaseSearchPresenter : IBasePresenter {

    var isMessageLoadLocked: Boolean
    var isReachedEndOfResults: Boolean
    fun emptyArticlesList()
    fun resetPaging()

    fun loadArticlesByCategoryIdWithPaging(categoryId: Long?, showLoader: Boolean, size: Int)
    fun loadRelevantArticles(showLoader: Boolean, size: Int)
    fun loadRelevantArticlesByChildId(childId: Long, showLoader: Boolean, size: Int)
    fun loadArticlesBySearchStringWithPaging(searchString: String?, showLoader: Boolean, size: Int)
}
