/*
 * Implements IPreferences on one private SharedPreferences file. Every write uses apply, so the
 * value changes in memory at once and is written to disk in the background.
 */
package hu.belnenia.cvframeworklibrary.repository

import android.content.Context
import android.content.SharedPreferences

import java.util.Date

/**
 * IPreferences on the app's private SharedPreferences. Dates are stored as epoch milliseconds.
 */
class CvPreferences(context: Context) : IPreferences {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("CvPreferences", Context.MODE_PRIVATE)

    override fun getString(key: String): String? = prefs.getString(key, null)

    /**
     * A null value removes the key, because SharedPreferences treats putString with null that way.
     */
    override fun saveString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    override fun getStringSet(key: String): Set<String>? = prefs.getStringSet(key, null)

    override fun saveStringSet(key: String, value: Set<String>) = prefs.edit().putStringSet(key, value).apply()

    /**
     * Never returns null despite the nullable type; a missing key gives the default.
     */
    override fun getBoolDefaultFalse(key: String): Boolean? = prefs.getBoolean(key, false)

    override fun getBoolDefaultTrue(key: String): Boolean? = prefs.getBoolean(key, true)

    override fun saveBool(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * contains is checked so that a missing date gives null rather than the epoch.
     */
    override fun getDate(key: String): Date? = if (prefs.contains(key)) Date(prefs.getLong(key, 0L)) else null

    override fun saveDate(key: String, value: Date) = prefs.edit().putLong(key, value.time).apply()

    override fun deleteKey(key: String) = prefs.edit().remove(key).apply()
}
