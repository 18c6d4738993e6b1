/*
 * Declares two view constants, with ordinals 0 and 1 in declaration order.
 */
package hu.belnenia.miluklub.stub

enum class ViewType {
    POPULAR,
    RELEVANT
}
