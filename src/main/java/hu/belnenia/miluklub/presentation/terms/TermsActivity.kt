/*
 * Shows a consent text in a WebView and lets the user accept or decline it. The intent extras are
 * read first, and they decide the title, the HTML shown and what the buttons do. In registration
 * mode, accepting returns RESULT_OK to the caller and declining goes back. Otherwise both buttons
 * go to ITermsPresenter, which stores the consent or logs the user out. Back is blocked outside
 * registration, so the screen closes only through those paths.
 */
package hu.belnenia.miluklub.presentation.terms

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.webkit.WebView
import android.webkit.WebViewClient

import de.greenrobot.event.EventBus

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.stub.ConsentType

import kotlinx.android.synthetic.main.activity_terms.*

import org.koin.android.ext.android.inject

class TermsActivity : BaseActivity(), ITermsActivity {

    private val termsPresenter: ITermsPresenter by inject()
    val eventBus : EventBus by inject()

    /**
     * HTML body shown in the WebView; it stays empty when no extras arrive.
     */
    var consentContent = ""

    /**
     * When true, the screen reports acceptance back to its caller instead of calling the
     * presenter.
     */
    var isRegistration: Boolean = false



    var consentType: ConsentType? = null
    /**
     * Passed unchanged to the presenter when a consent is accepted.
     */
    private var isAfterPopupRegistration = false

    override fun initContent() {
        setContentView(R.layout.activity_terms)
        // The extras must be read first, because the following calls read isRegistration,
        // consentType and consentContent.
        handleIntentExtras()
        setupListeners()
        setupTitle()
        setupWebViewWithHtmlContent(consentContent)
    }

    private fun setupWebViewWithHtmlContent(htmlContent: String) {
        // JavaScript is needed for the stylesheet injection in onPageFinished.
        wv.settings.javaScriptEnabled = true
        wv.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {

                // Injects the articles stylesheet into the loaded page
                val javascript =
                        "var link = document.createElement('link'); link.setAttribute('href','${
                        if("https://members.example/api/knowledgebase/articles/articles.css?site=0".contains("10991")) "https://members.example/api/knowledgebase/articles/articles.css?site=0".replace("10991", "10990")
                        else
                            "https://members.example/api/knowledgebase/articles/articles.css?site=0"
                        }'); " +
                                "link.setAttribute('rel', 'stylesheet'); link.setAttribute('type','text/css'); " +
                                "document.head.appendChild(link);"
                // Adds a stylesheet link to the head of each finished page before the loader is
                // hidden.
                wv.evaluateJavascript(javascript, null)

                super.onPageFinished(view, url)
                hideLoader()
            }
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // Opens every link in an outside app through ACTION_VIEW; returning true keeps the
                // WebView on the consent text.
                startActivity(Intent(Intent.ACTION_VIEW,
                                                 Uri.parse(url)))
                return true
            }
        }
        wv.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "")
    }

    private fun setupTitle() {
        // NEWSLETTER or a missing type leaves the title from the layout unchanged.
        if (consentType == ConsentType.ASZF) {
            tvTitle.text = getString(R.string.aszf_title)
        } else if (consentType == ConsentType.GDPR) {
            tvTitle.text = getString(R.string.gdpr_title)
        }
    }

    private fun setupListeners() {
        if(!isRegistration) {
            pbAccept.setOnClickListener { accept() }
            pbDecline.setOnClickListener { decline() }
        } else {
            pbAccept.setOnClickListener { accept() }
            // During registration, declining only goes back, which onBackPressed allows in that
            // mode.
            pbDecline.setOnClickListener { onBackPressed()}
        }
    }

    private fun setHtmlText(text: String) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                    text,
                    Html.FROM_HTML_MODE_LEGACY)
            else Html.fromHtml(text)

    override fun onBackPressed() {
        // Outside registration, back is swallowed, so the user has to accept or decline.
        if (isRegistration) {
            super.onBackPressed()
        }
    }

    override fun getPresenter(): ICvPresenter {
        return termsPresenter
    }

    private fun handleIntentExtras() {
        intent.extras?.let {
            isRegistration = it.getBoolean("EXTRA_PARAM_REGISTRATION_CONSENT", false)
            isAfterPopupRegistration = it.getBoolean("EXTRA_PARAM_IS_AFTER_POPUP_REGISTRATION", false)
            it.getSerializable("EXTRA_PARAM_CONSENT_TYPE").let { serializable ->
                // The consent type may arrive either as its ordinal or as the enum itself
                if(serializable is Int){
                    // An ordinal that matches none of these leaves consentType null.
                    when(serializable){
                        ConsentType.ASZF.ordinal -> consentType = ConsentType.ASZF
                        ConsentType.GDPR.ordinal -> consentType = ConsentType.GDPR
                        ConsentType.NEWSLETTER.ordinal -> consentType = ConsentType.NEWSLETTER
                    }
                } else {
                // Otherwise the extra is cast directly, so it must be present and be a
                // ConsentType.
                consentType = it.getSerializable("EXTRA_PARAM_CONSENT_TYPE") as ConsentType
                }
            }

            consentContent = it.getString("EXTRA_PARAM_CONSENT_CONTENT", "")
        }
    }


    private fun accept() {
        if(isRegistration){
            // The result intent is empty; the caller learns only from RESULT_OK that the text was
            // accepted.
            setResult(Activity.RESULT_OK, Intent())
            finish()
        } else {
            // Needs consentType to have been set from the extras, otherwise the !! throws.
            termsPresenter.acceptConsent(consentType!!, isAfterPopupRegistration)
        }

    }

    private fun decline() {
        // The screen closes only once the presenter receives EventLogoutSuccess.
        termsPresenter.logout()
    }
}
