/*
 * Contract the full category screen offers its presenter: it receives categories, applies the
 * expanded state, opens a subcategory and toggles the profile icon.
 */
package hu.belnenia.miluklub.presentation.knowledgebase

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ArticleCategoryModel

import java.util.ArrayList

interface IKnowledgeBaseFullActivity: IBaseScreen {

    fun loadCategoriesToAdapter(categories: ArrayList<ArticleCategoryModel>)
    fun subCategorySelected(id: Long, name: String, publishedArticleCount: Int)
    fun handleAdapterCategoriesExpandedState()
    fun showProfileIcon()
    fun hideProfileIcon()
}
