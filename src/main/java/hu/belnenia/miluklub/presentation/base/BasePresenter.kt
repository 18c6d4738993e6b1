package hu.belnenia.miluklub.presentation.base

import android.content.Intent

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

import hu.belnenia.cvframeworklibrary.communication.exception.ForbiddenException
import hu.belnenia.cvframeworklibrary.communication.exception.JsonParseException
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.communication.exception.NoInternetConnectionException
import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.presentation.base.CvPresenter
import hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.CvLifecycleObserver
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ChildStatus
import hu.belnenia.miluklub.enums.DeepLinkType
import hu.belnenia.miluklub.events.EventAcceptConsentSuccess
import hu.belnenia.miluklub.events.EventGetUnreadConsentSuccess
import hu.belnenia.miluklub.events.EventLoginSuccess
import hu.belnenia.miluklub.events.EventLogoutSuccess
import hu.belnenia.miluklub.events.EventThirdPartyAuthorizationSuccess
import hu.belnenia.miluklub.events.EventThirdPartyRegisterSuccessForAnalytics
import hu.belnenia.miluklub.exceptions.InvalidRefreshTokenException
import hu.belnenia.miluklub.exceptions.NotVerifiedUserException
import hu.belnenia.miluklub.interactor.article.IArticleInteractor
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.actual.ActualActivity
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsActivity
import hu.belnenia.miluklub.presentation.forgottenpassword.ForgottenPasswordActivityPopup
import hu.belnenia.miluklub.presentation.forum.ForumConversationDetailsActivity
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.login.LoginActivityPopup
import hu.belnenia.miluklub.presentation.onboarding.OnboardingActivity
import hu.belnenia.miluklub.presentation.pinentry.PinEntryActivity
import hu.belnenia.miluklub.presentation.pinentry.PinEntryActivityPopup
import hu.belnenia.miluklub.presentation.platformregistration.PlatformPermissionErrorActivityPopup
import hu.belnenia.miluklub.presentation.platformregistration.PlatformRegistrationConfirmationActivity
import hu.belnenia.miluklub.presentation.platformregistration.PlatformRegistrationConfirmationActivityPopup
import hu.belnenia.miluklub.presentation.registration.RegistrationActivityPopup
import hu.belnenia.miluklub.presentation.setnewpw.SetNewPwActivity
import hu.belnenia.miluklub.presentation.setnewpw.SetNewPwActivityPopup
import hu.belnenia.miluklub.presentation.socialloginfailed.SocialLoginFailedActivityPopup
import hu.belnenia.miluklub.presentation.terms.TermsActivity
import hu.belnenia.miluklub.presentation.tracking.AddChildActivityPopup
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsChildActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsFetusActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsMotherActivity
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ProfileModel
import hu.belnenia.miluklub.stub.ProfileRole
import hu.belnenia.miluklub.stub.ThirdPartyType
import hu.belnenia.miluklub.util.CryptoHelper
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IDateHelper
import hu.belnenia.miluklub.util.IFormatter

import java.util.Date

import org.koin.core.inject

/**
 * All Presenters must extend this class to handle common (framework provided) functionalities.
 */
open class BasePresenter : CvPresenter(), IBasePresenter
{
    private val authInteractor: IAuthInteractor by inject()
    private val profileInteractor: IProfileInteractor by inject()
    private val articleInteractor: IArticleInteractor by inject()
    private val preferences: IPreferences by inject()
    private val formatter: IFormatter by inject()
    protected val lifecycleObserver: CvLifecycleObserver by inject()
    // Mutable and overridable, so the analytics instance can be replaced.
    override var firebaseAnalytics: FirebaseAnalytics = Firebase.analytics

    override fun onEventMainThread(exp : MobileAppException)
    {
        // Without an attached screen the whole handler, including the framework's own handling in
        // super, is skipped, so errors arriving after the screen is gone are dropped.
        if (getScreen() == null) return

        super.onEventMainThread(exp)

        when (exp)
        {
            is InvalidRefreshTokenException ->
            {
                getScreen()?.navigateWithFinish(LoginActivity::class.java)
            }

            is NotVerifiedUserException ->
            {
                getScreen()?.navigateWithFinish(PinEntryActivity::class.java)
            }

            is JsonParseException -> {} // Ignored here.

            is NoInternetConnectionException ->
            {
                if (!isNoInternetDialogShowing)
                {
                    // Only these two fault codes open the dialog; any other no-connection fault
                    // shows nothing.
                    if (exp.fault == "NO_INTERNET_CONNECTION_REQUEST" || exp.fault == "NO_INTERNET_CONNECTION")
                    {
                        getScreen()?.showOkDialog(getContext().getString(R.string.no_internet_connection), null, null, false, object : CvActivity.OnOkClickedListener
                        {
                            override fun onOkClicked()
                            {
                                isNoInternetDialogShowing = false
                            }
                        })
                    }
                }

                // Set after every no-connection error, whatever its fault code, and cleared only
                // by the dialog's OK button, so repeated errors never stack a second dialog while
                // one is open.
                isNoInternetDialogShowing = true
            }

            else ->
            {
                // A null or blank user message falls back to the generic error text.
                getScreen()?.showMessage(if (exp.userMessage.isNullOrBlank()) getContext().getString(R.string.error_default) else exp.userMessage!!)
            }
        }
    }

    // Kept per presenter instance, so each screen tracks its own dialog.
    private var isNoInternetDialogShowing = false

    fun onEventMainThread(event : EventLoginSuccess)
    {
        // The recently added children list is emptied before the login analytics and navigation
        // run.
        deleteTemporalData()
        onEventLoginSuccess()
    }

    open fun onEventMainThread(event : EventLogoutSuccess)
    {
        // Popup registration flags are removed before the stored profile is dropped and the stack
        // is cleared, so the next session starts without a half-finished popup flow.
        preferences.run {
            deleteKey("PREF_KEY_POPUP_REGISTRATION_STARTED")
            deleteKey("PREF_KEY_MUST_REFRESH_SCREEN_AFTER_POPUP_REGISTRATION_SUCCESS")
        }

        profileInteractor.deleteProfileData()

        getScreen()?.navigateWithClearStack(LoginActivity::class.java)
    }

    /**
     * Empties temporal data after successful login (registration flow).
     */
    private fun deleteTemporalData()
    {
        profileInteractor.recentlyAddedChildren = ArrayList()
    }

    /**
     * Event for successful login
     */
     private fun onEventLoginSuccess()
    {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN)
        {
            param("category", "Login")
        }

        // The branch depends on a persisted flag, so it survives process restarts until
        // endPopupRegistrationFlow resets it.
        if (isPopupRegistrationStarted()) handleLoginAfterPopupSuccess() else handleLoginNormalSuccess()
    }

    /**
     * Executes necessary actions after successful popup registration.
     */
    override fun handleLoginAfterPopupSuccess()
    {
        // Runs off the main thread. The profile and children are fetched first because the
        // statistics step reads them back from the interactor.
        getExecutor().execute {
            profileInteractor.getProfile(false, true)
            profileInteractor.getChildren(false, true)

            sendChildrenStatistics()
            // Clears the popup flags and, for a logged-in user, starts the unread consent check
            // whose result comes back as EventGetUnreadConsentSuccess.
            endPopupRegistrationFlow()
        }
    }

    /**
     * Executes necessary actions after successful normal registration.
     */
    private fun handleLoginNormalSuccess()
    {
        getExecutor().execute {
            profileInteractor.getProfile(false, false)
            profileInteractor.getChildren(false, false)

            sendChildrenStatistics()
            navigateToCorrectScreenAfterAuth(null)
        }
    }

    private fun sendChildrenStatistics()
    {
        // One event per child, none when the list is empty. The profile and its id must already be
        // loaded, or the non-null assertions throw.
        for (child in profileInteractor.children)
        {
            // Without a role the event is still sent, just without a value parameter.
            if (profileInteractor.profile!!.role != null)
            {
                // The reported value is the enum ordinal, so reordering or inserting ProfileRole
                // constants changes what earlier and later events mean.
                val role = profileInteractor.profile!!.role!!.ordinal.toLong()
                // The user id is sent only as its MD5 hash.
                val hashId = CryptoHelper.convertToMD5(profileInteractor.profile!!.id!!.toString())

                firebaseAnalytics.logEvent("demograph")
                {
                    param("label", IDateHelper.getAgeCategoryForChild(child))
                    param("category", "Login")
                    param(FirebaseAnalytics.Param.VALUE, role)
                    param("id", hashId)
                }
            }
            else
            {
                val hashId = CryptoHelper.convertToMD5(profileInteractor.profile!!.id!!.toString())

                firebaseAnalytics.logEvent("demograph")
                {
                    param("category", "Login")
                    param("label", IDateHelper.getAgeCategoryForChild(child))
                    param("id", hashId)
                }
            }
        }
    }

    /**
     * Sends statistics about a child's life status.
     * @param children List of children with changed values.
     */
    override fun sendChildChangeStatistics(children: ArrayList<ChildModel>)
    {
        for (child in children)
        {
            val bornState = getChildBornStateForAnalytics(child)
            // The profile and its id must be loaded, or the assertions throw.
            val hashId = CryptoHelper.convertToMD5(profileInteractor.profile!!.id!!.toString())

            firebaseAnalytics.logEvent("child_classification")
            {
                param("label", IDateHelper.getAgeCategoryForChild(child))
                param("category", "Profile")
                param(FirebaseAnalytics.Param.VALUE, bornState)
                param("id", hashId)
            }
        }
    }

    /**
     * @return Born state for analytics based on the child's birth date.
     * Born children have 1 as state, fetuses have 0.
     */
    private fun getChildBornStateForAnalytics(child : ChildModel): Long
    {
        // A birth date equal to the current instant is not after it, so it counts as born (1).
        return if (child.birthDate!!.after(Date())) 0L else 1L
    }

    /**
     * Event that started (evoked) after a consent information has arrived.
     * @param event General event still we only handle consent responses here.
     */
    fun onEventMainThread(event : EventGetUnreadConsentSuccess)
    {
        // Start TermsActivity with consent.
        if (event.consent != null)
        {
            // The consent type and content must both be present or the assertions throw. The type
            // travels as an ordinal, so the receiving screen must read it with the same enum
            // order.
            val consent = event.consent!!

            getScreen()?.navigate(TermsActivity::class.java,
                "EXTRA_PARAM_REGISTRATION_CONSENT" to event.isRegistration,
                "EXTRA_PARAM_CONSENT_TYPE" to consent.consentType!!.ordinal,
                "EXTRA_PARAM_CONSENT_CONTENT" to consent.content!!,
                "EXTRA_PARAM_IS_AFTER_POPUP_REGISTRATION" to event.isAfterPopupRegistration)
        }
        else
        {
            // Handle case where an unread consent check was performed during popup registration flow and the parent activity needs to be refreshed.
            if (event.isAfterPopupRegistration)
            {
                // When the preference was never saved this counts as true, so the starting screen
                // is refreshed.
                if (mustRefreshScreenAfterSuccessfulPopupRegistration())
                {
                    // If no starting screen was stored, nothing is restarted.
                    authInteractor.screenAtPopupRegistrationStart?.restart()
                }
            }
        }
    }

    /**
     * Event that started (evoked) after a consent has been accepted.
     * @param event Consent acceptance event.
     */
    fun onEventMainThread(event : EventAcceptConsentSuccess)
    {
        // A new consent has been accepted.
        if (event.isAfterPopupRegistration)
        {
            // Close the current screen and refresh the screen that started the popup registration if needed.
            getScreen()?.finish()

            // Same rule as the unread consent case: restart only when requested, and only if a
            // starting screen was stored.
            if (mustRefreshScreenAfterSuccessfulPopupRegistration())
            {
                authInteractor.screenAtPopupRegistrationStart?.restart()
            }
        }
        else
        {
            // Start home screen
            getScreen()?.navigateWithFinish(ActualActivity::class.java)
        }
    }

    /**
     * @return True if the screen that started the popup registration must be refreshed after success (defaults to true).
     */
    private fun mustRefreshScreenAfterSuccessfulPopupRegistration() = preferences.getBoolDefaultTrue("PREF_KEY_MUST_REFRESH_SCREEN_AFTER_POPUP_REGISTRATION_SUCCESS")!!

    override fun handleThirdPartyAuthorizationSuccess(event : EventThirdPartyAuthorizationSuccess)
    {
        val credentialModel = event.thirdPartyCredentialModel

        // Without third-party credentials this is handled exactly like a normal login, including
        // the login analytics event.
        if (credentialModel == null)
        {
           onEventLoginSuccess()
        }
        else
        {
            // Start Platform Registration Confirmation Activity for platform login
            val normalPlatformTypeToSerializable = event.thirdPartyType

            // Kotlin's toString on a null value gives the text "null", so a missing email or name
            // arrives as that word, never as an absent extra.
            val parameters = arrayOf(
                "EXTRA_PARAM_PLATFORM_TYPE" to normalPlatformTypeToSerializable.toString(),
                "EXTRA_PARAM_THIRDPARTY_NONCE" to event.nonce,
                "EXTRA_PARAM_THIRDPARTY_EMAIL" to credentialModel.email.toString(),
                "EXTRA_PARAM_THIRDPARTY_FAMILY_NAME" to credentialModel.familyName.toString(),
                "EXTRA_PARAM_THIRDPARTY_GIVEN_NAME" to credentialModel.givenName.toString())

            // The popup variant is chosen while a popup registration is running, so the flow stays
            // inside popups.
            if (isPopupRegistrationStarted())
            {
                getScreen()?.navigate(PlatformRegistrationConfirmationActivityPopup::class.java, *parameters)
            }
            else
            {
                getScreen()?.navigate(PlatformRegistrationConfirmationActivity::class.java, *parameters)
            }
        }
    }

    /**
     * Handles statistics for third-party registration
     */
    fun onEventMainThread(event : EventThirdPartyRegisterSuccessForAnalytics)
    {
        handleRegistrationForAnalyticsSuccess(event.thirdPartyType)
    }

    /**
     * Event for successful user registration.
     * @param thirdPartyType Third party used for the registration.
     */
    private fun handleRegistrationForAnalyticsSuccess(thirdPartyType: ThirdPartyType)
    {
        firebaseAnalytics.logEvent("validate_registration")
        {
            param("category", "Registration")
        }

        // Exhaustive over ThirdPartyType, so adding a new type will not compile until it gets a
        // code here. The codes 1, 2 and 3 are what analytics receives.
        val registrationForm = when (thirdPartyType)
        {
            ThirdPartyType.FACEBOOK -> 1L
            ThirdPartyType.APPLE -> 2L
            ThirdPartyType.GOOGLE -> 3L
        }

        // The stored root event is used only while a popup registration is running;
        // endPopupRegistrationFlow overwrites it with an empty string.
        val registrationLabel = if (isPopupRegistrationStarted()) preferences.getString("PREF_KEY_REGISTRATION_ROOT_EVENT") ?: "" else ""

        firebaseAnalytics.logEvent("registration")
        {
            param("category", "Registration")
            param("label", registrationLabel)
            param(FirebaseAnalytics.Param.VALUE, registrationForm)
        }
    }

    /**
     * Starts registration flow for popup and stores necesary data in Shared Preferences.
     * @param refreshScreenAfterSuccess If true, then the calling activity will be refreshed to match the new data after successful registration.
     */
    override fun startPopupRegistrationFlow(refreshScreenAfterSuccess: Boolean, registrationRootEvent: String?)
    {
        // The current screen must exist and be a BaseActivity, otherwise the cast throws before
        // any flag is saved.
        authInteractor.screenAtPopupRegistrationStart = getScreen()!! as BaseActivity
        // A null root event leaves any previously stored value in place.
        registrationRootEvent?.let { preferences.saveString("PREF_KEY_REGISTRATION_ROOT_EVENT", it) }
        preferences.saveBool("PREF_KEY_MUST_REFRESH_SCREEN_AFTER_POPUP_REGISTRATION_SUCCESS", refreshScreenAfterSuccess)
        // All flags are stored before navigating, so the popup screens already see the started
        // flow.
        preferences.saveBool("PREF_KEY_POPUP_REGISTRATION_STARTED", true)

        // Start registration activity
        getScreen()?.navigate(RegistrationActivityPopup::class.java)
    }

    /**
     * Ends registration flow for popup and clears necesary data from Shared Preferences.
     */
    override fun endPopupRegistrationFlow(isAfterPopupRegistrationOverride: Boolean)
    {
        // Popup screens are closed first. The root event is overwritten with an empty string
        // rather than deleted.
        authInteractor.closeEveryPopupScreen()
        preferences.saveString("PREF_KEY_REGISTRATION_ROOT_EVENT", "")
        preferences.saveBool("PREF_KEY_POPUP_REGISTRATION_STARTED", false)

        // Check unread consents for a logged in user.
        if (getProfileModel() != null)
        {
            // Only runs when a profile is loaded; the consent check runs on the executor.
            getExecutor().execute { profileInteractor.getUnreadConsent(true, false, isAfterPopupRegistrationOverride) }
        }
    }

    /**
     * @return True if registration was started from popup.
     */
    override fun isPopupRegistrationStarted() = preferences.getBoolDefaultFalse("PREF_KEY_POPUP_REGISTRATION_STARTED")!!

    /**
     * This method checks the last launched activity from CvLifecycleObserver and checks if it is one of the popup activities for which the preference PREF_KEY_MUST_REFRESH_SCREEN_AFTER_POPUP_REGISTRATION_SUCCESS is relevant.
     * This method is necessary because if a popup activity (like registration) is over and the user presses back button, the saved parent screen should not receive a refresh as there was no journey between the two parent activities.
     * This should be checked on other screen successful popup results.
     * @return True is the back pressed screen is a non-popup activity.
     */
    override fun shouldRefreshScreenAfterPopupRegistrationResult(): Boolean
    {
        val lastActivity = lifecycleObserver.getLastOpenedActivity()
        // A null last activity is not an instance of any of these, so the result is then true.
        return (lastActivity !is RegistrationActivityPopup) &&
                (lastActivity !is LoginActivityPopup) &&
                (lastActivity !is SocialLoginFailedActivityPopup) &&
                (lastActivity !is SetNewPwActivityPopup) &&
                (lastActivity !is PinEntryActivityPopup) &&
                (lastActivity !is PlatformRegistrationConfirmationActivityPopup) &&
                (lastActivity !is PlatformPermissionErrorActivityPopup) &&
                (lastActivity !is ForgottenPasswordActivityPopup)
    }

    override fun isProfileComplete(): Boolean = profileInteractor.isProfileComplete()
    override fun isLoggedIn(): Boolean = profileInteractor.isLoggedIn()
    override fun getProfileModel(): ProfileModel? = profileInteractor.profile
    override fun getChildrenList(): ArrayList<ChildModel> = profileInteractor.children

    /**
     * @return True if the user has at least one born child.
     */
    override fun hasBornChild(): Boolean
    {
        for (child in getChildrenList())
        {
            // A birth date equal to the current instant is neither before nor after it, so such a
            // child counts as neither born nor fetus in these checks.
            if (child.birthDate!!.before(Date())) return true
        }

        return false
    }

    /**
     * @return True if the user has more than one already born children.
     */
    override fun hasMultipleBornChildren(): Boolean
    {
        var childCount = 0

        for (child in getChildrenList())
        {
            if (child.birthDate!!.before(Date()))
            {
                childCount ++
            }
        }

        // Counts only born children: two give true, one or none give false.
        return childCount > 1
    }

    /**
     * @return List of born children.
     * Return children must be ordered by their birth date if isOrdered is set to true.
     * @param isOrdered True if the result must be ordered by increasing birth dates (from old to new).
     */
    override fun getBornChildren(isOrdered: Boolean): ArrayList<ChildModel>
    {
        val result = ArrayList<ChildModel>()

        for (child in getChildrenList())
        {
            if (child.birthDate!!.before(Date()))
            {
                result.add(child)
            }
        }

        if (isOrdered)
        {
            // Uses ChildModel's own comparison, so the resulting order is whatever its compareTo
            // defines.
            result.sort()
        }

        return result
    }

    /**
     * @return True if the user has (at least one) fetus child.
     */
    override fun hasFetus(): Boolean
    {
        for (child in getChildrenList())
        {
            // Returns as soon as the first fetus in list order is found.
            if (child.birthDate!!.after(Date())) return true
        }

        return false
    }

    /**
     * @return Returns first fetus child or null if none is found.
     */
    override fun getFetus(): ChildModel?
    {
        for (child in getChildrenList())
        {
            // With several fetuses only the first in list order is returned.
            if (child.birthDate!!.after(Date())) return child
        }

        return null
    }

    /**
     * Starts AddChildActivityPopup with FETUS child type as a serializable extra. The currently active activity will have its onActivityResult method invoked which MUST be handled in concrete screens and passed back to BasePresenter.
     */
    override fun showAddFetusPopup()
    {
        // 9005: request code of adding a fetus
        (getScreen() as BaseActivity).startActivityForResult(Intent(getScreen() as BaseActivity, AddChildActivityPopup::class.java).apply {
            putExtra("EXTRA_PARAM_CHILD_TYPE", ChildStatus.FETUS)
        }, Globals.ADD_FETUS_POPUP_REQUEST_CODE)
    }

    /**
     * Starts AddChildActivityPopup with CHILD child type as a serializable extra. The currently active activity will have its onActivityResult method invoked which MUST be handled in concrete screens and passed back to BasePresenter.
     * @param childId ID of the child whose data will be modified. Can be null.
     */
    override fun showAddChildPopup(childId: Long?)
    {
        // 9004: request code of adding or editing a child
        (getScreen() as BaseActivity).startActivityForResult(Intent(getScreen() as BaseActivity, AddChildActivityPopup::class.java).apply {
            putExtra("EXTRA_PARAM_CHILD_TYPE", ChildStatus.CHILD)
            // The child id extra is added only when editing; when it is absent the popup treats
            // this as adding a new child.
            if (childId != null) putExtra("EXTRA_PARAM_CHILD_ID", childId)
        }, Globals.ADD_CHILD_POPUP_REQUEST_CODE)
    }

    /**
     * @return True if the user's profile has a nickname (and thus is a forum user).
     */
    override fun hasNickname(): Boolean
    {
        // A missing profile counts as having no nickname.
        return !profileInteractor.profile?.nickname.isNullOrBlank()
    }

    override fun getScreenNameLabelForAnalytics(): String
    {
        // Matching is by simple class name as text, so renaming an activity silently turns its
        // label into an empty string.
        return when (getActivityNameFromScreen(getScreen()))
        {
            "TrackingSymptomsChildActivity" -> "baby_diary"
            "TrackingSymptomsMotherActivity" -> "mother_diary"
            "TrackingMotherWeeklyWeightDetailsActivity" -> "mother_diary"
            "TrackingMotherAddBodyModelActivity" -> "mother_diary"
            "TrackingDayActivity" -> "baby_diary"
            "TrackingChildGrowthActivity" -> "baby_diary"
            "TrackingChildMealActivity" -> "baby_diary"
            "TrackingBirthCalculatorActivity" -> "fetus_diary"
            "ArticleDetailsActivity" -> "knowledgebase"
            "ForumConversationDetailsActivity" -> "forum"
            "ForumCommentsActivity" -> "forum"
            "ForumEditCommentActivity" -> "forum"
            "ConsultingFormActivity" -> "consulting"

            else -> return ""
        }
    }

    private fun getScreenNameForAnalytics(): String
    {
        // Same name matching as the label above; any activity not listed is reported with an empty
        // screen name.
        return when (getActivityNameFromScreen(getScreen()))
        {
            // Knowledge base activities
            "KnowledgeBaseSearchActivity" -> "Cikk keresés"
            "KnowledgeBaseRecommendedActivity" -> "Releváns cikkek"
            "ArticleSubCategoriesActivity" -> "Cikk alkategória lista"
            "ArticleDetailsActivity" -> "Cikk részletek"
            "KnowledgeBaseFullActivity" -> "Cikk főkategória lista"

            // Forum activities
            "ForumSubConversationCategoryActivity" -> "Fórum alkategória lista"
            "ForumFullActivity" -> "Fórum főkategória lista"
            "ForumCommentsActivity" -> "Fórum válasz lista"
            "ForumConversationDetailsActivity" -> "Fórum hozzászólás lista"
            "ForumRulesAndAliasActivity" -> "Becenév módosítás"
            "ForumSearchActivity" -> "Beszélgetés lista"
            "ForumEditCommentActivity" -> "Komment módosítás"
            "ForumRelatedActivity" -> "Saját beszélgetések"

            // Registration and login activities
            "LoginActivity" -> "Bejelentkezés"
            "LoginActivityPopup" -> "Bejelentkezés"
            "RegistrationActivity" -> "Regisztráció"
            "RegistrationActivityPopup" -> "Regisztráció"
            "PinEntryActivity" -> "Kód ellenőrzés"
            "PinEntryActivityPopup" -> "Kód ellenőrzés"
            "ForgottenPasswordActivity" -> "Elfelejtett jelszó"
            "ForgottenPasswordActivityPopup" -> "Elfelejtett jelszó"
            "TermsActivity" -> "ÁSZF"
            "PlatformRegistrationConfirmationActivity" -> "Felhasználó megerősítés"
            "PlatformRegistrationConfirmationActivityPopup" -> "Felhasználó megerősítés"
            "SocialLoginFailedActivity" -> "Hibás bejelentkezés"
            "SocialLoginFailedActivityPopup" -> "Hibás bejelentkezés"
            "PlatformPermissionErrorActivity" -> "Hibás platform bejelentkezés"
            "PlatformPermissionErrorActivityPopup" -> "Hibás platform bejelentkezés"
            "SetNewPwActivity" -> "Jelszó visszaállítás"
            "SetNewPwActivityPopup" -> "Jelszó visszaállítás"
            "MoreAboutYouActivity" -> "Többet rólad"
            "MoreAboutYouActivityPopup" -> "Többet rólad"

            // Profile activities
            "ProfileActivity" -> "Profil menü"
            "ProfileAccountActivity" -> "Profil beállítások"
            "ProfileAccountModifyActivity" -> "Profil részletek"
            "ProfileChildrenActivity" -> "Gyerek lista"
            "ProfileAccountChangePwActivity" -> "Jelszó változtatás"
            "AddChildActivityPopup" -> "Gyerek lista"
            "ProfileCouponActivity" -> "Kupon lista"
            "CouponDetailsActivity" -> "Kupon részletek"

            // Consulting activities
            "ConsultingFormActivity" -> "Tanács kérés"
            "ConsultantDetailsActivity" -> "Specialista részletek"
            "ConsultingListActivity" -> "Specialista lista"

            // Tracking activities
            "TrackingSymptomsFetusActivity" -> "Magzat napló"
            "TrackingSymptomsChildActivity" -> "Gyerek napló"
            "TrackingSymptomsMotherActivity" -> "Szülő napló"
            "TrackingMotherWeeklyWeightDetailsActivity" -> "Mama súlyválozás"
            "TrackingMotherAddBodyModelActivity" -> "Percentilis adatbevitel"
            "TrackingChildDailyMealsListActivity" -> "Étkezés napi bejegyzések lista"
            "TrackingChildMealSummariesListActivity" -> "Étkezés nap összegzés lista"
            "TrackingChildMealActivity" -> "Étkezés napi bejegyzések lista"
            "TrackingDayActivity" -> "Tünetnapló bejegyzés részletek"
            "TrackingChildGrowthListActivity" -> "Gyerek fejlődés lista"
            "TrackingDaysListActivity" -> "Tünetnapló bejegyzés lista"
            "TrackingBirthCalculatorActivity" -> "Születés kalkulátor"
            "TrackingBirthCalculatorActivityPopup" -> "Születés kalkulátor"
            "TrackingMotherWeeklyWeightListActivity" -> "Mama súlyváltozás lista"
            "TrackingChildGrowthActivity" -> "Gyerek fejlődés"
            "TrackingChildHasArrivedActivity" -> "Gratuláció"

            // Other activities
            "ActualActivity" -> "Aktuális"
            "OnboardingActivity" -> "Érkeztetés"

            else -> ""
        }
    }

    // Relies on the screen's default toString of "package.ClassName@hash":
    // "a.b.LoginActivity@1f2e" splits on "." to "LoginActivity@1f2e", then on "@" to
    // "LoginActivity". A screen that overrides toString yields whatever its own text gives.
    private fun getActivityNameFromScreen(screen: ICvScreen?): String
    {
        if (screen == null) return ""

        // This should return only the activity name without the extra hashcode.
        val screenClasses = screen.toString().split(".")
        val hashSplit = screenClasses[screenClasses.size - 1].split("@")
        return hashSplit[0]
    }

    /**
     * Sends current screen name to Firebase.
     */
    override fun configureScreen()
    {
        super.configureScreen()

        // Screens not in the name table are logged with an empty screen name.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW)
        {
            param(FirebaseAnalytics.Param.SCREEN_NAME, getScreenNameForAnalytics())
        }
    }

    /**
     * Navigates to the correct screen after authentication, based on the arrived deep link and the error, if any.
     */
    protected fun navigateToCorrectScreenAfterAuth(exp : MobileAppException?)
    {
        // The stored deep link is read here but not cleared.
        val linkModel = authInteractor.arrivedDeepLink

        // Forbidden: open the deep link target or fall back to onboarding or login.
        if (exp is ForbiddenException)
        {
            if (linkModel != null)
            {
                when (linkModel.type)
                {
                    DeepLinkType.PASSWORD_RECOVERY -> navigateToSetNewPwActivity()
                    // Requires a non-null rest URL on the deep link.
                    DeepLinkType.ARTICLE -> getScreen()?.navigateWithFinish(ArticleDetailsActivity::class.java, params = *arrayOf("EXTRA_PARAM_ARTICLE_URL" to linkModel.restUrl!!))
                    DeepLinkType.PREGNANT_WEIGHT_CALCULATOR -> getScreen()?.navigateWithFinish(TrackingSymptomsMotherActivity::class.java)
                    DeepLinkType.BIRTH_CALCULATOR -> getScreen()?.navigateWithFinish(TrackingSymptomsFetusActivity::class.java)
                    DeepLinkType.GROWTH_CALCULATOR -> getScreen()?.navigateWithFinish(TrackingSymptomsChildActivity::class.java)
                    // The rest URL must parse as a Long, otherwise toLong throws.
                    DeepLinkType.CONVERSATION -> getScreen()?.navigateWithFinish(ForumConversationDetailsActivity::class.java, params = *arrayOf("EXTRA_PARAM_CONVERSATION_ID" to linkModel.restUrl!!.toLong()))
                    else -> navigateToOnboardingOrLogin()
                }
            }
            else navigateToOnboardingOrLogin()
        }
        else if (exp is NotVerifiedUserException)
        {
            navigateToPinEntryActivity()
        }
        else
        {
            if (linkModel != null)
            {
                when (linkModel.type)
                {
                    DeepLinkType.PASSWORD_RECOVERY -> navigateToSetNewPwActivity()
                    DeepLinkType.ARTICLE -> getScreen()?.navigateWithFinish(ArticleDetailsActivity::class.java, params = *arrayOf("EXTRA_PARAM_ARTICLE_URL" to linkModel.restUrl!!))
                    DeepLinkType.PREGNANT_WEIGHT_CALCULATOR ->
                    {
                        // Assumes the profile is already loaded. Unlike the other branches, this
                        // one uses plain navigate, so the current screen stays on the back stack.
                        val profile = getProfileModel()!!

                        if (profile.role == ProfileRole.MOTHER)
                        {
                            getScreen()?.navigate(TrackingSymptomsMotherActivity::class.java)
                        }
                        else if (hasBornChild())
                        {
                            getScreen()?.navigate(TrackingSymptomsChildActivity::class.java,
                                "EXTRA_PARAM_CHILD_ID" to getBornChildren(true)[0].id!!)
                        }
                        else
                        {
                            getScreen()?.navigate(TrackingSymptomsChildActivity::class.java)
                        }
                    }
                    DeepLinkType.BIRTH_CALCULATOR -> getScreen()?.navigateWithFinish(TrackingSymptomsFetusActivity::class.java)
                    DeepLinkType.GROWTH_CALCULATOR ->
                    {
                        var activeChildId: Long? = null

                        // Takes the first child of the sorted born list; with no born child the
                        // screen opens without a child id.
                        if (getBornChildren(true).isNotEmpty()) activeChildId = getBornChildren(true)[0].id!!

                        if (activeChildId != null)
                        {
                            getScreen()?.navigateWithFinish(TrackingSymptomsChildActivity::class.java, params = *arrayOf("EXTRA_PARAM_CHILD_ID" to activeChildId))
                        }
                        else getScreen()?.navigateWithFinish(TrackingSymptomsChildActivity::class.java)
                    }
                    DeepLinkType.CONVERSATION -> getScreen()?.navigateWithFinish(ForumConversationDetailsActivity::class.java, params = *arrayOf("EXTRA_PARAM_CONVERSATION_ID" to linkModel.restUrl!!.toLong()))
                    DeepLinkType.VALIDATION_CODE -> navigateToPinEntryActivity()
                    else -> navigateToOnboardingOrLogin()
                }
            }
            else getScreen()?.navigateWithClearStack(ActualActivity::class.java)
        }
    }

    private fun navigateToOnboardingOrLogin()
    {
        // A missing flag counts as false, so first-time users go to onboarding.
        if (preferences.getBoolDefaultFalse("PREF_KEY_WAS_LOGGED_IN_USER")!!) getScreen()?.navigateWithFinish(LoginActivity::class.java)
        else getScreen()?.navigateWithFinish(OnboardingActivity::class.java)
    }

    private fun navigateToPinEntryActivity()
    {
        // The popup variant keeps the user inside the popup registration flow.
        if (isPopupRegistrationStarted()) getScreen()?.navigateWithFinish(PinEntryActivityPopup::class.java)
        else getScreen()?.navigateWithFinish(PinEntryActivity::class.java)
    }
    private fun navigateToSetNewPwActivity()
    {
        if (isPopupRegistrationStarted()) getScreen()?.navigateWithFinish(SetNewPwActivityPopup::class.java)
        else getScreen()?.navigateWithFinish(SetNewPwActivity::class.java)
    }
}
