/*
 * Declares two role constants whose ordinals follow declaration order.
 */
package hu.belnenia.miluklub.stub

enum class ProfileRole {
    MOTHER,
    FATHER
}
