/*
 * Turns app values into display text: gender labels and ordinals from string resources, name parts
 * from a display name, numbers rounded up to two decimals without zero decimals, and HTML as
 * Spanned. Its only state is the Koin-injected Context. formatDoubleWithTwoDecimalsToString chains
 * convertStringToDoubleWithTwoDecimals, formatDoubleAsStringWithTwoDecimalsToString and
 * trimTrailingZero.
 */
package hu.belnenia.miluklub.util

import android.content.Context
import android.os.Build
import android.text.Spanned
import androidx.core.text.HtmlCompat
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.Gender
import java.math.RoundingMode
import java.text.DecimalFormat
import org.koin.core.KoinComponent
import org.koin.core.inject

class Formatter : IFormatter, KoinComponent {

    /**
     * Resolved lazily by Koin on first use, so a Context definition must be registered before any
     * resource-backed method runs.
     */
    private val context: Context by inject()

    /**
     * Null gives an empty string, as does any value other than MALE or FEMALE.
     */
    override fun genderToString(gender: Gender?): String {
        var genderAsString = ""
        if (gender != null) {
            genderAsString = when (gender) {
                Gender.MALE -> this.context.getString(R.string.boy)
                Gender.FEMALE -> this.context.getString(R.string.girl)
                else -> ""
            }
        }
        return genderAsString
    }

    /**
     * Numbers 1 to 20 use localized resource words; anything else, including 0 or negatives,
     * becomes the digits plus a dot, so 21 gives "21.".
     */
    override fun getStringOrdinalFromInt(number: Int): String {
        return when (number) {
            1 -> this.context.getString(R.string.ordinal_first)
            2 -> this.context.getString(R.string.ordinal_second)
            3 -> this.context.getString(R.string.ordinal_third)
            4 -> this.context.getString(R.string.ordinal_fourth)
            5 -> this.context.getString(R.string.ordinal_fifth)
            6 -> this.context.getString(R.string.ordinal_sixth)
            7 -> this.context.getString(R.string.ordinal_seventh)
            8 -> this.context.getString(R.string.ordinal_eighth)
            9 -> this.context.getString(R.string.ordinal_nineth)
            10 -> this.context.getString(R.string.ordinal_tenth)
            11 -> this.context.getString(R.string.ordinal_eleventh)
            12 -> this.context.getString(R.string.ordinal_twelveth)
            13 -> this.context.getString(R.string.ordinal_thirteenth)
            14 -> this.context.getString(R.string.ordinal_fourteenth)
            15 -> this.context.getString(R.string.ordinal_fifteenth)
            16 -> this.context.getString(R.string.ordinal_sixteenth)
            17 -> this.context.getString(R.string.ordinal_seventeenth)
            18 -> this.context.getString(R.string.ordinal_eightteenth)
            19 -> this.context.getString(R.string.ordinal_nineteenth)
            20 -> this.context.getString(R.string.ordinal_twentieth)
            else -> "$number."
        }
    }

    /**
     * The second space-separated token is the family name, and the first, with plus signs made
     * spaces, is the given name: "A+B C" gives ["C", "A B"]; a name with no space throws
     * IndexOutOfBoundsException.
     */
    override fun separateFamilyAndGivenNameInFirebaseDisplayName(displayName: String): Array<String> {
        val splitterByWhiteSpace = displayName.split(" ")
        val familyName = splitterByWhiteSpace[1]
        val splitterByPlus = splitterByWhiteSpace[0].split("+")
        var givenName = ""
        for (part in splitterByPlus) {
            givenName += "$part "
        }
        givenName = givenName.substring(0, givenName.length - 1) // drop the trailing space
        return arrayOf(familyName, givenName)
    }

    override fun convertStringToDoubleWithTwoDecimals(text: String): Double {
        // Rounds up to at most two decimals: "1.231" gives 1.24 and "-1.239" gives -1.23. A decimal
        // comma reads as a dot. Non-numeric text throws NumberFormatException.
        val df = DecimalFormat("##.##")
        df.roundingMode = RoundingMode.CEILING
        val result = df.format(text.replace(",", ".").toDouble())
        // DecimalFormat follows the default locale, which may emit a decimal comma, so the comma
        // is turned back into a dot before parsing.
        return result.replace(",", ".").toDouble()
    }

    override fun formatDoubleWithTwoDecimalsToString(number: Double): String {
        // Example: 2.0 stays 2.0, and its text "2.0" splits into "2" and "0" and yields "2".
        val stringValueForced = this.convertStringToDoubleWithTwoDecimals(number.toString())
        return this.formatDoubleAsStringWithTwoDecimalsToString(stringValueForced.toString())
    }

    override fun formatDoubleAsStringWithTwoDecimalsToString(text: String): String {
        var stringWithDot = text.replace(",", ".")
        // Splits the original text on dots and spaces, so a third part holds a trailing unit:
        // "12.00 kg" becomes "12 kg".
        val finalDecimalPart = text.split(".", " ")
        // ha a mutatóban jelen levő tizedestörtrészben csak nullák szerepelnek, nem kell feltétlenül megjeleníteni.
        if (finalDecimalPart.size > 1 && (finalDecimalPart[1] == "00" || finalDecimalPart[1] == "0")) {
            if (finalDecimalPart.size == 2) stringWithDot = finalDecimalPart[0]
            else if (finalDecimalPart.size == 3) {
                stringWithDot = finalDecimalPart[0] + " " + finalDecimalPart[2]
            }
        }
        return this.trimTrailingZero(stringWithDot)!!
    }

    override fun trimTrailingZero(value: String?): String? {
        var string = value?.replace(",", ".")
        // The dot check keeps "100" whole; with a dot, "2.00" becomes "2." then "2", and "3,10"
        // becomes "3.1".
        if (string != null && string.isNotEmpty() && string.contains(".")) {
            string = string.replace("0*$".toRegex(), "").replace("\\.$".toRegex(), "")
        }
        return string
    }

    override fun setHtmlText(text: String): Spanned {
        // Both branches parse in legacy mode, so the output does not depend on the SDK level.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    /**
     * Ez a függvény azt vizsgálja, hogy az megadott CharSequence konténerelemek
     * nem üres, és nem is csak whitespaceből álló szöveget tartalmaznak-e.
     */
    override fun isCharSequenceContainsData(vararg charSequences: CharSequence): Boolean {
        // Starts true, so an empty argument list returns true; every argument is scanned, with no
        // early exit.
        var result = true
        charSequences.forEach {
            if (it.isBlank() || it.isEmpty()) result = false
        }
        return result
    }

    override fun assembleMemoryKey(profileId: Long, childId: Long, memoryId: Long): String {
        // Ids (1, 2, 3) give "MEMORY_1_2_3".
        return "MEMORY_${profileId}_${childId}_${memoryId}"
    }
}
