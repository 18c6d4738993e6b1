/*
 * Starts the app the way the launcher does and follows each screen it asks for, through AppTest's
 * start, next and idle helpers. Results are read only after idle() or next(), because presenters
 * and EventBus hand work to the main looper. The other tests check that every Koin definition
 * resolves, that events reach a screen only on the main thread and not once it is paused, how
 * error events turn into toasts or a dialog, and that navigate's extras arrive.
 */
package hu.belnenia.miluklub

import android.content.Intent
import android.view.View
import de.greenrobot.event.EventBus
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.communication.exception.NoInternetConnectionException
import hu.belnenia.miluklub.enums.PlatformType
import hu.belnenia.miluklub.events.EventForgottenPasswordEmailCorrect
import hu.belnenia.miluklub.presentation.actual.ActualActivity
import hu.belnenia.miluklub.presentation.forgottenpassword.ForgottenPasswordActivity
import hu.belnenia.miluklub.presentation.onboarding.OnboardingActivity
import hu.belnenia.miluklub.presentation.splash.SplashActivity
import kotlinx.android.synthetic.main.activity_forgotten_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The program starts from its manifest launcher, and the screen framework joins screens, presenters and events. */
class AppStartTest : AppTest() {
    private fun launch(): SplashActivity {
        // The launcher's action and category, with the splash named by class, so the splash sees
        // an ordinary cold start.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("hu.belnenia.miluklub", SplashActivity::class.java.name)
        return start(SplashActivity::class.java, intent)
    }

    @Test
    fun freshInstallReachesOnboarding() {
        launch()
        // With no session stored, the splash should move on to onboarding; next() waits up to 10 s
        // for that request.
        val reached = next()
        println("Reached: ${reached.javaClass.simpleName}")
        assertTrue(reached is OnboardingActivity)
    }

    @Test
    fun storedValidTokenReachesActual() {
        // Leaves a verified, signed-in account stored before launch, which changes the splash's
        // route.
        registerVerifiedMember()
        launch()
        nextIs<ActualActivity>()
    }

    @Test
    fun everyBindingOfTheGraphResolves() {
        val koin = org.koin.core.context.GlobalContext.get().koin
        val definitions = koin.rootScope.beanRegistry.getAllDefinitions()
        // The lower bound stops an empty registry from passing the loop vacuously; each get builds
        // its definition and fails the test on a missing dependency.
        assertTrue(definitions.size > 70)
        definitions.forEach { koin.get<Any>(it.primaryType, null, null) }
    }

    @Test
    fun eventsReachTheAttachedPresenterOnTheMainThreadOnly() {
        val screen = start(ForgottenPasswordActivity::class.java)
        // The event is posted and joined on another thread, then checked before idle(): the view
        // changes only once the main looper runs the delivery.
        Thread { EventBus.getDefault().post(EventForgottenPasswordEmailCorrect()) }.apply { start(); join() }
        assertEquals(View.GONE, screen.clStep2.visibility)
        idle()
        assertEquals(View.VISIBLE, screen.clStep2.visibility)

        screen.clStep2.visibility = View.GONE
        // Once the screen is paused, the same event, even when posted on the main thread, leaves
        // the view as it is.
        pause(screen)
        EventBus.getDefault().post(EventForgottenPasswordEmailCorrect())
        idle()
        assertEquals(View.GONE, screen.clStep2.visibility)
    }

    @Test
    fun errorsShowTheirMessageOrTheDefaultAndOneNoInternetDialog() {
        start(OnboardingActivity::class.java)
        // A userMessage is shown as the toast; a bare exception falls back to error_default.
        EventBus.getDefault().post(MobileAppException().apply { userMessage = "Valami hiba" })
        idle()
        assertEquals("Valami hiba", ShadowToast.getTextOfLatestToast())
        EventBus.getDefault().post(MobileAppException())
        idle()
        assertEquals(app().getString(R.string.error_default), ShadowToast.getTextOfLatestToast())

        // Two no-internet errors in a row must open only one dialog.
        repeat(2) {
            EventBus.getDefault().post(NoInternetConnectionException().apply { fault = "NO_INTERNET_CONNECTION" })
            idle()
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun navigateExtrasArriveInTheStartedScreen() {
        val screen = start(OnboardingActivity::class.java)
        // The enum arrives as its name, so it is read with getStringExtra and valueOf.
        screen.navigate(ForgottenPasswordActivity::class.java, "id" to 42L, "name" to "Anna", "type" to PlatformType.GOOGLE)
        val started = nextIs<ForgottenPasswordActivity>()
        assertEquals(42L, started.intent.getLongExtra("id", 0))
        assertEquals("Anna", started.intent.getStringExtra("name"))
        assertEquals(PlatformType.GOOGLE, PlatformType.valueOf(started.intent.getStringExtra("type")!!))
    }
}
