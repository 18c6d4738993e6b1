package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ArticleModel

/**
 * Event class to update the [article] in the [hu.belnenia.miluklub.adapters.knowledgebase.KnowledgeBaseArticleListAdapter].
 *
 */
data class EventArticleMarkedAsReadStateChangedSuccess(val article: ArticleModel?)
