/*
 * Two constants, MALE and FEMALE, with no attached data.
 */
package hu.belnenia.miluklub.stub

enum class Gender {
    MALE,
    FEMALE
}
