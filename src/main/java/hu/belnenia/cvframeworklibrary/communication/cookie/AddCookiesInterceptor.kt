package hu.belnenia.cvframeworklibrary.communication.cookie

import hu.belnenia.cvframeworklibrary.repository.IPreferences

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends back each cookie stored under COOKIES_KEY (the key CvBackendService uses) as a Cookie header.
 */
class AddCookiesInterceptor(private val preferences: IPreferences) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        preferences.getStringSet(COOKIES_KEY)?.forEach { builder.addHeader("Cookie", it) }
        return chain.proceed(builder.build())
    }

    companion object {
        const val COOKIES_KEY = "COOKIES_KEY"
    }
}
