/*
 * Wraps one nullable ArticleModel in a plain class, so equality is by identity.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ArticleModel

class EventGetArticleByUrlSuccess(val article: ArticleModel?)
