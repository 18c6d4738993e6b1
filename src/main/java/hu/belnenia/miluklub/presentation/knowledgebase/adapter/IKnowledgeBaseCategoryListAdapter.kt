/*
 * Screen callback for a chosen knowledge-base subcategory, given its id, name and published
 * article count.
 */
package hu.belnenia.miluklub.presentation.knowledgebase.adapter

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface IKnowledgeBaseCategoryListAdapter : IBaseScreen {
    fun subCategorySelected(id: Long, name: String, publishedArticleCount: Int)
}
