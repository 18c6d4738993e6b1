/*
 * Three feed kinds, MILK, FORMULA and JUNIOR_DRINK, with no attached data.
 */
package hu.belnenia.miluklub.stub

enum class FeedType {
    MILK,
    FORMULA,
    JUNIOR_DRINK
}
