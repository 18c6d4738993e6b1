/*
 * Screen contract that receives the sub-categories of a forum category once they are loaded.
 */
package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ConversationCategoryModel

interface IForumSubConversationCategoryActivity : IBaseScreen {
    fun loadSubCategories(subCategories: ArrayList<ConversationCategoryModel>)
}
