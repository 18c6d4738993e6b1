/*
 * Shows the forum rules in a web view that can be expanded or collapsed, and lets the user set a
 * nickname before accepting. The rules open expanded when the stored show-rules flag reads true.
 * Closing the screen while a nickname exists clears that flag, and so does a successful save.
 * Accepting writes the entered nickname into the presenter's profile and asks the presenter to
 * save it. The presenter then calls back with either success or an input error, and on an error
 * the nickname held before is restored.
 */
package hu.belnenia.miluklub.presentation.forum

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.stub.ProfileModel
import kotlinx.android.synthetic.main.activity_forum_rules_and_alias.*
import org.koin.android.ext.android.inject

class ForumRulesAndAliasActivity : BaseActivity(),
    IForumRulesAndAliasActivity {

    private val presenter: IForumRulesAndAliasPresenter by inject()
    private val preferences: IPreferences by inject()
    private var profileModel: ProfileModel? = null
    private var originalNickname: String? = null
    /**
     * Holds the state that the next call to changeRulesState will apply, not the current one,
     * because every toggle flips it afterwards.
     */
    private var isRulesWebViewOpen: Boolean = false


    override fun getPresenter(): ICvPresenter {
        return presenter
    }

    /**
     * initScreen fills profileModel before originalNickname is copied from it, so resetNickname
     * can later restore that value.
     */
    override fun initContent() {
        setContentView(R.layout.activity_forum_rules_and_alias)

        initComponents()
        initScreen()
        initListeners()

        originalNickname = profileModel?.nickname

        val htmlContent: String = getString(R.string.rules_and_alias_html_content)
        setupWebViewWithHtmlContent(htmlContent)
    }

    private fun initListeners() {
        // Both close paths clear the rules flag first, if a nickname already exists, and then
        // leave the screen without saving.
        ivClose.setOnClickListener {
            handleRulesShownStatus()
            onBackPressed()
        }

        pbCancel.setOnClickListener {
            handleRulesShownStatus()
            onBackPressed()
        }

        // This check rejects only null or empty text; blank text is handled by the text listener,
        // which disables the button.
        pbAccept.setOnClickListener {
            val text: String? = bifvNickname.text
            if (text.isNullOrEmpty()) {
                showInputError(resources.getString(R.string.error_field_must_be_filled))
                return@setOnClickListener
            }

            // The nickname is written into the model the presenter returns and saved
            // asynchronously; if the presenter has no model, nothing is saved.
            presenter.getProfileModel()?.apply {
                nickname = bifvNickname.text
                presenter.saveProfile(this)
            }
        }

        bifvNickname.setOnTextChangedListener(object : BaseInputFieldView.TextChangedListener {
            override fun onTextChanged(text: String) {
                // Keeps the accept button enabled only while the text is non-blank; for example, "
                // " disables it and shows the required-field error.
                pbAccept!!.apply { setEnabledState(text.isNotBlank()) }
                when {
                    text.isBlank() -> {
                        showInputError(resources.getString(R.string.error_field_must_be_filled))
                    }
                    else -> {
                        bifvNickname.hideError()
                    }
                }
            }
        })
    }

    /**
     * Marks the rules as seen only if the profile already has a nickname, so a user without one
     * sees them expanded again next time.
     */
    private fun handleRulesShownStatus() {
        profileModel?.let {
            if (!it.nickname.isNullOrBlank()) {
                preferences.saveBool("PREF_KEY_NEED_TO_SHOW_FORUM_RULES",false)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebViewWithHtmlContent(htmlContent: String) {
        wvRules.settings.javaScriptEnabled = true
        val webViewClient: WebViewClient = object : WebViewClient() {

            // After the page loads, a script appends a stylesheet link to the document head and
            // the loader is hidden; the link's URL has one substring replaced by another when that
            // substring is present.
            override fun onPageFinished(view: WebView, url: String) {
                wvRules.evaluateJavascript(
                    "var link = document.createElement('link'); link.setAttribute('href','" + when ("https://members.example/api/knowledgebase/articles/articles.css?site=0".contains("10991")) {
                        true -> {
                            "https://members.example/api/knowledgebase/articles/articles.css?site=0".replace(
                                "10991",
                                "10990"
                            )
                        }
                        false -> {
                            "https://members.example/api/knowledgebase/articles/articles.css?site=0"
                        }
                    } + "'); link.setAttribute('rel', 'stylesheet'); link.setAttribute('type','text/css'); document.head.appendChild(link);",
                    null
                )
                super.onPageFinished(view, url)
                hideLoader()
            }

            // Every link tapped in the rules is handed to an external viewer through ACTION_VIEW;
            // returning true stops the web view from navigating itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
                return true
            }
        }


        wvRules.webViewClient = webViewClient
        wvRules.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "")
    }

    private fun initComponents() {
        // Reads the show-rules flag on each run and re-applies the matching state; this method
        // runs from initContent and again from initScreen.
        isRulesWebViewOpen = preferences.getBoolDefaultTrue("PREF_KEY_NEED_TO_SHOW_FORUM_RULES")!!
        changeRulesState(isRulesWebViewOpen)

        tvShowMore.setOnClickListener {
            changeRulesState(isRulesWebViewOpen)
        }

    }

    /**
     * Example: with the argument true, the view expands and shows show_less, then the field
     * becomes false, so the next tap collapses it and the field returns to true.
     */
    private fun changeRulesState(rulesBoolean: Boolean) {
        if (rulesBoolean) {
            expandWebView()
            tvShowMore.text = resources.getString(R.string.show_less)
        } else {
            closeWebView()
            tvShowMore.text = resources.getString(R.string.show_more)
        }
        isRulesWebViewOpen = !isRulesWebViewOpen
    }

    private fun expandWebView() {
        val params: ConstraintLayout.LayoutParams =
            wvRules.layoutParams as ConstraintLayout.LayoutParams

        // A height of 0 together with a bottom constraint makes the view stretch down to the
        // button bar.
        params.height = 0
        params.bottomToTop = clBottomButtons.id
        wvRules.requestLayout()
        enableWebViewTouchMode()
        wvRules.isVerticalFadingEdgeEnabled = false
        wvRules.isVerticalScrollBarEnabled = true
    }

    private fun enableWebViewTouchMode() {
        wvRules.setOnTouchListener { v, event -> false }
    }

    private fun closeWebView() {
        val params: ConstraintLayout.LayoutParams =
            wvRules.layoutParams as ConstraintLayout.LayoutParams

        // Collapsing uses a fixed dimension and removes the bottom constraint, so that height
        // takes effect.
        params.height = resources.getDimension(R.dimen.forum_rules_and_alias_webview_closed_height).toInt()
        params.bottomToTop = ConstraintLayout.LayoutParams.UNSET
        wvRules.requestLayout()
        disableWebViewTouchMode()
        wvRules.isVerticalFadingEdgeEnabled = true
        wvRules.isVerticalScrollBarEnabled = false
    }

    private fun disableWebViewTouchMode() {
        // Consumes only move events, so the collapsed text cannot be scrolled while taps still
        // reach the page.
        wvRules.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                true
            } else {
                false
            }
        }
    }

    private fun initScreen() {
        presenter.getProfileModel()?.let {
            profileModel = it
            // The accept button is enabled here only when an existing nickname is prefilled;
            // otherwise it waits for the text listener.
            if (!it.nickname.isNullOrEmpty()) {
                bifvNickname.setText(it.nickname)
                pbAccept.setEnabledState(true)
            }
        }
        initComponents()
    }

    private fun showInputError(message: String?) {
        // A null message shows nothing and leaves any current error in place.
        when (message == null) {
            true -> {
                // noop
            }
            false -> {
                bifvNickname.showError(message)
            }
        }
    }


    override fun showInputError(exp: MobileAppException) {
        // A taken nickname gets its own message; other faults show their user message, if any.
        if (exp.fault == "NICKNAME_TAKEN") {
            bifvNickname.showError(getString(R.string.profile_error_nickname_taken))
        } else {
            showInputError(exp.userMessage)
        }
        // After any failure the profile's nickname goes back to the last saved value.
        resetNickname()
    }


    private fun resetNickname() {
        profileModel?.nickname = originalNickname
    }

    /**
     * Makes the saved nickname the new baseline for resetNickname and marks the rules as seen; the
     * presenter then closes the screen.
     */
    override fun handleProfileEditedSuccessfully() {
        profileModel?.nickname = bifvNickname.text
        originalNickname = profileModel?.nickname
        preferences.saveBool("PREF_KEY_NEED_TO_SHOW_FORUM_RULES",false)

    }


}
