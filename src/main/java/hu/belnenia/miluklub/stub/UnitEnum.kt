/*
 * Declares three numbered constants whose ordinals 0, 1 and 2 match their suffixes.
 */
package hu.belnenia.miluklub.stub

enum class UnitEnum {
    NUMBER_0,
    NUMBER_1,
    NUMBER_2
}
