/*
 * Shows the onboarding layout and routes its three choices to the injected presenter, which
 * handles logging and navigation.
 */
package hu.belnenia.miluklub.presentation.onboarding

import android.widget.TextView
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.PrimaryButton
import org.koin.android.ext.android.inject

class OnboardingActivity : BaseActivity(), IOnboardingActivity {
    private val onboardingPresenter : IOnboardingPresenter by inject()

    /**
     * Listeners are bound after setContentView because findViewById needs the inflated layout; the
     * first two views are PrimaryButtons and the third is a plain TextView.
     */
    override fun initContent() {
        setContentView(R.layout.activity_onboarding)
        findViewById<PrimaryButton>(R.id.pbWantToBeMember).setOnClickListener {
            onboardingPresenter.onWantToBeAMemberButtonClicked()
        }
        findViewById<PrimaryButton>(R.id.pbAlreadyMember).setOnClickListener {
            onboardingPresenter.onAlreadyAMemberButtonClicked()
        }
        findViewById<TextView>(R.id.tvLookAroundFirst).setOnClickListener {
            onboardingPresenter.onWantToLookAroundFirstButtonClicked()
        }
    }

    /**
     * Returns the same injected instance the click listeners use.
     */
    override fun getPresenter(): ICvPresenter {
        return onboardingPresenter
    }
}
