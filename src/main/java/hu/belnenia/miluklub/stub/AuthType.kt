/*
 * Two authentication kinds, EMAIL and SOCIAL, with ordinals 0 and 1 in declaration order.
 */
package hu.belnenia.miluklub.stub

enum class AuthType { EMAIL, SOCIAL }
