/*
 * Loads articles and categories from backendService and reports every outcome through eventBus
 * rather than return values: a success event when the call works, or the caught MobileAppException
 * itself when it fails. The paged loads append each page to the shared articles list and move
 * currentArticlePage forward, so consecutive calls continue one listing. The relevant-article
 * loads also read the x-viewtype header into viewType. deleteArticleData resets all three fields,
 * and it should be called before a different listing starts so that pages and articles do not
 * carry over.
 */
package hu.belnenia.miluklub.interactor.article

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.events.EventArticleMarkedAsReadStateChangedSuccess
import hu.belnenia.miluklub.events.EventGetArticleByUrlSuccess
import hu.belnenia.miluklub.events.EventGetArticleCategoriesSuccess
import hu.belnenia.miluklub.events.EventGetArticleSubCategoriesSuccess
import hu.belnenia.miluklub.events.EventGetArticlesSuccess
import hu.belnenia.miluklub.events.EventGetArticlesWithSearchStringForAnalytics
import hu.belnenia.miluklub.interactor.base.BaseInteractor
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.ViewType
import retrofit2.Response

class ArticleInteractor : BaseInteractor(), IArticleInteractor {

    override var articles: ArrayList<ArticleModel> = ArrayList()
    override var currentArticlePage: Int = 0
    override var viewType: ViewType? = null

    override fun getTopArticles(showLoader: Boolean) {
        try {
            // The page and size are fixed at 1 and 4, and currentArticlePage is neither read nor
            // changed, although the results are still appended to articles.
            val response = backendService.getRelevantArticlesWithPageNumberAndSize(1, 4, showLoader)
            val articles = response.body()
            // A missing or non-numeric header throws an exception that is not a
            // MobileAppException, so it escapes this method and no event is posted.
            val numberOfElements = response.raw().header("x-content-count")!!.toInt()
            val viewTypeHeaderParam = response.raw().header("x-viewtype")!!.toString()
            // Any header value other than the exact POPULAR or RELEVANT names sets viewType to
            // null.
            viewType = convertViewTypeHeaderParamToViewTypeStub(viewTypeHeaderParam)

            this.articles.addAll(articles!!)
            eventBus.post(EventGetArticlesSuccess(articles, numberOfElements, viewType, null))
        } catch (e: MobileAppException) {
            eventBus.post(e)

        }
    }


    /**
     * Fetches currentArticlePage without advancing it, because the search and category wrappers do
     * the advancing. A non-null searchString takes precedence over categoryId. If both are null,
     * response stays null and the !! below throws outside the caught type.
     */
    override fun getArticlesWithPaging(showLoader: Boolean, searchString: String?, categoryId: Long?, size: Int) {
        try {
            var response: Response<ArrayList<ArticleModel>>? = null
            if (searchString != null) {
                response = backendService.getArticlesWithSearchStringPageNumberAndSize(currentArticlePage, size, showLoader, searchString)
                // This is posted only after the request returns without a MobileAppException, but
                // it is posted before the body and header are parsed.
                eventBus.post(EventGetArticlesWithSearchStringForAnalytics(searchString))
            } else if (categoryId != null) {
                response = backendService.getArticlesWithCategoryIdPageNumberAndSize(currentArticlePage, size, showLoader, categoryId)
            }

            val articles = response!!.body()
            val numberOfElements = response.raw().header("x-content-count")!!.toInt()

            this.articles.addAll(articles!!)
            // viewType is sent as null, and the searchString is passed along so that listeners can
            // tell search results apart from category results.
            eventBus.post(EventGetArticlesSuccess(articles, numberOfElements, null, searchString))
        } catch (e: MobileAppException) {
            eventBus.post(e)
            // This rollback is balanced by the caller's increment. For example, a failure on page
            // 3 goes to 2, and the wrapper then moves it back to 3, so the same page is retried.
            // On page 0 or 1, nothing is rolled back, so the page still advances.
            if (currentArticlePage > 1) {
                currentArticlePage--
            }
        }

    }

    override fun getRelevantArticlesWithPaging(size: Int, showLoader: Boolean) {
        // When offline, the method returns without posting an event or changing the page.
        if (!networkHelper.isNetworkAvailable()) { return }
        try {
            val response = backendService.getRelevantArticlesWithPageNumberAndSize(currentArticlePage, size, showLoader)
            val articles = response.body()
            val numberOfElements = response.raw().header("x-content-count")!!.toInt()
            val viewTypeHeaderParam = response.raw().header("x-viewtype")!!.toString()
            viewType = convertViewTypeHeaderParamToViewTypeStub(viewTypeHeaderParam)

            this.articles.addAll(articles!!)
            eventBus.post(EventGetArticlesSuccess(articles, numberOfElements, viewType, null))
        } catch (e: MobileAppException) {
            eventBus.post(e)
            if (currentArticlePage > 1) {
                currentArticlePage--
            }
        }
        // This runs after both success and a caught failure, which is why the catch steps back
        // first. An exception that escapes the catch skips this increment.
        currentArticlePage++
    }

    /**
     * This works the same way as getRelevantArticlesWithPaging, but the request is filtered by
     * childId.
     */
    override fun getRelevantArticlesByChildIdWithPaging(childId: Long, showLoader: Boolean, size: Int) {
        if (!networkHelper.isNetworkAvailable()) { return }
        try {
            val response = backendService.getRelevantArticlesByChildIdWithPageNumberAndSize(childId, currentArticlePage, size, showLoader)
            val articles = response.body()
            val numberOfElements = response.raw().header("x-content-count")!!.toInt()
            val viewTypeHeaderParam = response.raw().header("x-viewtype")!!.toString()
            viewType = convertViewTypeHeaderParamToViewTypeStub(viewTypeHeaderParam)

            this.articles.addAll(articles!!)
            eventBus.post(EventGetArticlesSuccess(articles, numberOfElements, viewType, null))
        } catch (e: MobileAppException) {
            eventBus.post(e)
            if (currentArticlePage > 1) {
                currentArticlePage--
            }
        }
        currentArticlePage++
    }

    override fun markArticleAsOpened(id: Long) {
        // There is no try/catch here, so any failure propagates to the caller and nothing is
        // posted to eventBus.
        backendService.markArticleAsOpened(id)
    }

    override fun markArticleAsRead(id: Long?, showLoader: Boolean) {
        try {
            eventBus.post(EventArticleMarkedAsReadStateChangedSuccess(backendService.markArticleAsRead(id, showLoader)))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun getArticleByUrl(url: String, showLoader: Boolean) {
        try {
            eventBus.post(EventGetArticleByUrlSuccess(backendService.getArticleByUrl(url, showLoader)))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun getCategories(depth: Int, showLoader: Boolean) {
        try {
            eventBus.post(EventGetArticleCategoriesSuccess(backendService.getArticleCategories(depth, showLoader)))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun getCategoriesByParentCategoryId(parentCategoryId: Long?, showLoader: Boolean) {
        try {
            eventBus.post(EventGetArticleSubCategoriesSuccess(backendService.getArticleCategoriesByParentCategoryId(parentCategoryId, showLoader)))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun getArticlesBySearchStringWithPaging(searchString: String?, showLoader: Boolean, size: Int) {
        if (!networkHelper.isNetworkAvailable()) { return }
        // The offline check happens here rather than inside getArticlesWithPaging, so a direct
        // call to that method is not guarded.
        getArticlesWithPaging(showLoader, searchString, null, size)
        currentArticlePage++
    }

    override fun getArticlesByCategoryIdWithPaging(categoryId: Long?, showLoader: Boolean, size: Int) {
        if (!networkHelper.isNetworkAvailable()) { return }
        getArticlesWithPaging(showLoader, null, categoryId, size)
        currentArticlePage++
    }

    /**
     * The match is an exact, case-sensitive comparison against the enum names, and null or any
     * other string yields null.
     */
    private fun convertViewTypeHeaderParamToViewTypeStub(viewTypeHeaderParam: String?): ViewType? {
        var viewTypeStub: ViewType? = null
        when (viewTypeHeaderParam) {
            ViewType.POPULAR.name -> viewTypeStub = ViewType.POPULAR
            ViewType.RELEVANT.name -> viewTypeStub = ViewType.RELEVANT
        }
        return viewTypeStub
    }

    override fun deleteArticleData() {
        this.articles.clear()
        currentArticlePage = 0
        viewType = null
    }

}
