package hu.belnenia.miluklub.events

/**
 * Event class to communicate the article that is clicked in
 * [hu.belnenia.miluklub.fragments.navigationmenu.knowledgebase.KnowledgeBaseArticlesFragment].
 * There is only one for both recommended and full articles list.
 *
 */
data class EventArticleClicked(val articleUrl: String?)
