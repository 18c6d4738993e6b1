/*
 * Defines the key-value store used by the cookie interceptors and other callers.
 */
package hu.belnenia.cvframeworklibrary.repository

import java.util.Date

/**
 * Key-value store of the app (tokens, flags, dates).
 */
interface IPreferences {
    fun getString(key: String): String?
    fun saveString(key: String, value: String?)
    fun getStringSet(key: String): Set<String>?
    fun saveStringSet(key: String, value: Set<String>)
    /**
     * Two readers exist because the value for a missing key differs.
     */
    fun getBoolDefaultFalse(key: String): Boolean?
    fun getBoolDefaultTrue(key: String): Boolean?
    fun saveBool(key: String, value: Boolean)
    fun getDate(key: String): Date?
    fun saveDate(key: String, value: Date)
    fun deleteKey(key: String)
}
