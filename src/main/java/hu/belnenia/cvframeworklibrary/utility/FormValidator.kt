/*
 * Validates form input: an email against the platform's email pattern, and a password against a
 * minimum length and optional character-kind rules.
 */
package hu.belnenia.cvframeworklibrary.utility

import android.util.Patterns

object FormValidator {

    /**
     * matches() needs the whole text to fit the pattern, so an address with a trailing space is
     * rejected.
     */
    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * True when the password has at least min characters and each required kind of character.
     */
    fun isPasswordValid(
        password: String, min: Int = 0, upperCaseCharacterRequired: Boolean = false,
        numberRequired: Boolean = false, lowerCaseCharacterRequired: Boolean = false,
        specialCharacterRequired: Boolean = false, controlCharacterRequired: Boolean = false
    ): Boolean {
        // A flag left false skips its check, so with all defaults any string passes, even an empty
        // one. A space counts as special because it is neither a letter, a digit nor a control
        // character.
        return password.length >= min &&
                (!upperCaseCharacterRequired || password.any { it.isUpperCase() }) &&
                (!numberRequired || password.any { it.isDigit() }) &&
                (!lowerCaseCharacterRequired || password.any { it.isLowerCase() }) &&
                (!specialCharacterRequired || password.any { !it.isLetterOrDigit() && !it.isISOControl() }) &&
                (!controlCharacterRequired || password.any { it.isISOControl() })
    }
}
