/*
 * Splash screen that reads the URI the activity was opened with, classifies it into a deep-link
 * type, and passes the type, an optional extracted token and the raw URI to the injected
 * presenter. Detection runs when the content is set up and again on each new intent, always
 * reading the activity's current intent.
 */
package hu.belnenia.miluklub.presentation.splash

import android.content.Intent
import android.net.Uri
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.BuildConfig
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.DeepLinkType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import org.koin.android.ext.android.inject

class SplashActivity : BaseActivity(), ISplashActivity {

    /**
     * Resolved lazily through Koin on first access.
     */
    private val presenter: ISplashPresenter by inject()

    override fun initContent() {
        setContentView(R.layout.activity_splash)
        detectDeepLink()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Detection reads the intent property, so without replacing it the previous link would be
        // classified again.
        setIntent(intent)
        detectDeepLink()
    }

    /**
     * Ha egy deep link nyitotta meg az appot, itt észleljük, milyen típusú, és az adathoz kapcsolódó URL-részt
     * (ha szükséges) továbbadjuk a presenternek.
     */
    private fun detectDeepLink() {
        val intentUri: Uri? = intent.data
        var deepLinkType: DeepLinkType? = null
        var restUrlPart: String? = null
        // Without a data URI the presenter is never called.
        if (intentUri != null) {
            val urlPart: String = intentUri.toString()

            // The first matching substring wins, so a link containing both validation_code and
            // password_recovery counts as a validation code, and any other URI falls back to
            // onboarding.
            when {
                urlPart.contains("validation_code") -> {
                    deepLinkType = DeepLinkType.VALIDATION_CODE
                    // The development flavor expects a port in the portal host, and other flavors
                    // do not.
                    val base: String = if (BuildConfig.FLAVOR == "flavorDevelopment") {
                        "https://babyportal.example:10990/validation_code?"
                    } else {
                        "https://babyportal.example/validation_code?"
                    }

                    // Only links on the portal host lose their prefix, so a production link ending
                    // in ?aaa-bbb yields aaa-bbb, while a bare aaa-bbb passes through whole.
                    val validationCode: String = if (urlPart.contains("babyportal.example")) {
                        // babyportal.example/validation_code?aaa-bbb formátumot is elfogadjuk
                        urlPart.replace(base, "")
                    } else {
                        // ... és aaa-bbb formátumot is
                        urlPart
                    }
                    restUrlPart = validationCode
                }
                urlPart.contains("password_recovery") -> {
                    deepLinkType = DeepLinkType.PASSWORD_RECOVERY
                    val base: String = if (BuildConfig.FLAVOR == "flavorDevelopment") {
                        "https://babyportal.example:10990/password_recovery?"
                    } else {
                        "https://babyportal.example/password_recovery?"
                    }

                    val validationCode: String = if (urlPart.contains("babyportal.example")) {
                        urlPart.replace(base, "")
                    } else {
                        urlPart
                    }
                    restUrlPart = validationCode
                }
                urlPart.contains("knowledgebase/article/") || urlPart.contains("tudastar/cikk") -> {
                    deepLinkType = DeepLinkType.ARTICLE
                    // The id is the text after the last slash, so a link ending in
                    // tudastar/cikk/abc yields abc.
                    val parts: List<String> = urlPart.split("/")
                    val uniqueId: String = parts[parts.size - 1]
                    restUrlPart = uniqueId
                }
                // Calculator links carry no data, so restUrlPart stays null.
                urlPart.contains("babyportal.example/percentilis-kalkulator") -> deepLinkType = DeepLinkType.GROWTH_CALCULATOR
                urlPart.contains("babyportal.example/szuletesi-kalkulator") -> deepLinkType = DeepLinkType.BIRTH_CALCULATOR
                urlPart.contains("babyportal.example/varandos-sulykalkulator") -> deepLinkType = DeepLinkType.PREGNANT_WEIGHT_CALCULATOR
                urlPart.contains("beszelgess/reszletek") -> {
                    deepLinkType = DeepLinkType.CONVERSATION
                    val parts: List<String> = urlPart.split("/")
                    val conversationId: String = parts[parts.size - 1]
                    restUrlPart = conversationId
                }
                else -> deepLinkType = DeepLinkType.ONBOARDING
            }

            presenter.deepLinkArrived(deepLinkType, restUrlPart, intentUri)
        }
    }

    /**
     * Exposes the injected presenter under the framework presenter type.
     */
    override fun getPresenter(): ICvPresenter = this.presenter
}
