/*
 * Distinguishes three build flavors: development, test and production.
 */
package hu.belnenia.miluklub.enums

enum class FlavorType {
    DEVELOPMENT,
    TEST,
    PRODUCTION;
}
