/*
 * Declares a single-constant enum; its ADMIN is a different type from UserRole.ADMIN and never
 * equals it.
 */
package hu.belnenia.miluklub.stub

enum class UserRoles {
    ADMIN
}
