package hu.belnenia.miluklub.presentation.knowledgebase

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ViewType

/**
 * Presenter for the recommended tab. It keeps paging flags that the view can both read and set.
 */
interface IKnowledgeBaseRecommendedPresenter : IBasePresenter {

    fun isMessageLoadLocked() : Boolean
    fun isReachedEndOfResults() : Boolean
    fun emptyArticlesList()
    fun resetPaging()
    fun setReachedEndOfResults(reachedEndOfResults: Boolean)
    fun setMessageLoadLocked(messageLoadLocked: Boolean)
    fun setViewType(viewType: ViewType)
    fun getViewType(): ViewType
    /**
     * getActualViewType is kept separate from getViewType.
     */
    fun getActualViewType(): ViewType
    fun loadArticles(showLoader: Boolean)
    fun onAlreadyAMemberButtonClicked()
    fun onWantToBeAMemberButtonClicked()
}
