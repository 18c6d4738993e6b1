/*
 * Tells the user that a third-party sign-in found no matching account and lets them ask for a
 * recovery link. initContent sets the layout, wires the buttons and fills the texts from intent
 * extras. It calls setupPopupBehavior last, so a subclass hooking in there finds the views already
 * in place. The email from the extras is kept in userEmail and passed to the injected presenter on
 * the get-link press, while cancel just goes back.
 */
package hu.belnenia.miluklub.presentation.socialloginfailed

import android.widget.TextView
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.uicomponents.PrimaryButton
import hu.belnenia.miluklub.stub.ThirdPartyType
import org.koin.android.ext.android.inject

open class SocialLoginFailedActivity : BaseActivity(), ISocialLoginFailedActivity, IPopupBehavior {
    companion object {
        const val EXTRA_PARAM_PLATFORM_TYPE        = "EXTRA_PARAM_PLATFORM_TYPE"
        const val EXTRA_PARAM_THIRDPARTY_GIVEN_NAME = "EXTRA_PARAM_THIRDPARTY_GIVEN_NAME"
        const val EXTRA_PARAM_THIRDPARTY_EMAIL      = "EXTRA_PARAM_THIRDPARTY_EMAIL"
    }

    // Properties
    private val loginPresenter  : ISocialLoginFailedPresenter by inject()
    /**
     * Set only from the email extra, and while it stays null the get-link button does nothing.
     */
    private var userEmail       : String? = null

    // Overrides
    override fun getPresenter(): ICvPresenter = loginPresenter

    override fun initContent() {
        setContentView(R.layout.activity_socialloginfailed)

        setupListeners()
        loadData()

        setupPopupBehavior()
    }

    override fun setupPopupBehavior() {

    }

    // Helpers
    private fun setupListeners() {
        findViewById<PrimaryButton>(R.id.tvwlCancel).setOnClickListener      { onBackPressed() }
        findViewById<PrimaryButton>(R.id.pbGetLink)   .setOnClickListener { userEmail?.let {email -> loginPresenter.onGetLinkPressed(email) } }
    }

    // Fill the title and user data texts from the intent extras
    private fun loadData() {
        if (intent.hasExtra(EXTRA_PARAM_PLATFORM_TYPE)) {
            // The extra must hold the exact name of a ThirdPartyType constant, or valueOf throws;
            // if the stored value is null or not a string, the !! throws.
            val thirdParty = ThirdPartyType.valueOf(intent.getStringExtra(EXTRA_PARAM_PLATFORM_TYPE)!!)

            val titleText = when (thirdParty) {
                ThirdPartyType.FACEBOOK -> resources.getString(R.string.login_page_social_login_failed_fb_user_not_found)
                ThirdPartyType.APPLE    -> resources.getString(R.string.login_page_social_login_failed_apple_user_not_found)
                ThirdPartyType.GOOGLE   -> resources.getString(R.string.login_page_social_login_failed_google_user_not_found)
            }

            findViewById<TextView>(R.id.tvInfoTextTitle).text = titleText
        }

        if (intent.hasExtra(EXTRA_PARAM_THIRDPARTY_EMAIL)) {
            userEmail = intent.getStringExtra(EXTRA_PARAM_THIRDPARTY_EMAIL)
            findViewById<TextView>(R.id.tvDataText).text = userEmail
        }

        if (intent.hasExtra(EXTRA_PARAM_THIRDPARTY_GIVEN_NAME)) {
            findViewById<TextView>(R.id.tvDataText).text = findViewById<TextView>(R.id.tvDataText).text.toString() + " (${intent.getStringExtra(EXTRA_PARAM_THIRDPARTY_GIVEN_NAME)})"
        }
    }

}
