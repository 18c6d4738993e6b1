/*
 * Two relevance kinds, EMBRYO and BABY, with ordinals 0 and 1 in declaration order.
 */
package hu.belnenia.miluklub.stub

enum class ArticleRelevantType { EMBRYO, BABY }
