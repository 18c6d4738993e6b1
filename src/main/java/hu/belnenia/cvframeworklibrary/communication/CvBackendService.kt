/*
 * Builds Retrofit clients for backend calls and wraps their execution with loader events,
 * analytics events and error mapping. A subclass first calls buildRetrofitForService, which also
 * records the base URL. It then runs each call through execute and reads the result with the
 * getResponse* helpers. Those helpers turn error bodies into MobileAppException values through the
 * injected builder. Auth tokens, refresh tokens, cookies and a device ID are kept in the injected
 * preferences. The OkHttp header interceptor reads the stored token on every request, so a saved
 * or deleted token affects later requests without rebuilding the client.
 */
package hu.belnenia.cvframeworklibrary.communication

import android.content.Context

import com.fasterxml.jackson.databind.ObjectMapper
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.analytics.EventProperties

import de.greenrobot.event.EventBus

import hu.belnenia.cvframeworklibrary.CvApplication
import hu.belnenia.cvframeworklibrary.communication.cookie.AddCookiesInterceptor
import hu.belnenia.cvframeworklibrary.communication.cookie.ReceivedCookiesInterceptor
import hu.belnenia.cvframeworklibrary.communication.event.EventHideLoader
import hu.belnenia.cvframeworklibrary.communication.event.EventShowLoader
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.interactor.BackendExceptionBuilder
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.CvNetworkHelper
import hu.belnenia.cvframeworklibrary.utility.FileHelper
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import hu.belnenia.cvframeworklibrary.utility.LanguageHelper

import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONException
import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

open class CvBackendService : KoinComponent {

    /**
     * The first four constants are preference keys. The rest are request header names that
     * subclasses can add through customHeaders.
     */
    companion object {
        const val AUTH_TOKEN: String = "JWT_TOKEN"
        const val PUSH_TOKEN: String = "PUSH_TOKEN"
        const val DEVICE_ID: String = "DEVICE_ID"
        const val REFRESH_TOKEN: String = "REFRESH_TOKEN"

        const val HEADER_PARAM_DEVICE_MODEL: String = "x-device-model"
        const val HEADER_PARAM_OS_VERSION: String = "x-os-version"
        const val HEADER_PARAM_PLATFORM: String = "x-os-type"
        const val HEADER_PARAM_DEVICE_ID: String = "x-device-id"
    }

    /**
     * Koin resolves each injected dependency lazily, on first access, so it must be registered
     * before the first request is built or executed.
     */
    protected val objectMapper: ObjectMapper by inject()
    protected val backendExceptionBuilder: BackendExceptionBuilder by inject()
    protected val networkHelper: CvNetworkHelper by inject()
    protected val eventBus: EventBus by inject()
    protected val preferences: IPreferences by inject()
    protected val context: Context by inject()
    protected val jsonHelper: JSONHelper by inject()

    private val addCookiesInterceptor: AddCookiesInterceptor by inject()
    private val receivedCookiesInterceptor: ReceivedCookiesInterceptor by inject()

    /**
     * Used for the connect, read and write timeouts alike. It is read when a client is created, so
     * an override in a subclass affects every client it builds.
     */
    protected open val requestTimeoutSec = 20L

    protected val OS_VERSION: String = CvApplication.osVersion
    protected val DEVICE_MODEL: String = CvApplication.deviceModel
    protected val PLATFORM_NAME: String = "Android"

    private val HEADER_PARAM_TOKEN_KEY = "Authorization"
    private val HEADER_PARAM_APP_VERSION = "x-app-version"
    private val HEADER_PARAM_LANGUAGE = "Accept-Language"
    private val BEARER = "Bearer"
    private val REFRESH = "RefreshToken"

    private val HEADER_TOKEN_PARAMETER_PREFIX = "Bearer "
    /**
     * Holds the base URL of the most recently built Retrofit. It is stripped from URLs in
     * analytics events, so it stays empty until buildRetrofitForService has run.
     */
    private var baseUrl = ""
    /**
     * Lets the "token available" message be logged at most once per service instance.
     */
    private var isNeedToLogJWTToken: Boolean = true

    protected open fun buildRetrofitForService(
        baseUrl: String, customHeaders: ArrayList<Pair<String, String>>? = null,
        authWithCookies: Boolean = false, isSendPlatformName: Boolean = false
    ): Retrofit {

        // A blank base URL is rejected here with a MobileAppException carrying the BAD_BASE_URL
        // fault, instead of reaching Retrofit.Builder.
        if (baseUrl.isBlank()) {
            val exception = MobileAppException()
            exception.fault = "BAD_BASE_URL"
            exception.technicalMessage = "Base url is empty"
            throw exception
        }

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createHttpClient(customHeaders, authWithCookies, isSendPlatformName))
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .build()

        // Stores the normalised form returned by Retrofit, so the prefix stripping in the
        // analytics helpers matches the URLs of real requests.
        this.baseUrl = retrofit.baseUrl().toString()

        return retrofit
    }

    protected open fun <T> getResponseObjectNullable(response: Response<T>): T? {
        return response.body()
    }

    protected open fun <T> getResponseObject(response: Response<T>): T {
        // Retrofit leaves body() null for non-2xx responses and for empty bodies, so calling this
        // on such a response throws.
        return response.body() ?: throw NullPointerException()
    }

    protected open fun <T> getResponseErrorNullable(
        response: Response<T>, inlineErrorCodes: ArrayList<Int> = ArrayList()
    ): MobileAppException? {
        // Returns null only when there is no error body; otherwise the body is parsed as in
        // getResponseError.
        if (response.errorBody() == null) return null
        return getResponseError(response, inlineErrorCodes)
    }

    protected open fun <T> getResponseError(
        response: Response<T>, inlineErrorCodes: ArrayList<Int> = ArrayList()
    ): MobileAppException {
        val resultException = MobileAppException()

        // string() consumes the OkHttp body, so a response's error can be read only once.
        // getResponseErrorObject peeks first for this reason.
        val responseBodyString = response.errorBody()?.string() ?: throw NullPointerException()

        try {
            // All three keys are required, because getString throws when a key is missing. For
            // example, a 500 with a non-JSON body falls into the catch and becomes build("500",
            // body).
            val jsonObj = JSONObject(responseBodyString)
            resultException.fault = jsonObj.getString("fault")
            resultException.userMessage = jsonObj.getString("userMessage")
            resultException.technicalMessage = jsonObj.getString("technicalMessage")
        } catch (exception: JSONException) {
            return backendExceptionBuilder.build(
                response.code().toString(), responseBodyString
            )
        }

        CvLogger.log("Fault: ${resultException.fault ?: "-"}, User message: ${resultException.userMessage
            ?: "-"}, Technical message: ${resultException.technicalMessage ?: "-"}")

        var isInlineApiError = false

        // The inline flag is set only when the HTTP code is listed. For example, a 409 with
        // inlineErrorCodes [409] builds the exception with isInlineApiError true, while a 500
        // builds it with false.
        if (inlineErrorCodes.isNotEmpty() && inlineErrorCodes.contains(response.code())) {
            isInlineApiError = true
        }

        return backendExceptionBuilder.build(
            resultException.fault ?: "", resultException.userMessage
                ?: "", isInlineApiError
        )
    }

    /**
     * Yields null when the error body is absent or cannot be converted to cls; conversion errors
     * are swallowed, not thrown.
     */
    protected open fun <T> getResponseErrorObjectNullable(
        response: Response<T>, cls: Class<T>, inlineErrorCodes: ArrayList<Int> = ArrayList()
    ): T? {
        if (response.errorBody() == null) return null

        val responseBodyString = response.errorBody()?.string() ?: throw NullPointerException()

        try {
            return jsonHelper.convertJSONToObject(responseBodyString, cls)
                ?: throw NullPointerException()
        } catch (exception: Exception) {
            return null
        }
    }

    protected open fun <T> getResponseErrorObject(response: Response<T>, cls: Class<T>): T {
        // Read through a peek, so the body is still unread for the fallback below.
        val responseBodyString = response.errorBody()?.source()?.peek()?.readUtf8() ?: throw NullPointerException()

        try {
            return jsonHelper.convertJSONToObject(responseBodyString, cls)
                ?: throw NullPointerException()
        } catch (exception: Exception) {
            // When the body does not map to cls, the unread body is parsed as a standard fault
            // JSON and thrown as a MobileAppException.
            throw getResponseError(response)
        }
    }

    /**
     * Runs the call synchronously on the calling thread. Transport failures become
     * MobileAppException faults, while any HTTP status, 4xx and 5xx included, is returned for the
     * caller to check.
     */
    protected open fun <T> execute(call: Call<T>, showLoader: Boolean = true, logResponseToFile: Boolean = false): Response<T> {
        val response: Response<T>

        // The loader shown here is hidden on every exit path below, both catch blocks included, so
        // show and hide events stay paired.
        if (showLoader) {
            eventBus.post(EventShowLoader())
        }

        // The request event is sent before the call runs, so it is recorded even when the call
        // fails. The response event is sent only after execute() returns.
        sendRequestToAppCenter(call.request())

        try {
            response = call.execute()

            sendResponseToAppCenter(response)
        } catch (exception: UnknownHostException) {
            if (showLoader) {
                eventBus.post(EventHideLoader())
            }

            throw backendExceptionBuilder.build("NO_INTERNET_CONNECTION_REQUEST")
        } catch (exception: Exception) {
            if (showLoader) {
                eventBus.post(EventHideLoader())
            }

            if (exception is SocketTimeoutException) {
                CvLogger.log("SocketTimeout: ${call.request().url()}")
            }

            CvLogger.log(null, exception)

            throw backendExceptionBuilder.build("REQUEST_ERROR", "")
        }

        if (showLoader) {
            eventBus.post(EventHideLoader())
        }

        // Writes a log file only in debug builds when requested. It holds the method, URL, status
        // code, error body and body, and nothing happens if no download folder is available.
        if (logResponseToFile && CvApplication.buildTypeIsDebug) {
            val request: Request = call.request()
            val responseLog = StringBuilder().append("Request URL: ").append(request.method())
                .append(' ').append(request.url()).append("\nResponse code: ")
                .append(response.code()).append("\nResponse error body:\n")
                .append(response.errorBody()?.string()).append("\nResponse body:\n")
                .append(response.body()).toString()

            val directory: File? = FileHelper.downloadFolder

            if (directory != null) {
                if (FileHelper.create(
                        responseLog,
                        "CVResponseLog_" + Date().time + ".txt", directory, "CVResponseLog"
                    ) != null
                ) {
                    CvLogger.log("Response log file created!")
                }
            }
        }

        return response
    }

    /**
     * Application interceptors run in the order they are added. Headers are added first, then the
     * optional cookie interceptors run, and logging comes last so it shows the final request.
     */
    private fun createHttpClient(
        customHeaders: ArrayList<Pair<String, String>>? = null,
        authWithCookies: Boolean = false, isSendPlatformName: Boolean = false
    ): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        // Headers and bodies carry tokens and cookies, so they are logged in debug builds only.
        loggingInterceptor.setLevel(if (CvApplication.buildTypeIsDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        val protocolsList = arrayListOf(Protocol.HTTP_2, Protocol.HTTP_1_1)

        // Redirects are not followed, so a 3xx response reaches the caller unchanged and is not a
        // success for isResponseSuccess unless its code is passed in explicitly.
        val client =
            OkHttpClient.Builder().connectTimeout(requestTimeoutSec, TimeUnit.SECONDS).readTimeout(
                requestTimeoutSec, TimeUnit.SECONDS
            ).writeTimeout(requestTimeoutSec, TimeUnit.SECONDS).followRedirects(false)
                .followSslRedirects(false).addInterceptor { chain ->
                    val request = chain.request()
                    val authToken = getAuthToken()
                    // Only the first three characters of the app version are sent
                    val appVersion: String =
                        CvApplication.appVersion.substring(0..2)

                    val builder: Request.Builder = request.newBuilder()

                    // Custom headers whose name or value is blank are skipped. addHeader appends,
                    // so a name repeated in this list is sent more than once.
                    customHeaders?.forEach {
                        if (it.first.isNotBlank() && it.second.isNotBlank()) {
                            builder.addHeader(it.first, it.second)
                        }
                    }

                    // With cookie authentication the bearer header is left out, and the session
                    // relies only on the stored cookies.
                    if (authToken != null && !authWithCookies) {
                        builder.addHeader(HEADER_PARAM_TOKEN_KEY, authToken)
                    }

                    if (isSendPlatformName) {
                        builder.addHeader(HEADER_PARAM_PLATFORM, PLATFORM_NAME)
                    }

                    builder.addHeader(HEADER_PARAM_APP_VERSION, appVersion)
                        .addHeader(HEADER_PARAM_LANGUAGE, LanguageHelper.actualLanguage)

                    // Rebuilding with the original method and body keeps the request content
                    // intact. Only the headers differ.
                    val newRequest: Request = builder.method(request.method(), request.body()).build()

                    chain.proceed(newRequest)
                }

        if (authWithCookies) {
            client.addInterceptor(addCookiesInterceptor)
            client.addInterceptor(receivedCookiesInterceptor)
        }

        return client.addInterceptor(loggingInterceptor).protocols(protocolsList).build()
    }

    protected open fun <T> saveAuthToken(
        response: Response<T>, customAuthToken: String? = null, saveCookies: Boolean = false
    ) {
        // Every Set-Cookie value of this response replaces the stored cookie set. Only each
        // cookie's name, the text before '=', is logged, and an empty list leaves the stored set
        // untouched.
        if (saveCookies) {
            val cookieList = response.headers().values("Set-Cookie")

            if (cookieList.isNotEmpty()) {
                val objectSet: MutableSet<String> = HashSet<String>()
                val cookieIterator = cookieList.iterator()

                while (cookieIterator.hasNext()) {
                    val item = cookieIterator.next()
                    CvLogger.log("Received cookie: ${item.substringBefore('=')}")
                    objectSet.add(item)
                }

                preferences.saveStringSet("COOKIES_KEY", objectSet)
            }
        }

        // An explicit token takes priority over the response's Bearer header. If both are absent,
        // the stored token is kept.
        if (customAuthToken != null) {
            preferences.saveString(AUTH_TOKEN, customAuthToken)
        } else {
            val authToken: String? = response.headers().get(BEARER)

            if (authToken != null) {
                preferences.saveString(AUTH_TOKEN, authToken)
            }
        }
    }

    /**
     * Returns the stored token, by default prefixed with "Bearer ". For example, a stored "abc"
     * gives "Bearer abc", or "abc" when isBearerPrefixNeeded is false. It returns null when no
     * token is stored.
     */
    fun getAuthToken(isBearerPrefixNeeded: Boolean = true): String? {
        if (preferences.getString(AUTH_TOKEN) != null) {
            val token: String =
                (if (isBearerPrefixNeeded) HEADER_TOKEN_PARAMETER_PREFIX else "") + (preferences.getString(
                    AUTH_TOKEN
                ) ?: throw NullPointerException())

            if (isNeedToLogJWTToken) {
                CvLogger.log("Auth token is available")
                isNeedToLogJWTToken = false
            }

            return token
        }

        return null
    }

    /**
     * Clears the token and cookies, which ends both header and cookie authentication. The refresh
     * token survives unless asked, so a later refresh remains possible.
     */
    fun deleteAuthToken(isNeedToDeleteRefreshToken: Boolean = false) {
        preferences.deleteKey(AUTH_TOKEN)
        preferences.deleteKey("COOKIES_KEY")

        if (isNeedToDeleteRefreshToken) {
            preferences.deleteKey(REFRESH_TOKEN)
        }
    }

    protected open fun <T> saveRefreshToken(response: Response<T>) {
        // The token is read from the response header named RefreshToken and saved only when that
        // header is present.
        val refreshToken: String? = response.headers().get(REFRESH)

        if (refreshToken != null) {
            preferences.saveString(REFRESH_TOKEN, refreshToken)
        }
    }

    fun getRefreshToken(): String? {
        return preferences.getString(REFRESH_TOKEN)
    }

    /**
     * Generated once as a random UUID and stored, so every later call and every analytics event
     * uses the same ID until the preference is cleared.
     */
    protected fun getDeviceID(): String {
        var deviceID = preferences.getString(DEVICE_ID)

        if (deviceID == null) {
            deviceID = UUID.randomUUID().toString()
            preferences.saveString(DEVICE_ID, deviceID)
        }

        return deviceID
    }

    protected fun <T> isResponseSuccess(
        response: Response<T>, vararg additionalSuccessCodes: Int
    ): Boolean {
        // Only 200 and 201 count by default. A 204 is a success only if it is passed in, as in
        // isResponseSuccess(response, 204).
        return response.code() == 200 || response.code() == 201 || additionalSuccessCodes.contains(
            response.code()
        )
    }

    private fun sendRequestToAppCenter(request: Request) {
        val props = EventProperties()

        // Removing the base URL leaves the relative path and query. For example, a request to the
        // base URL followed by users?id=1 is tracked as users?id=1.
        var urlPath: String = request.url().uri().toString()
        urlPath = urlPath.replace(baseUrl, "")

        // The event title marks the build type. Its value is "device ID | path | timestamp", and
        // the response event adds the status code after the device ID.
        val title = "${if (CvApplication.buildTypeIsDebug) "DEBUG" else "RELEASE"} REQUEST"
        val description =
            "${getDeviceID()} | $urlPath | ${CvApplication.defaultDateFormat.format(Calendar.getInstance().time)}"

        props.set(title, description)
        Analytics.trackEvent(CvApplication.analyticsEventLogName, props, 2)
    }

    private fun <T> sendResponseToAppCenter(response: Response<T>) {
        val props = EventProperties()

        var urlPath: String = response.raw().request().url().toString()
        urlPath = urlPath.replace(baseUrl, "")

        val title = "${if (CvApplication.buildTypeIsDebug) "DEBUG" else "RELEASE"} RESPONSE"
        val description =
            "${getDeviceID()} | ${response.code()} | $urlPath | ${CvApplication.defaultDateFormat.format(
                Calendar.getInstance().time
            )}"

        props.set(title, description)
        Analytics.trackEvent(CvApplication.analyticsEventLogName, props, 2)
    }
}
