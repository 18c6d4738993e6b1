/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or an
 * empty string when no MD5 provider exists.
 */
package hu.belnenia.miluklub.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class CryptoHelper {
    companion object {
        fun convertToMD5(s: String): String {
            try {

                val m = MessageDigest.getInstance("MD5")

                // Kotlin's toByteArray encodes the text as UTF-8.
                m.update(s.toByteArray())
                val bytes = m.digest()

                val s = StringBuilder()
                for (b in bytes) {
                    // Masking with 0xff maps a signed byte to 0..255, so -1 gives "ff"; the loop
                    // pads 10 to "0a".
                    var hex = Integer.toHexString(b.toInt() and 0xff)
                    while (hex.length < 2)
                        hex = "0" + hex
                    s.append(hex)
                }

                return s.toString()

            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return ""
            }

        }
    }
}
