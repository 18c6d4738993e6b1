/*
 * Lists the three input fields an authentication error can point to.
 */
package hu.belnenia.miluklub.enums

enum class EnumAuthenticationError {
    FIRST_NAME,
    EMAIL,
    PASSWORD
}
