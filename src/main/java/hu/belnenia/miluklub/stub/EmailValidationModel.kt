/*
 * Carries one nullable code, which the test sends through sendEmailValidationCode.
 */
package hu.belnenia.miluklub.stub

data class EmailValidationModel(
    var code: String? = null,
)
