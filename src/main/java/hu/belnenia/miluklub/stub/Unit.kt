/*
 * Declares three unit constants; inside this package the name Unit refers to this enum rather than
 * kotlin.Unit.
 */
package hu.belnenia.miluklub.stub

enum class Unit {
    MIN,
    MG,
    ML
}
