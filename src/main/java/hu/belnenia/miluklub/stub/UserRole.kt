/*
 * Declares two role constants; an ADMIN constant also appears, alone, in UserRoles.
 */
package hu.belnenia.miluklub.stub

enum class UserRole {
    ADMIN,
    MEMBER
}
