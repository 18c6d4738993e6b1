/*
 * Exercises the account calls of the BackendService that the app's Koin graph binds, against the
 * backend started by AppTest, whose helpers read validation codes, verification state and token
 * expiry straight from the server. Each failing call goes through expect, which demands one exact
 * MobileAppException subtype. Two tests swap the miluklub.serverUrl system property to reach a
 * plain JDK server or an unresolvable host, build their own BackendService, and restore the
 * property in finally. The other tests cover token refresh, sign-out, the absence of Bearer
 * headers in OkHttp's log, and the loader events around failed calls.
 */
package hu.belnenia.miluklub

import hu.belnenia.cvframeworklibrary.communication.CvBackendService
import hu.belnenia.cvframeworklibrary.communication.exception.ForbiddenException
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.communication.BackendService
import hu.belnenia.miluklub.communication.IBackendService
import hu.belnenia.miluklub.exceptions.InvalidCodeException
import hu.belnenia.miluklub.exceptions.InvalidRefreshTokenException
import hu.belnenia.miluklub.exceptions.NotVerifiedUserException
import hu.belnenia.miluklub.exceptions.UserExistsWithCredentialException
import hu.belnenia.miluklub.stub.EmailValidationModel
import hu.belnenia.miluklub.stub.RegistrationModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import hu.belnenia.cvframeworklibrary.communication.exception.NotFoundException
import hu.belnenia.cvframeworklibrary.communication.event.EventHideLoader
import hu.belnenia.cvframeworklibrary.communication.event.EventShowLoader
import de.greenrobot.event.EventBus
import okhttp3.OkHttpClient
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** The account calls of BackendService, as the program's Koin graph creates it, against the stand-in. */
class BackendServiceTest : AppTest() {
    /**
     * Looked up anew on each use from the running test's Koin graph; the casts to BackendService
     * below depend on that binding.
     */
    private val service get() = koin<IBackendService>()

    /**
     * Returns the thrown exception when it is an E, and fails on any other MobileAppException,
     * naming its fault, or when nothing is thrown; other throwables propagate unchanged.
     */
    private inline fun <reified E : MobileAppException> expect(call: () -> Unit): E {
        try {
            call()
        } catch (e: MobileAppException) {
            if (e !is E) fail("expected ${E::class.simpleName}, got ${e.javaClass.simpleName} (${e.fault})")
            return e as E
        }
        fail("expected ${E::class.simpleName}")
        // fail is a Java void method, so this throw tells the compiler that the function never
        // ends without returning an E.
        throw AssertionError()
    }

    @Test
    fun registerThenTakenEmailIsNamedError() {
        val email = newEmail()
        assertTrue(service.register(RegistrationModel(givenName = "Anna", email = email, password = "Secret123")))
        // Registration signs the user in: an auth token is stored right away.
        assertTrue((service as BackendService).getAuthToken() != null)
        val e = expect<UserExistsWithCredentialException> {
            service.register(RegistrationModel(givenName = "Anna", email = email, password = "Other123"))
        }
        // The duplicate-email answer carries the app's localized email_exists_with_credential text
        // as its userMessage.
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.email_exists_with_credential), e.userMessage)
    }

    @Test
    fun emailValidationNeedsTheSentCode() {
        val email = newEmail()
        service.register(RegistrationModel(givenName = "Anna", email = email, password = "Secret123"))
        // A wrong code is refused and leaves the account unverified; the right one comes from the
        // server's record for that address.
        expect<InvalidCodeException> { service.sendEmailValidationCode(EmailValidationModel().apply { code = "000000" }) }
        assertFalse(backend!!.isUserVerified(email))
        assertTrue(service.sendEmailValidationCode(EmailValidationModel().apply { code = backend!!.getLastValidationCode(email) }))
        assertTrue(backend!!.isUserVerified(email))
    }

    @Test
    fun unverifiedLoginIs211ThenLoginSucceedsAfterValidation() {
        val email = newEmail()
        service.register(RegistrationModel(givenName = "Anna", email = email, password = "Secret123"))
        (service as BackendService).deleteAuthToken(true)
        // With the local token deleted, signing in as an unverified user ends in
        // NotVerifiedUserException rather than false.
        expect<NotVerifiedUserException> { service.login(email, "Secret123") }
        service.sendEmailValidationCode(EmailValidationModel().apply { code = backend!!.getLastValidationCode(email) })
        assertTrue(service.login(email, "Secret123"))
        // A successful login also sets this preference flag.
        assertTrue(koin<IPreferences>().getBoolDefaultFalse("PREF_KEY_WAS_LOGGED_IN_USER")!!)
    }

    @Test
    fun autoLoginWithStoredTokenAndForbiddenWithout() {
        registerVerifiedMember()
        assertTrue(service.autoLogin())
        (service as BackendService).deleteAuthToken(true)
        // Without a stored token, autoLogin throws ForbiddenException instead of returning false.
        expect<ForbiddenException> { service.autoLogin() }
    }

    @Test
    fun expiredAccessTokenIsRenewedAndCallReplayed() {
        val email = registerVerifiedMember()
        val old = (service as BackendService).getAuthToken()
        backend!!.expireAccessTokens()
        // The profile still arrives after the server has rejected the old token, so the call was
        // refreshed and replayed, and the stored token has changed.
        assertEquals(email, service.getProfile(false)!!.email)
        assertNotEquals(old, (service as BackendService).getAuthToken())

        // A 401 with no refresh token left (signed out while the call was under way) ends as a refused refresh.
        backend!!.expireAccessTokens()
        koin<IPreferences>().deleteKey(CvBackendService.REFRESH_TOKEN)
        expect<InvalidRefreshTokenException> { service.getProfile(false) }
        // A refused refresh also clears the stored access token.
        assertNull((service as BackendService).getAuthToken())
    }

    @Test
    fun errorBodiesBecomeTypedExceptionsAndOtherBodiesKeepTheStatus() {
        registerVerifiedMember()
        // A recognised error body becomes the typed exception, with its fault taken from the body.
        val e = expect<NotFoundException> { service.getArticleByUrl("no-such-article", false) }
        assertEquals("NOT_FOUND", e.fault)

        val plain = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // 11 is the byte length of the body, which is not an error body the client knows.
        plain.createContext("/") { it.sendResponseHeaders(502, 11); it.responseBody.use { out -> out.write("Bad gateway".toByteArray()) } }
        plain.start()
        val url = System.getProperty("miluklub.serverUrl")
        try {
            System.setProperty("miluklub.serverUrl", "http://127.0.0.1:${plain.address.port}/api/")
            // Built directly, after the property switch, so that this service targets the plain
            // server.
            val other = expect<MobileAppException> { BackendService().login("a@example.com", "Secret123") }
            // An unknown error body keeps the HTTP status as the fault and the raw body as the
            // userMessage.
            assertEquals("502", other.fault)
            assertEquals("Bad gateway", other.userMessage)
        } finally {
            // Restored so that later tests in the same JVM reach the shared backend again; AppTest
            // sets the property only once.
            System.setProperty("miluklub.serverUrl", url)
            plain.stop(0)
        }
    }

    @Test
    fun aReleaseBuildLogsNoTokens() {
        val logged = ArrayList<String>()
        // Records every message that OkHttp's java.util.logging logger receives during a sign-up
        // and a profile call.
        val logger = Logger.getLogger(OkHttpClient::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        logger.addHandler(handler)
        try {
            registerVerifiedMember()
            service.getProfile(false)
        } finally {
            logger.removeHandler(handler)
        }
        // The whole log is the failure message, so a failing run shows which line carried a Bearer
        // header.
        assertFalse(logged.joinToString("\n"), logged.any { it.contains("Bearer") })
    }

    @Test
    fun anUnreachableHostHidesTheLoaderItShowed() {
        // These counters on the default bus count the show and hide loader events; AppTest's
        // tearDown clears the registrations.
        val shown = EventCounter(EventShowLoader::class.java).also { EventBus.getDefault().register(it) }
        val hidden = EventCounter(EventHideLoader::class.java).also { EventBus.getDefault().register(it) }
        val url = System.getProperty("miluklub.serverUrl")
        try {
            // A host under .invalid never resolves, so both calls fail before any response
            // arrives.
            System.setProperty("miluklub.serverUrl", "http://club-backend.invalid/api/")
            expect<MobileAppException> { BackendService().login("a@example.com", "Secret123") }
            expect<MobileAppException> { BackendService().getProfile(true) }
        } finally {
            System.setProperty("miluklub.serverUrl", url)
        }
        // One show and one hide for each of the two calls, so a failed call still hides the loader
        // it showed.
        assertEquals(2, shown.count.get())
        assertEquals(2, hidden.count.get())
    }

    @Test
    fun logoutDropsTheTokens() {
        registerVerifiedMember()
        // logout reports success and clears both the access token and the refresh token.
        assertTrue(service.logout())
        assertNull((service as BackendService).getAuthToken())
        assertNull((service as BackendService).getRefreshToken())
    }
}
