/*
 * Four filter kinds, NEED, AGE, FAMILY and CATEGORY, with no attached data.
 */
package hu.belnenia.miluklub.stub

enum class FilterType {
    NEED,
    AGE,
    FAMILY,
    CATEGORY
}
