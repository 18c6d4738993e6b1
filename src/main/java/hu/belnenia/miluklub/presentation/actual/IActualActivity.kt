/*
 * Declares the calls the actual tab's presenter makes on its screen. These fill the article,
 * coupon, category and conversation sections, adjust the layout, and pick one of several header
 * variants. The screen receives ready data and decides nothing about which header applies.
 */
package hu.belnenia.miluklub.presentation.actual

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ArticleCategoryModel
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ConversationModel
import hu.belnenia.miluklub.stub.ConversationPreviewModel
import hu.belnenia.miluklub.stub.CouponModel
import hu.belnenia.miluklub.stub.ProfileRole

/**
 * Screen contract for the actual tab. Only the coupon list may be null; every list may be empty.
 */
interface IActualActivity : IBaseScreen {
    fun showActualArticles(articles: ArrayList<ArticleModel>)
    fun updatePreviewConversations(conversationPreviews: ArrayList<ConversationPreviewModel>)
    fun reduceKnowledgebaseSectionMargin()
    fun initTrackingCircles()
    fun getCouponsSuccess(coupons: ArrayList<CouponModel>?)
    fun loadCategories(categories: ArrayList<ArticleCategoryModel>)
    /**
     * One method serves two sections. When isRelevant is true the conversations fill the relevant
     * list, and when it is false they fill the popular list.
     */
    fun updateTopRelevantOrPopularConversations(conversations: ArrayList<ConversationModel>, isRelevant: Boolean)
    fun updateTopFavouriteConversations(conversations: ArrayList<ConversationModel>)
    fun updateTopCommentedConversations(conversations: ArrayList<ConversationModel>)
    fun clearConversationsLayout()
    fun setCalculatorsVisibility(isLoggedIn: Boolean)
    fun setEmptyRelevantArticleViews()

    fun setHeaderImage(role: ProfileRole?)
    fun setHeaderUnathorized()
    fun setHeaderAuthorizedNotComplete(name: String?)
    fun setHeaderAuthorizedSimple(name: String?)
    /**
     * Unlike the other header setters, this one needs a non-null child, though name may still be
     * null.
     */
    fun setHeaderAuthorizedBabySoon(child: ChildModel, name: String?)
    fun smoothScrollToTheTop()
}
