/*
 * Presenter contract for the full category screen, whose one call asks for categories to a given
 * depth.
 */
package hu.belnenia.miluklub.presentation.knowledgebase

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IKnowledgeBaseFullPresenter: IBasePresenter {

    fun getCategories(depth: Int)
}
