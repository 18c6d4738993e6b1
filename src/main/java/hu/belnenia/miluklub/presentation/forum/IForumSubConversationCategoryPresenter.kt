/*
 * Presenter contract that requests the sub-categories under a given parent category id.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IForumSubConversationCategoryPresenter : IBasePresenter {
    fun getCategoriesWithParentCategoryId(parentId: Long)
}
