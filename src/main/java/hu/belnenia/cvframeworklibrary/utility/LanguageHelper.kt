package hu.belnenia.cvframeworklibrary.utility

import java.util.Locale

object LanguageHelper {

    /**
     * The language code of the device locale, e.g. "hu"; sent as Accept-Language.
     */
    val actualLanguage: String
        get() = Locale.getDefault().language
}
