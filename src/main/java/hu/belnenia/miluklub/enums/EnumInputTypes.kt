/*
 * Enumerates nine input kinds, such as password, email, date and phone.
 */
package hu.belnenia.miluklub.enums

enum class EnumInputTypes {
    PASSWORD, TEXT, EMAIL, NUMBER, DATE, TIME, DATETIME, DECIMAL, PHONE
}
