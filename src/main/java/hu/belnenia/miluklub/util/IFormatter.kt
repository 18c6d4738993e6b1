/*
 * Declares the text and number formatting contract that Formatter implements: resource-backed
 * labels, display-name splitting, two-decimal rounding, zero trimming, HTML parsing, blank checks
 * and memory keys.
 */
package hu.belnenia.miluklub.util

import android.text.Spanned
import hu.belnenia.miluklub.stub.Gender

interface IFormatter {
    fun genderToString(gender: Gender?): String
    fun getStringOrdinalFromInt(number: Int): String
    fun separateFamilyAndGivenNameInFirebaseDisplayName(displayName: String): Array<String>
    fun convertStringToDoubleWithTwoDecimals(text: String): Double
    fun formatDoubleWithTwoDecimalsToString(number: Double): String
    fun formatDoubleAsStringWithTwoDecimalsToString(text: String): String
    /**
     * Accepts and may return null; a null input comes back as null.
     */
    fun trimTrailingZero(value: String?): String?
    fun setHtmlText(text: String): Spanned
    fun isCharSequenceContainsData(vararg charSequences: CharSequence): Boolean
    fun assembleMemoryKey(profileId: Long, childId: Long, memoryId: Long): String
}
