package hu.belnenia.miluklub.presentation.forum

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ConversationCategoryModel

interface IForumSubConversationCategoryActivity : IBaseScreen {
    /**
     * subCategories may be null; handle a missing list as well as an empty one.
     */
    fun loadSubCategories(subCategories: ArrayList<ConversationCategoryModel>?)
}
