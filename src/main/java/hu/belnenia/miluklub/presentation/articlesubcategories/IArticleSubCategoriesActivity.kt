/*
 * The screen side of the contract: it receives the loaded subcategory list for display.
 */
package hu.belnenia.miluklub.presentation.articlesubcategories

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ArticleCategoryModel

interface IArticleSubCategoriesActivity : IBaseScreen {
    fun loadSubCategories(subCategories: ArrayList<ArticleCategoryModel>)
}
