/*
 * Identifies three external platforms by name: Facebook, Apple and Google.
 */
package hu.belnenia.miluklub.enums

enum class PlatformType {
    FACEBOOK,
    APPLE,
    GOOGLE
}
