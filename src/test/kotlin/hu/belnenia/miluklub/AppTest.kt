package hu.belnenia.miluklub

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import backendstub.BackendServer
import de.greenrobot.event.EventBus
import hu.belnenia.cvframeworklibrary.presentation.base.CvPresenter
import hu.belnenia.miluklub.communication.IBackendService
import hu.belnenia.miluklub.stub.EmailValidationModel
import hu.belnenia.miluklub.stub.RegistrationModel
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs the program as Android starts it (Miluklub from the manifest, its Koin graph) against the
 * backend stand-in, started once in this JVM unless -Dmiluklub.serverUrl points at a running one.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        private val counter = AtomicInteger()
        val backend: BackendServer? by lazy {
            if (System.getProperty("miluklub.serverUrl") != null) null
            else BackendServer.start(0).also {
                System.setProperty("miluklub.serverUrl", it.baseUrl())
                System.setProperty("miluklub.imageUrl", it.baseUrl() + "images/")
            }
        }

        /** An e-mail address no other test uses. */
        fun newEmail() = "user${System.nanoTime()}_${counter.incrementAndGet()}@example.com"
    }

    /** Counts, on the main thread, the events of one type that the app posts (for waiting on a background check). */
    class EventCounter(private val type: Class<*>) {
        val count = AtomicInteger()

        fun onEventMainThread(event: Any) {
            if (type.isInstance(event)) count.incrementAndGet()
        }
    }

    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun startBackend() {
        backend
    }

    @After
    fun tearDown() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // Presenter work still running would resolve from a stopped Koin graph and, uncaught on a pool
        // thread, end the test JVM (Android's exit code 10) in a later test.
        val pool = CvPresenter::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(null) as ThreadPoolExecutor?
        if (pool != null) runCatching { waitUntil { pool.activeCount == 0 && pool.queue.isEmpty() } }
        stopKoin()
        // EventBus.getDefault() outlives the test: drop what a failed test left registered.
        val bus = EventBus.getDefault()
        for (name in listOf("subscriptionsByEventType", "typesBySubscriber", "stickyEvents")) {
            (EventBus::class.java.getDeclaredField(name).apply { isAccessible = true }.get(bus) as MutableMap<*, *>).clear()
        }
    }

    inline fun <reified T : Any> koin(): T = GlobalContext.get().koin.get(T::class, null, null)

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        idle()
        return controller.get()
    }

    /** Pauses a started screen, as Android does when another one covers it. */
    fun pause(activity: Activity) {
        controllers.first { it.get() === activity }.pause()
        idle()
    }

    /** Resumes a paused screen, as Android does when the screen above it closes. */
    fun resume(activity: Activity) {
        controllers.first { it.get() === activity }.resume()
        idle()
    }

    /** Starts the screen that the app asked to start last, as Android would. */
    fun next(): Activity {
        var intent: Intent? = null
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<Activity>
        return start(type, intent)
    }

    inline fun <reified T : Activity> nextIs(): T {
        val activity = next()
        if (activity !is T) fail("expected ${T::class.simpleName}, reached ${activity.javaClass.simpleName}")
        return activity as T
    }

    fun app() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets main-thread work due within the given time run (delayed posts included). */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))

    /** Lets background work and main-thread events run until the condition holds (10 s at most). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idleFor(100)
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("condition not reached in time")
            Thread.sleep(20)
        }
    }

    fun type(view: View, text: String) {
        val edit = view as? EditText ?: view.findViewById(R.id.editText)
        edit.requestFocus()
        edit.setText(text)
        idle()
    }

    fun click(view: View) {
        view.performClick()
        idle()
    }

    /** A verified member with a session, made through the app's own BackendService. */
    fun registerVerifiedMember(email: String = newEmail(), password: String = "Secret123"): String {
        val service = koin<IBackendService>()
        service.register(RegistrationModel(givenName = "Teszt", email = email, password = password))
        service.sendEmailValidationCode(EmailValidationModel().apply { code = backend!!.getLastValidationCode(email) })
        return email
    }
}
