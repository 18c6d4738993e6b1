/*
 * Loads the child categories of a parent category on a background executor and hands the result to
 * the screen. The call itself returns nothing. The list arrives as an
 * EventGetArticleSubCategoriesSuccess, which onEventMainThread forwards to the screen.
 */
package hu.belnenia.miluklub.presentation.articlesubcategories

import hu.belnenia.miluklub.events.EventGetArticleSubCategoriesSuccess
import hu.belnenia.miluklub.interactor.article.IArticleInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter

import org.koin.core.inject

class ArticleSubCategoriesPresenter : BasePresenter(), IArticleSubCategoriesPresenter {

    private val articleInteractor: IArticleInteractor by inject()

    override fun getCategoriesWithParentCategoryId(parentId: Long) {
        getExecutor().execute {
            articleInteractor.getCategoriesByParentCategoryId(parentId, true)
        }
    }

    fun onEventMainThread(event: EventGetArticleSubCategoriesSuccess) {
        // The cast yields null when no screen is attached or it is another type, and then the
        // event is ignored.
        val presenterScreen = screen as? IArticleSubCategoriesActivity

        presenterScreen?.loadSubCategories(event.subCategories)
    }
}
