/*
 * The presenter side of the contract: it starts loading children for a parent id.
 */
package hu.belnenia.miluklub.presentation.articlesubcategories

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IArticleSubCategoriesPresenter : IBasePresenter {
    fun getCategoriesWithParentCategoryId(parentId: Long)
}
