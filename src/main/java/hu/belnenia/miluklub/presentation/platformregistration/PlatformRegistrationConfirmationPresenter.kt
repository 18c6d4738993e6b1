/*
 * Presenter for confirming a third-party registration. It requests ASZF or GDPR public consents on
 * the executor, and its consents event handler opens TermsActivity for a result. Registration
 * builds the consent list, stores it on the model and runs the auth interactor's third-party
 * registration on the executor. A registration success event leads to the MoreAboutYou screen, and
 * an InvalidUserException leads to the social-login-failed screen. Each of these screens is picked
 * in its popup or normal form according to isPopupRegistrationStarted.
 */
package hu.belnenia.miluklub.presentation.platformregistration

import android.content.Intent
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.events.EventGetPublicConsentsSuccess
import hu.belnenia.miluklub.events.EventThirdPartyRegisterSuccess
import hu.belnenia.miluklub.exceptions.InvalidUserException
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivity
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivityPopup
import hu.belnenia.miluklub.presentation.socialloginfailed.SocialLoginFailedActivity
import hu.belnenia.miluklub.presentation.socialloginfailed.SocialLoginFailedActivityPopup
import hu.belnenia.miluklub.presentation.terms.TermsActivity
import hu.belnenia.miluklub.stub.ConsentType
import hu.belnenia.miluklub.stub.ThirdPartyRegistrationModel
import hu.belnenia.miluklub.stub.ThirdPartyType
import hu.belnenia.miluklub.util.Globals
import org.koin.core.inject

class PlatformRegistrationConfirmationPresenter : BasePresenter(), IPlatformRegistrationConfirmationPresenter {

    private val authInteractor: IAuthInteractor by inject()
    private val profileInteractor: IProfileInteractor by inject()

    /**
     * Nothing is returned here. The requested consents are handled by the
     * EventGetPublicConsentsSuccess handler below.
     */
    override fun fetchASZF() {
        executor.execute { profileInteractor.getPublicConsents(ConsentType.ASZF, true) }
    }

    override fun fetchGDPR() {
        executor.execute { profileInteractor.getPublicConsents(ConsentType.GDPR, true) }
    }

    fun onEventMainThread(event: EventThirdPartyRegisterSuccess) {
        // The current screen is finished, so the user cannot go back to the confirmation step.
        screen?.navigateWithFinish(
            if (isPopupRegistrationStarted()) MoreAboutYouActivityPopup::class.java else MoreAboutYouActivity::class.java
        )
    }

    fun onEventMainThread(event: EventGetPublicConsentsSuccess) {
        event.consents.forEach {
            // Consents without a type are skipped.
            if (it.consentType == null) return@forEach
            // Only the first ASZF or GDPR consent opens TermsActivity, because the return below
            // leaves the whole handler. For example, the list [GDPR, ASZF] opens only GDPR.
            if (it.consentType == ConsentType.ASZF || it.consentType == ConsentType.GDPR) {
                // If screen is not a PlatformRegistrationConfirmationActivity, the safe cast gives
                // null and startActivityForResult below is skipped.
                val intent = Intent(screen as? PlatformRegistrationConfirmationActivity, TermsActivity::class.java)
                intent.putExtra("EXTRA_PARAM_REGISTRATION_CONSENT", true)
                intent.putExtra("EXTRA_PARAM_CONSENT_TYPE", it.consentType!!)
                // The content must be non-null, or the !! throws.
                intent.putExtra("EXTRA_PARAM_CONSENT_CONTENT", it.content!!)
                (screen as? PlatformRegistrationConfirmationActivity)?.startActivityForResult(
                    intent,
                    Globals.CONSENT_ACTIVITY_REQUEST_CODE
                )
                return
            }
        }
    }

    override fun onEventMainThread(exp: MobileAppException) {
        // Only an InvalidUserException with a screen attached redirects the user. Its email and
        // name must be non-null for the !! checks to pass.
        if (screen != null && exp is InvalidUserException) {
            val params = arrayOf(
                Pair("EXTRA_PARAM_PLATFORM_TYPE",
                    exp.type.toString()),
                Pair("EXTRA_PARAM_THIRDPARTY_EMAIL", exp.email!!),
                Pair("EXTRA_PARAM_THIRDPARTY_GIVEN_NAME", exp.name!!))

            screen?.navigateWithFinish(if (isPopupRegistrationStarted()) SocialLoginFailedActivityPopup::class.java else SocialLoginFailedActivity::class.java,
                params = *params)
        }
        // The base handling runs for every exception, including after the redirect above.
        super.onEventMainThread(exp)
    }

    override fun executeThirdPartyRegistration(
        thirdPartyRegistrationModel: ThirdPartyRegistrationModel,
        newsLetter: Boolean,
        thirdPartyType: ThirdPartyType,
        email: String?,
        name: String?
    ) {
        // ASZF and GDPR are always sent. With newsLetter true, the list becomes [ASZF, GDPR,
        // NEWSLETTER].
        val consents = arrayListOf(ConsentType.ASZF, ConsentType.GDPR)
        if (newsLetter) {
            consents.add(ConsentType.NEWSLETTER)
        }
        // Consents are set before the executor task is queued, so the registration call sees them.
        thirdPartyRegistrationModel.consents = consents

        executor.execute {
            // The outcome is not returned here. The event handlers above are the path back to the
            // screen.
            authInteractor.registerWithThirdPartyAccount(
                thirdPartyRegistrationModel,
                thirdPartyType,
                email,
                name
            )
        }
    }


}
