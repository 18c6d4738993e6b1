package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ConversationCategoryModel

interface IForumFullActivity : IBaseScreen {
    fun loadCategoriesToAdapter(categories: ArrayList<ConversationCategoryModel>)
    fun handleAdapterCategoriesExpandedState()
    /**
     * Sends the chosen sub-category's id, name, conversation count and parent name together.
     */
    fun subCategorySelected(id: Long, name: String, conversationCount: Int, mainCategoryName: String)
    fun showProfileIcon()
    fun hideProfileIcon()
}
