/*
 * Confirms a Google, Apple or Facebook sign-up. It reads the platform type, email, given name and
 * nonce from the launching intent, shows the name and email, and registers through the presenter
 * when the register button is pressed. The button is enabled only while the data-privacy box is
 * ticked, either by tapping the box or by a successful consent result. Links inside the checkbox
 * text fetch the terms of use or the privacy policy.
 */
package hu.belnenia.miluklub.presentation.platformregistration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatCheckBox
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.HtmlAnchorClickListener
import hu.belnenia.miluklub.stub.ThirdPartyRegistrationModel
import hu.belnenia.miluklub.stub.ThirdPartyType
import hu.belnenia.miluklub.util.Globals
import kotlinx.android.synthetic.main.activity_platform_registration_confirmation.*
import org.koin.android.ext.android.inject

open class PlatformRegistrationConfirmationActivity : BaseActivity(), IPlatformRegistrationConfirmationActivity, IPopupBehavior {
    private val presenter: IPlatformRegistrationConfirmationPresenter by inject()

    private var thirdPartyType: ThirdPartyType? = null

    override fun getPresenter(): ICvPresenter = presenter

    override fun initContent() {
        setContentView(R.layout.activity_platform_registration_confirmation)
        setupHeader()

        // Extras are required. A missing bundle or any missing string key below throws at once
        // instead of showing empty fields.
        val extras = intent.extras!!
        handleIntentExtras(extras)

        setupPopupBehavior()
    }

    private fun handleIntentExtras(extras: Bundle) {
        val platformTypeString = extras.getString("EXTRA_PARAM_PLATFORM_TYPE")!!
        // valueOf throws IllegalArgumentException unless the string matches a constant name
        // exactly, so "GOOGLE" works but "google" does not.
        val platformType = ThirdPartyType.valueOf(platformTypeString)
        // As an expression over the enum, this when must be exhaustive, so adding a ThirdPartyType
        // without a branch stops compilation.
        thirdPartyType = when (platformType) {
            ThirdPartyType.GOOGLE -> ThirdPartyType.GOOGLE
            ThirdPartyType.APPLE -> ThirdPartyType.APPLE
            ThirdPartyType.FACEBOOK -> ThirdPartyType.FACEBOOK
        }

        setupUIElements(extras)
        setupListeners(extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result for this request means the privacy terms were accepted
        if (requestCode == Globals.CONSENT_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK)
            consentAccepted()
    }

    /**
     * Ticks the box and enables the button together, so both stay in step after consent is given
     * in another screen.
     */
    private fun consentAccepted() {
        cbwlDataPrivacy.setChecked(true)
        pbRegisterWithThisAccount.setEnabledState(true)
    }

    private fun setupHeader() {
        val headerButtonClickedListener: HeaderView.HeaderButtonClickedListener = object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                // Only the left header button is wired, and it acts like the system back action.
                if (button == HeaderButtonType.LEFT) onBackPressed()
            }
        }
        header.setOnHeaderButtonClickedListener(headerButtonClickedListener, HeaderButtonType.LEFT)
    }

    private fun setupUIElements(extras: Bundle) {
        val platformEmailAddress: String = extras.getString("EXTRA_PARAM_THIRDPARTY_EMAIL")!!
        val platformFirstName: String = extras.getString("EXTRA_PARAM_THIRDPARTY_GIVEN_NAME")!!

        tvFirstName.text = platformFirstName
        tvEmail.text = platformEmailAddress

        // The button's initial state follows the checkbox, so it starts disabled while the box is
        // unticked.
        pbRegisterWithThisAccount.setEnabledState(cbwlDataPrivacy.isCheckboxTicked())
    }

    private fun setupListeners(extras: Bundle) {
        // The model is built once and captured by the click listener, so every press sends this
        // same instance with the intent's nonce.
        val registrationModel = ThirdPartyRegistrationModel()
        val nonce = extras.getString("EXTRA_PARAM_THIRDPARTY_NONCE")!!
        registrationModel.nonce = nonce

        pbRegisterWithThisAccount.setOnClickListener {
            val receiveSpecialOffers = cbwlSpecialOffers.isCheckboxTicked()
            // Email and name are read back from the text views, which setupUIElements filled from
            // the intent. thirdPartyType is already set because handleIntentExtras assigns it
            // before this listener is created.
            presenter.executeThirdPartyRegistration(registrationModel, receiveSpecialOffers, this.thirdPartyType!!, tvEmail.text.toString(), tvFirstName.text.toString())
        }

        // Rechecks the box on every tap, so unticking disables registration again.
        cbwlDataPrivacy.setOnClickListener {
            pbRegisterWithThisAccount.setEnabledState(cbwlDataPrivacy.isCheckboxTicked())
        }

        setupTermsOfUseAndDataPrivacyCheckboxBehavior()

        pbCancel.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupTermsOfUseAndDataPrivacyCheckboxBehavior() {
        val checkboxWithLink = cbwlDataPrivacy
        val accb = checkboxWithLink.findViewById<AppCompatCheckBox>(R.id.accb)
        val fullText = getString(R.string.text_data_privacy_checkbox)
        checkboxWithLink.addClickableSpan(accb, fullText, object : HtmlAnchorClickListener {
            override fun onHyperLinkClicked(name: String) {
                // Anchor names come from the markup in text_data_privacy_checkbox, and any other
                // name is ignored.
                if (name == "terms_of_use") {
                    this@PlatformRegistrationConfirmationActivity.presenter.fetchASZF()
                } else if (name == "data_privacy") {
                    this@PlatformRegistrationConfirmationActivity.presenter.fetchGDPR()
                }
            }
        })
    }

    /**
     * Does nothing in this class, and initContent calls it last, after the layout and extras are
     * applied.
     */
    override fun setupPopupBehavior() {
    }
}
