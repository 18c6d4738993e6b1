/*
 * Sort direction, either ASC or DESC, with ordinals 0 and 1.
 */
package hu.belnenia.miluklub.stub

enum class OrderBy {
    ASC, 
    DESC
}
