/*
 * Two label kinds, CHILD and BASIC, with no behaviour of their own.
 */
package hu.belnenia.miluklub.stub

enum class LabelType {
    CHILD,
    BASIC
}
