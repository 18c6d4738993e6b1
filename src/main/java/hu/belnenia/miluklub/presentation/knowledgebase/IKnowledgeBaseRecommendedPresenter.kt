/*
 * Presenter contract for recommended articles, with paging flags that gate further loads, a
 * settable view type beside its own getter, and handlers for the two membership buttons.
 */
package hu.belnenia.miluklub.presentation.knowledgebase

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ViewType

interface IKnowledgeBaseRecommendedPresenter : IBasePresenter {

    var isMessageLoadLocked: Boolean
    var isReachedEndOfResults: Boolean
    fun emptyArticlesList()
    fun resetPaging()
    var viewType: ViewType?
    /**
     * getActualViewType is kept separate from viewType.
     */
    fun getActualViewType(): ViewType?
    fun loadArticles(showLoader: Boolean)
    fun onAlreadyAMemberButtonClicked()
    fun onWantToBeAMemberButtonClicked()
}
