/*
 * Three contact kinds, EMAIL, PUSHTOKEN and PHONENUMBER, with no attached data.
 */
package hu.belnenia.miluklub.stub

enum class ContactType {
    EMAIL,
    PUSHTOKEN,
    PHONENUMBER
}
