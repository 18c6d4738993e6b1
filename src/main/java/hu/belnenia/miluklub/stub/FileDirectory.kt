/*
 * Sixteen constants; ARTICLE_CSS and ARTICLE_FONT come after tracking entries, so ordinals do not
 * group by prefix.
 */
package hu.belnenia.miluklub.stub

enum class FileDirectory {
    ARTICLE_MAIN,
    ARTICLE_SQUARE,
    ARTICLE_BLOCK,
    BANNER_DESKTOP,
    BANNER_MOBILE,
    FORUM_COMMENT,
    TRACKING_MAMA,
    TRACKING_BABA,
    TRACKING_FOOD,
    ARTICLE_CSS,
    TRACKING_BABYSIZE,
    BRAND_SPECIALIST,
    PRODUCT_GALLERY,
    EMAIL_TEMPLATE,
    ARTICLE_FONT,
    TRACKING_TABLE
}
