package hu.belnenia.miluklub.presentation.splash

import android.net.Uri
import android.os.Handler
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.enums.DeepLinkType
import hu.belnenia.miluklub.events.EventAuthFinished
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.model.DeepLinkModel
import hu.belnenia.miluklub.presentation.base.BasePresenter
import org.koin.core.inject
import java.util.Calendar

class SplashPresenter : BasePresenter(), ISplashPresenter {

    private val authInteractor: IAuthInteractor by inject()
    private val preferences: IPreferences by inject()

    /**
     * The minimum time the splash stays visible, in milliseconds.
     */
    private val TIMEOUT: Int = 2000
    private var authFlowStartTime: Long = 0

    override fun configureScreen() {
        super.configureScreen()
        screen?.showLoader(null, null, true)

        // Auth folyamat indítása háttérszálon
        authFlowStartTime = Calendar.getInstance().timeInMillis
        // autoLogin runs on the executor, not the main thread. The start time is recorded first,
        // so the minimum time counts from here.
        executor.execute { authInteractor.autoLogin() }
    }

    override fun deepLinkArrived(type: DeepLinkType, restUrl: String?, intentUri: Uri) {
        val deepLink: DeepLinkModel = DeepLinkModel()
        deepLink.type = type
        deepLink.restUrl = restUrl

        // Stored on the interactor rather than here, so it is still available once auth finishes.
        authInteractor.arrivedDeepLink = deepLink
        authInteractor.arrivedDataUri = intentUri
    }

    /**
     * Az auth folyamat lezárása: a loader elrejtése és navigálás a megfelelő képernyőre.
     * @param event Maga az esemény
     */
    private fun endAuthFlow(event: EventAuthFinished) {
        screen?.hideLoader(true)

        // Regisztrációs folyamat állapotának alapbeállítása, ha még nincs korábban megnyitott activity
        if (lifecycleObserver.lastOpenedActivity == null) {
            preferences.saveBool("PREF_KEY_POPUP_REGISTRATION_STARTED", false)
        }

        // exp must be non-null, or this throws.
        navigateToCorrectScreenAfterAuth(event.exp!!)
    }

    fun onEventMainThread(event: EventAuthFinished) {
        // Legalább TIMEOUT ideig a Splash képernyőn maradunk az auth folyamat indításától számítva
        val now: Long = Calendar.getInstance().timeInMillis
        val elapsed: Long = now - authFlowStartTime

        // For example, if auth finishes after 500 ms, navigation waits another 1500 ms. After 2500
        // ms it runs at once.
        if (elapsed < TIMEOUT) {
            // Handler() binds to the calling thread's looper, so this must be called on a looper
            // thread.
            Handler().postDelayed({
                endAuthFlow(event)
            }, (TIMEOUT - elapsed))
        }
        else {
            endAuthFlow(event)
        }
    }
}
