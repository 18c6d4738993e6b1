/*
 * Two image kinds that an ArticleImageModel can hold in its type field.
 */
package hu.belnenia.miluklub.stub

enum class ArticleImageType { MAIN, SQUARE }
