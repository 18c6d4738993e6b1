/*
 * Three ordering constants for articles; ordinals follow declaration order, from MILUKLUB at 0 to
 * BRAND_SITE at 2.
 */
package hu.belnenia.miluklub.stub

enum class ArticleOrderBy { MILUKLUB, ADMIN, BRAND_SITE }
