/*
 * Declares two constants whose ordinals, 0 and 1, follow declaration order.
 */
package hu.belnenia.miluklub.stub

enum class SymptomDiaryType {
    PARENT,
    CHILD
}
