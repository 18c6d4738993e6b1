/*
 * Screen callbacks for the category adapter, including reporting a chosen subcategory with its
 * parent's name.
 */
package hu.belnenia.miluklub.presentation.forum.adapter

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface IConversationCategoryListAdapter : IBaseScreen{
    fun subCategorySelected(id: Long, name: String, conversationCount: Int, mainCategoryName: String)
}
