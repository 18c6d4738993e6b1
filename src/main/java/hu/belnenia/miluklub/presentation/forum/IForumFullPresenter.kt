/*
 * Presenter contract that requests forum categories for a given depth value.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IForumFullPresenter : IBasePresenter {
    fun getCategories(depth: Int)
}
