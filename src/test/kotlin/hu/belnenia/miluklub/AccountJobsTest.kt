/*
 * Drives the start-up, registration, login, password recovery, social sign-in, consent and
 * popup-registration flows end to end under Robolectric, tapping the real screens and checking
 * both the UI and the user state the backend stores. The helpers keep one screen as current. open
 * builds a screen directly, go performs a tap and then builds whatever activity the app last asked
 * to start, and returnResult feeds a finished screen's result back to its caller. Before a screen
 * changes, quiet waits for the presenters' shared executor to drain so no background work spills
 * into the next step. Accounts are set up directly through the injected backend service.
 */
package hu.belnenia.miluklub

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import de.greenrobot.event.EventBus
import hu.belnenia.cvframeworklibrary.presentation.base.CvPresenter
import hu.belnenia.miluklub.communication.IBackendService
import hu.belnenia.miluklub.events.EventFacebookTokenAcquired
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.actual.ActualActivity
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsActivity
import hu.belnenia.miluklub.presentation.auth.IAuthPresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.PrimaryButton
import hu.belnenia.miluklub.presentation.forgottenpassword.ForgottenPasswordActivity
import hu.belnenia.miluklub.presentation.forum.ForumConversationDetailsActivity
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivity
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivityPopup
import hu.belnenia.miluklub.presentation.onboarding.OnboardingActivity
import hu.belnenia.miluklub.presentation.pinentry.PinEntryActivity
import hu.belnenia.miluklub.presentation.pinentry.PinEntryActivityPopup
import hu.belnenia.miluklub.presentation.platformregistration.PlatformPermissionErrorActivity
import hu.belnenia.miluklub.presentation.platformregistration.PlatformRegistrationConfirmationActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivityPopup
import hu.belnenia.miluklub.presentation.setnewpw.SetNewPwActivity
import hu.belnenia.miluklub.presentation.socialloginfailed.SocialLoginFailedActivity
import hu.belnenia.miluklub.presentation.splash.SplashActivity
import hu.belnenia.miluklub.presentation.terms.TermsActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsChildActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsFetusActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsMotherActivity
import hu.belnenia.miluklub.stub.ConsentType
import hu.belnenia.miluklub.stub.EmailValidationModel
import hu.belnenia.miluklub.stub.RegistrationModel
import hu.belnenia.miluklub.util.IDateHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date
import java.util.concurrent.ThreadPoolExecutor

/** Start and account jobs, each through the real screens against the backend stand-in. */
class AccountJobsTest : AppTest() {
    /**
     * Looked up from Koin on each access rather than held, so every read reaches the instance in
     * the current graph.
     */
    private val service get() = koin<IBackendService>()
    /**
     * The screen the helpers treat as in front; open, go and returnResult each replace it.
     */
    private var current: Activity? = null
    /**
     * Screens already paused, so leave pauses each screen at most once, even when several helpers
     * leave the same one.
     */
    private val paused = HashSet<Activity>()

    @After
    fun settle() {
        // Background work left running must not outlive the Koin graph (AppTest stops it next).
        quiet()
        // Resets the provider user and the Facebook token that tests set, so neither carries into
        // the next test.
        FirebaseAuth.getInstance().setProviderUser(null)
        // Wrapped so that a failure while clearing the token cannot fail the teardown.
        runCatching { AccessToken.setCurrentAccessToken(null) }
    }

    // ------------------------------------------------------------------ helpers

    /** Lets the screens' background work (the presenters' shared executor) finish. */
    private fun quiet() {
        // get(null) reads executor as a static field. The wait ends only when no task is running
        // and none is queued; a null pool skips the wait.
        val pool = CvPresenter::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(null) as ThreadPoolExecutor?
        if (pool != null) waitUntil { pool.activeCount == 0 && pool.queue.isEmpty() }
    }

    private fun leave(activity: Activity) {
        // HashSet.add returns false for a screen already in the set, so pause runs only the first
        // time.
        if (paused.add(activity)) pause(activity)
    }

    /** Sets a screen up directly, once the one in front has finished its work; that one is paused first. */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T {
        // The front screen's work finishes before it is paused, so its callbacks do not land after
        // the switch.
        quiet()
        current?.let { leave(it) }
        // Drops stale start requests, so a later go sees only activities asked for after this
        // screen opened.
        shadowOf(app()).clearNextStartedActivities()
        return start(type, intent).also { current = it }
    }

    /**
     * Does the user's action (if any), then opens the screen the app asked for last. The screen in
     * front is paused first, as Android does, unless it stays under a screen started for a result.
     */
    private fun <T : Activity> go(type: Class<T>, keep: Boolean, action: (() -> Unit)?): T {
        if (action != null) {
            // Cleared before the action, so the wait below picks up only a start that this action
            // causes.
            shadowOf(app()).clearNextStartedActivities()
            action()
        }
        var intent: Intent? = null
        // Polls until the app has asked to start an activity and keeps that intent;
        // nextStartedActivity takes it off the queue.
        waitUntil { shadowOf(app()).nextStartedActivity?.also { intent = it } != null }
        if (!keep) current?.let { leave(it) }
        // Builds the class the intent names rather than type, so the check below can report where
        // the app actually went, with both class names.
        @Suppress("UNCHECKED_CAST")
        val screen = start(Class.forName(intent!!.component!!.className) as Class<Activity>, intent)
        if (!type.isInstance(screen)) fail("expected ${type.simpleName}, reached ${screen.javaClass.simpleName}")
        current = screen
        return type.cast(screen)!!
    }

    /**
     * Reified shortcut: go<X>() expects X, and with no action it simply follows the last start
     * request, such as a splash redirect.
     */
    private inline fun <reified T : Activity> go(keep: Boolean = false, noinline action: (() -> Unit)? = null) =
        go(T::class.java, keep, action)

    /** Opens the app from the launcher, or from a link, and follows the splash to where it leads. */
    private inline fun <reified T : Activity> launch(uri: String? = null): T {
        // A launcher intent for a plain start; a VIEW intent carrying the uri for a link, as the
        // system sends when a link opens the app.
        val intent = if (uri == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // Pointed explicitly at SplashActivity, so its routing runs, and go() follows the redirect
        // and fails unless it reaches T.
        open(SplashActivity::class.java, intent.setClassName(app(), SplashActivity::class.java.name))
        return go()
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    private fun returnResult(from: Activity, to: Activity) {
        // The screen must have called finish; its result code and intent are then read from its
        // shadow.
        assertTrue(from.isFinishing)
        leave(from)
        // The request the caller started for a result; its intent identifies which request the
        // result answers.
        val request = shadowOf(to).nextStartedActivityForResult
        shadowOf(to).receiveResult(request.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        // Lets the caller's onActivityResult work run before any checks read its views.
        idle()
        current = to
    }

    private fun Activity.v(id: Int): View = findViewById(id)

    /** Presses a button as a user can: only while it is enabled. */
    private fun press(view: View) {
        // A PrimaryButton wraps an inner apcButton that holds the enabled state and takes the
        // click, so both the check and the click use that inner view.
        val target = if (view is PrimaryButton) view.findViewById(R.id.apcButton) else view
        // The failure message names the view by its resource entry, for example "pbRegister is
        // disabled".
        assertTrue("${view.resources.getResourceEntryName(view.id)} is disabled", target.isEnabled)
        click(target)
    }

    /** Taps the n-th link of a text. */
    private fun tapLink(text: TextView, n: Int) {
        val spanned = text.text as Spanned
        // Spans are sorted by start offset, so n = 0 is the first link in reading order; an n past
        // the last link throws.
        val span = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }[n]
        span.onClick(text)
        idle()
    }

    /**
     * Clicks the inner accb check box of a checkbox-with-link row.
     */
    private fun tick(checkboxWithLink: View) = click(checkboxWithLink.findViewById(R.id.accb))

    /**
     * Null while the error view is hidden, so a visible error is always returned as a string, even
     * when it is empty.
     */
    private fun shownError(field: View): String? =
        field.findViewById<TextView>(R.id.tvError).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun text(id: Int) = app().getString(id)

    /**
     * Waits until the most recent toast shows that string resource.
     */
    private fun toastIs(id: Int) = waitUntil { ShadowToast.getTextOfLatestToast() == text(id) }

    /** A verified member who accepted the given consents and is not logged in on this device. */
    private fun member(consents: List<ConsentType> = listOf(ConsentType.ASZF, ConsentType.GDPR)): String {
        val email = newEmail()
        // Registers, verifies with the code the backend last issued for this address, and then
        // logs out, leaving a verified account with no session.
        service.register(RegistrationModel(givenName = "Teszt", email = email, password = PASSWORD, consents = ArrayList(consents)))
        service.sendEmailValidationCode(EmailValidationModel().apply { code = backend!!.getLastValidationCode(email) })
        service.logout()
        return email
    }

    /**
     * Fills in the form but leaves pressing pbLogin to the caller, who wraps the press in go to
     * follow the result.
     */
    private fun logIn(email: String): LoginActivity = open(LoginActivity::class.java).also {
        type(it.v(R.id.bifvEmail), email)
        type(it.v(R.id.bifvPassword), PASSWORD)
    }

    private fun addChild(about: Activity, born: Boolean, name: String, date: String) {
        // The children list is a RecyclerView inside the rvChildren component.
        val list = about.v(R.id.rvChildren).findViewById<RecyclerView>(R.id.recyclerView)
        // Lets pending main-thread work run so the last row is laid out before it is looked up.
        idle()
        // Fills the last row of the list; the !! fails the test if that row has no view yet.
        val row = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView
        click(row.findViewById(R.id.clHeaderSection))
        // A born child takes a name, a birthday and the left gender segment, which the role test
        // expects stored as FEMALE. A not-yet-born child takes a planned name and an expected
        // arrival date, with no gender.
        click(row.findViewById(if (born) R.id.rbBorn else R.id.rbNotBornYet))
        if (born) {
            type(row.findViewById(R.id.bifvChildName), name)
            type(row.findViewById(R.id.bifvBirthDay), date)
            click(row.findViewById<View>(R.id.sbGender).findViewById(R.id.buttonLeft))
        } else {
            type(row.findViewById(R.id.bifvChildWillBeCalledAs), name)
            type(row.findViewById(R.id.bifvEstimatedArrival), date)
        }
        press(row.findViewById(R.id.pbConfirm))
    }

    // ------------------------------------------------------------------ jobs

    @Test
    fun startLandsOnPinEntryWithAnUnverifiedTokenAndOnLoginForAFormerUser() {
        // Registered but never validated, so start-up sends the saved session to PIN entry.
        service.register(RegistrationModel(givenName = "Teszt", email = newEmail(), password = PASSWORD))
        launch<PinEntryActivity>()

        // A member who logged in once and then out, for whom start-up must open login.
        val former = member()
        service.login(former, PASSWORD)
        service.logout()
        launch<LoginActivity>()
    }

    @Test
    fun deepLinksOpenTheirScreensForAGuest() {
        // Each link opens the app through the splash screen, which routes by path; an unknown path
        // falls back to onboarding.
        val base = "https://babyportal.example/"
        launch<SetNewPwActivity>(base + "password_recovery/token=abc&nonce=def")
        val article = launch<ArticleDetailsActivity>(base + "tudastar/cikk/elso-trimeszter-tunetei")
        // The article's path segment reaches the article screen as its URL extra.
        assertEquals("elso-trimeszter-tunetei", article.intent.getStringExtra("EXTRA_PARAM_ARTICLE_URL"))
        val conversation = launch<ForumConversationDetailsActivity>(base + "beszelgess/reszletek/1")
        assertEquals(1L, conversation.intent.getLongExtra("EXTRA_PARAM_CONVERSATION_ID", 0))
        launch<TrackingSymptomsMotherActivity>(base + "varandos-sulykalkulator")
        launch<TrackingSymptomsFetusActivity>(base + "szuletesi-kalkulator")
        launch<TrackingSymptomsChildActivity>(base + "percentilis-kalkulator")
        launch<OnboardingActivity>(base + "ismeretlen-oldal")
    }

    @Test
    fun validationCodeLinkFillsInAndSendsTheCode() {
        val email = newEmail()
        service.register(RegistrationModel(givenName = "Teszt", email = email, password = PASSWORD))
        val code = backend!!.getLastValidationCode(email)
        // The code follows "?" in the link. PIN entry must show it typed in and then confirm on
        // its own, because the go() below has no action.
        val pin = launch<PinEntryActivity>("https://babyportal.example/validation_code?$code")
        assertEquals(code, pin.findViewById<EditText>(R.id.peet).text.toString())
        go<MoreAboutYouActivity>()
        assertTrue(backend!!.isUserVerified(email))
    }

    @Test
    fun onboardingLeadsToRegistrationLoginOrActualAsAGuest() {
        val onboarding = open(OnboardingActivity::class.java)
        // keep = true leaves onboarding beneath each started screen without pausing it, so all
        // three buttons are pressed on the same onboarding screen.
        go<RegistrationActivity>(keep = true) { press(onboarding.v(R.id.pbWantToBeMember)) }
        go<LoginActivity>(keep = true) { press(onboarding.v(R.id.pbAlreadyMember)) }
        go<ActualActivity>(keep = true) { click(onboarding.v(R.id.tvLookAroundFirst)) }
        // Looking around first must not log anyone in.
        assertFalse(koin<IProfileInteractor>().isLoggedIn())
    }

    @Test
    fun registrationShowsTheFieldRulesAndATakenEmailThenGoesToPinEntry() {
        val onboarding = open(OnboardingActivity::class.java)
        val screen = go<RegistrationActivity> { press(onboarding.v(R.id.pbWantToBeMember)) }
        val (firstName, email, password) = listOf(R.id.bifvFirstName, R.id.bifvEmail, R.id.bifvPassword).map { screen.v(it) }
        type(email, "nem-email")
        type(password, "abc")
        // Typed a second time after the password, so the password field has been left as well
        // before both errors are read.
        type(email, "nem-email")
        assertEquals(text(R.string.email_invalid), shownError(email))
        assertEquals(text(R.string.password_too_short), shownError(password))
        assertNull(shownError(firstName))
        type(firstName, "Anna")
        // Register is still disabled while the privacy box is unticked and the other fields are
        // invalid.
        assertFalse(screen.v(R.id.pbRegister).findViewById<View>(R.id.apcButton).isEnabled)

        tick(screen.v(R.id.cbwlDataPrivacy))
        type(email, "anna@example.com")
        type(password, PASSWORD)
        // This address already has a password account on the backend, so registration is refused
        // with an error under the e-mail field.
        press(screen.v(R.id.pbRegister))
        waitUntil { shownError(email) == text(R.string.email_exists_with_credential) }

        val address = newEmail()
        type(email, address)
        // Ticking special offers adds NEWSLETTER to the consents checked below, next to ASZF and
        // GDPR.
        tick(screen.v(R.id.cbwlSpecialOffers))
        go<PinEntryActivity> { press(screen.v(R.id.pbRegister)) }
        val user = backend!!.getUserState(address)
        assertFalse(user["verified"].asBoolean())
        assertTrue(user["newsletter"].asBoolean())
        // acceptedConsents is an object keyed by consent name, so its field names are compared as
        // a set.
        assertEquals(setOf("ASZF", "GDPR", "NEWSLETTER"), user["acceptedConsents"].fieldNames().asSequence().toSet())
    }

    @Test
    fun termsAndPrivacyPolicyOpenFromTheRegistrationLinksAndAcceptingTicksTheBox() {
        val screen = open(RegistrationActivity::class.java)
        val label = screen.v(R.id.cbwlDataPrivacy).findViewById<CheckBox>(R.id.accb)

        // Link 0 in the privacy box's label opens the ASZF terms; link 1 opens the GDPR policy.
        val terms = go<TermsActivity>(keep = true) { tapLink(label, 0) }
        assertEquals(text(R.string.aszf_title), terms.findViewById<TextView>(R.id.tvTitle).text)
        assertTrue(shadowOf(terms.findViewById<WebView>(R.id.wv)).lastLoadDataWithBaseURL.data.contains("Általános Szerződési Feltételek"))
        // Declining must leave the box unticked, while accepting the second document ticks it.
        press(terms.v(R.id.pbDecline))
        returnResult(terms, screen)
        assertFalse(label.isChecked)

        val policy = go<TermsActivity>(keep = true) { tapLink(label, 1) }
        assertEquals(text(R.string.gdpr_title), policy.findViewById<TextView>(R.id.tvTitle).text)
        press(policy.v(R.id.pbAccept))
        returnResult(policy, screen)
        assertTrue(label.isChecked)
    }

    @Test
    fun unverifiedLoginGoesToPinEntryWhereAWrongCodeIsClearedAndANewCodeConfirms() {
        val email = newEmail()
        service.register(RegistrationModel(givenName = "Teszt", email = email, password = PASSWORD))
        val login = logIn(email)
        val pin = go<PinEntryActivity> { press(login.v(R.id.pbLogin)) }
        val field = pin.findViewById<EditText>(R.id.peet)

        // Picks a code sure to differ from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        type(field, if (backend!!.getLastValidationCode(email) == "0000") "1111" else "0000")
        press(pin.v(R.id.pbConfirmPin))
        toastIs(R.string.invalid_code)
        // A rejected code also clears the field.
        assertEquals("", field.text.toString())

        press(pin.v(R.id.pbGetNewCode))
        toastIs(R.string.new_code_sent)
        // The new code replaces the old one, so it is read again after pbGetNewCode.
        type(field, backend!!.getLastValidationCode(email)!!)
        go<MoreAboutYouActivity> { press(pin.v(R.id.pbConfirmPin)) }
        assertTrue(backend!!.isUserVerified(email))
    }

    @Test
    fun moreAboutYouSavesTheRoleAndChildrenOrIsLeftForLater() {
        val email = registerVerifiedMember()
        val about = open(MoreAboutYouActivity::class.java)
        // Picks the left role, stored as MOTHER below; Next stays disabled with only a role
        // chosen.
        click(about.v(R.id.sbMotherFather).findViewById(R.id.buttonLeft))
        assertFalse(about.v(R.id.pbNext).findViewById<View>(R.id.apcButton).isEnabled)
        addChild(about, born = true, name = "Panni", date = "2023.05.01")
        // An arrival 100 days ahead (100 × 86,400,000 ms) makes this child a fetus, so it is
        // stored without a gender.
        addChild(about, born = false, name = "Bogyó", date = IDateHelper.formatDateToString(Date(System.currentTimeMillis() + 100L * 86_400_000)))
        go<ActualActivity> { press(about.v(R.id.pbNext)) }
        val user = backend!!.getUserState(email)
        assertEquals("MOTHER", user["role"].asText())
        // The fetus's gender reads as "null" because asText turns a JSON null into that text.
        assertEquals(listOf("Panni" to "FEMALE", "Bogyó" to "null"), user["children"].map { it["name"].asText() to it["gender"].asText() })

        val later = registerVerifiedMember()
        val skipping = open(MoreAboutYouActivity::class.java)
        // Skipping saves nothing: the role stays null and no children are stored.
        go<ActualActivity> { press(skipping.v(R.id.pbInputLater)) }
        assertTrue(backend!!.getUserState(later)["role"].isNull)
        assertEquals(0, backend!!.getUserState(later)["children"].size())
    }

    @Test
    fun loginChecksTheFieldRulesThenLogsInWithEmailAndPassword() {
        val email = member()
        val onboarding = open(OnboardingActivity::class.java)
        val login = go<LoginActivity> { press(onboarding.v(R.id.pbAlreadyMember)) }
        // Login starts disabled while both fields are empty.
        assertFalse(login.v(R.id.pbLogin).findViewById<View>(R.id.apcButton).isEnabled)
        val (emailField, passwordField) = listOf(R.id.bifvEmail, R.id.bifvPassword).map { login.v(it) }
        type(emailField, "anna@")
        type(passwordField, "abc")
        type(emailField, "anna@")
        assertEquals(text(R.string.email_invalid), shownError(emailField))
        assertEquals(text(R.string.password_too_short), shownError(passwordField))
        // The queue is cleared first, so only a start caused by this press counts. With invalid
        // fields the press must start no screen within 500 ms.
        shadowOf(app()).clearNextStartedActivities()
        press(login.v(R.id.pbLogin))
        idleFor(500)
        assertNull(shadowOf(app()).peekNextStartedActivity())

        type(emailField, email)
        type(passwordField, PASSWORD)
        go<ActualActivity> { press(login.v(R.id.pbLogin)) }
        // The profile the interactor now holds belongs to the member who logged in.
        assertEquals(email, koin<IProfileInteractor>().profile!!.email)
    }

    @Test
    fun forgottenPasswordSendsALinkWhoseTokenSetsANewPasswordOnlyOnce() {
        val email = member()
        val login = open(LoginActivity::class.java)
        // The forgotten-password entry is the upper-right link of the password field.
        val forgotten = go<ForgottenPasswordActivity> { click(login.v(R.id.bifvPassword).findViewById(R.id.tvUpperRightLink)) }
        val field = forgotten.v(R.id.bifvEmail)
        // Send is disabled while the e-mail field is empty.
        assertFalse(forgotten.v(R.id.pbSendMeTheLink).findViewById<View>(R.id.apcButton).isEnabled)
        type(field, "rossz")
        // Any text enables Send; pressing it with an invalid address shows the e-mail error
        // instead of sending.
        press(forgotten.v(R.id.pbSendMeTheLink))
        assertEquals(text(R.string.email_invalid), shownError(field))
        type(field, email)
        press(forgotten.v(R.id.pbSendMeTheLink))
        // Step 2 appears once the backend has accepted the request.
        waitUntil { forgotten.v(R.id.clStep2).visibility == View.VISIBLE }

        val link = backend!!.getLastPasswordResetLink(email)!!
        // The reset link must resolve, as a browsable VIEW intent, to SplashActivity, so the
        // system hands it to this app.
        val opened = app().packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0)
        assertEquals(SplashActivity::class.java.name, opened?.activityInfo?.name)
        val setNew = launch<SetNewPwActivity>(link)
        type(setNew.v(R.id.bifvNewPw), "Ujjelszo1")
        go<ActualActivity> { press(setNew.v(R.id.pbSave)) }
        // The new password now works against the backend.
        assertTrue(service.login(email, "Ujjelszo1"))

        // The second use of the same link is refused: saving shows the invalid-link toast.
        val again = launch<SetNewPwActivity>(link)
        type(again.v(R.id.bifvNewPw), "Masik1234")
        press(again.v(R.id.pbSave))
        toastIs(R.string.forgotten_password_deeplink_invalid)
    }

    @Test
    fun googleSignInRegistersANewIdentityAndLogsInOnceLinked() {
        val email = newEmail()
        // The part before the first "|" is what the stored identity is checked against; the e-mail
        // and first name inside it are what the confirmation screen must show.
        val token = "g${System.nanoTime()}|$email|Gizella|Gomba"
        val registration = open(RegistrationActivity::class.java)
        // Google's sign-in result hands the ID token to the presenter (RegistrationActivity.handleSignInResult).
        val confirm = go<PlatformRegistrationConfirmationActivity> { (registration.getPresenter() as IAuthPresenter).authorizeWithGoogle(token) }
        assertEquals("Gizella", confirm.findViewById<TextView>(R.id.tvFirstName).text)
        assertEquals(email, confirm.findViewById<TextView>(R.id.tvEmail).text)
        tick(confirm.v(R.id.cbwlDataPrivacy))
        go<MoreAboutYouActivity> { press(confirm.v(R.id.pbRegisterWithThisAccount)) }
        val user = backend!!.getUserState(email)
        assertEquals("SOCIAL", user["authType"].asText())
        // The identity is stored as "GOOGLE:" followed by the token's part before the first "|".
        assertEquals("GOOGLE:" + token.substringBefore("|"), user["identities"][0].asText())

        service.logout()
        val login = open(LoginActivity::class.java)
        // Signing in again with the same token finds the linked account and goes straight to the
        // actual screen.
        go<ActualActivity> { (login.getPresenter() as IAuthPresenter).authorizeWithGoogle(token) }
        assertEquals(email, koin<IProfileInteractor>().profile!!.email)
    }

    @Test
    fun appleWithAPasswordAccountsEmailOffersAResetLinkAndFacebookWithoutEmailExplains() {
        val email = member()
        // The Apple button signs in as this provider user, who carries the e-mail of a password
        // account, so the app opens the social-login-failed screen.
        FirebaseAuth.getInstance().setProviderUser(FirebaseUser("Anna Teszt", email, "apple${System.nanoTime()}"))
        val login = open(LoginActivity::class.java)
        val failed = go<SocialLoginFailedActivity> { press(login.v(R.id.plbApple)) }
        assertEquals(text(R.string.login_page_social_login_failed_apple_user_not_found), failed.findViewById<TextView>(R.id.tvInfoTextTitle).text)
        // The info line is the e-mail followed by the first word of the display name in
        // parentheses; "Anna Teszt" shows as "Anna".
        assertEquals("$email (Anna)", failed.findViewById<TextView>(R.id.tvDataText).text.toString())
        val forgotten = go<ForgottenPasswordActivity> { press(failed.v(R.id.pbGetLink)) }
        // The reset link is sent before this screen appears, so step 2 shows at once.
        assertEquals(View.VISIBLE, forgotten.v(R.id.clStep2).visibility)
        assertNotNull(backend!!.getLastPasswordResetLink(email))

        // Presses the Facebook button; the test then plays the login callback itself.
        press(open(RegistrationActivity::class.java).v(R.id.plbFacebook))
        // Facebook's login callback: the token came back without the e-mail permission.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", text(R.string.facebook_app_id), "fb-user",
            listOf("public_profile"), listOf("email"), null, null, null, null, null))
        // With e-mail declined in the token set above, the token event leads to the permission
        // error screen.
        val error = go<PlatformPermissionErrorActivity> { EventBus.getDefault().post(EventFacebookTokenAcquired()) }
        // Back on the error screen returns to registration.
        go<RegistrationActivity> { press(error.v(R.id.pbBack)) }
    }

    @Test
    fun anUnreadConsentAfterLoginOpensTermsWhereAcceptingGoesOnAndDecliningLogsOut() {
        // Both members accepted only ASZF, so GDPR is still unaccepted when they log in.
        val accepting = member(listOf(ConsentType.ASZF))
        val declining = member(listOf(ConsentType.ASZF))

        val login = logIn(accepting)
        go<ActualActivity> { press(login.v(R.id.pbLogin)) }
        // After login the app opens terms for the missing consent on its own, and go() with no
        // action follows it.
        val terms = go<TermsActivity>()
        assertEquals(text(R.string.gdpr_title), terms.findViewById<TextView>(R.id.tvTitle).text)
        go<ActualActivity> { press(terms.v(R.id.pbAccept)) }
        assertTrue(backend!!.getUserState(accepting)["acceptedConsents"].has("GDPR"))

        val again = logIn(declining)
        go<ActualActivity> { press(again.v(R.id.pbLogin)) }
        val declined = go<TermsActivity>()
        // Declining logs the user out: the profile is cleared, and auto login fails because no
        // session remains.
        press(declined.v(R.id.pbDecline))
        waitUntil { declined.isFinishing }
        assertNull(koin<IProfileInteractor>().profile)
        assertTrue(runCatching { service.autoLogin() }.isFailure)
    }

    @Test
    fun popupRegistrationStartedByAGuestEndsBackOnTheStartingScreen() {
        // A guest on a conversation; its info button starts popup registration.
        val origin = open(ForumConversationDetailsActivity::class.java,
            Intent(app(), ForumConversationDetailsActivity::class.java).putExtra("EXTRA_PARAM_CONVERSATION_ID", 1L))
        val registration = go<RegistrationActivityPopup> { click(origin.v(R.id.acibInfo)) }
        val email = newEmail()
        type(registration.v(R.id.bifvFirstName), "Popup")
        type(registration.v(R.id.bifvEmail), email)
        type(registration.v(R.id.bifvPassword), PASSWORD)
        tick(registration.v(R.id.cbwlDataPrivacy))
        val pin = go<PinEntryActivityPopup> { press(registration.v(R.id.pbRegister)) }
        type(pin.v(R.id.peet), backend!!.getLastValidationCode(email)!!)
        val about = go<MoreAboutYouActivityPopup> { press(pin.v(R.id.pbConfirmPin)) }
        press(about.v(R.id.pbInputLater))
        waitUntil { about.isFinishing }
        // The whole popup chain closes, while the starting screen itself is not finished.
        listOf(registration, pin, about).forEach { assertTrue(it.isFinishing) }
        assertFalse(origin.isFinishing)
        waitUntil { origin.isDestroyed } // restarted, to show the conversation to the new member
        assertTrue(koin<IProfileInteractor>().isLoggedIn())
        assertTrue(backend!!.isUserVerified(email))
    }

    private companion object {
        /**
         * Long enough to pass the password rule that rejects "abc".
         */
        const val PASSWORD = "Secret123"
    }
}
