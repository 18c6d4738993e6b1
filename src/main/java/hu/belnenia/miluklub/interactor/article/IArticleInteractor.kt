/*
 * Defines an article loader that keeps shared paging state: the accumulated articles list, the
 * next page number and the last ViewType. It exposes fetch and mark operations that all return
 * Unit, so results reach callers outside the return value. deleteArticleData clears that state
 * between listings.
 */
package hu.belnenia.miluklub.interactor.article

import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.ViewType

interface IArticleInteractor {

    // Properties
    var articles: ArrayList<ArticleModel>
    var currentArticlePage: Int
    var viewType: ViewType?

    // Methods
    fun getTopArticles(showLoader: Boolean)
    /**
     * Unlike the search and category wrappers, ArticleInteractor's version of this does not
     * advance currentArticlePage itself.
     */
    fun getArticlesWithPaging(showLoader: Boolean, searchString: String?, categoryId: Long?, size: Int)
    fun getRelevantArticlesWithPaging(size: Int, showLoader: Boolean)
    fun markArticleAsOpened(id: Long)
    fun markArticleAsRead(id: Long?, showLoader: Boolean)
    fun getArticleByUrl(url: String, showLoader: Boolean)
    fun deleteArticleData()
    fun getCategories(depth: Int, showLoader: Boolean)
    fun getCategoriesByParentCategoryId(parentCategoryId: Long?, showLoader: Boolean)
    fun getArticlesBySearchStringWithPaging(searchString: String?, showLoader: Boolean, size: Int)
    fun getArticlesByCategoryIdWithPaging(categoryId: Long?, showLoader: Boolean, size: Int)
    fun getRelevantArticlesByChildIdWithPaging(childId: Long, showLoader: Boolean, size: Int)

}
