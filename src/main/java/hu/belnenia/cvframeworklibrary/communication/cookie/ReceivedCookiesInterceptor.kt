package hu.belnenia.cvframeworklibrary.communication.cookie

import hu.belnenia.cvframeworklibrary.repository.IPreferences

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stores the Set-Cookie values of a response as a string set under COOKIES_KEY, replacing the
 * previous set. A response without cookies leaves the stored set as it is.
 */
class ReceivedCookiesInterceptor(private val preferences: IPreferences) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val cookies = response.headers("Set-Cookie")
        if (cookies.isNotEmpty()) {
            preferences.saveStringSet(AddCookiesInterceptor.COOKIES_KEY, HashSet(cookies))
        }
        return response
    }
}
