/*
 * Drives the profile, children, coupon and consulting screens under Robolectric against the
 * BackendServer instance held in backend, and checks both what the screens show and what the
 * server stored. Each test either signs in a fresh member through member() or runs as a guest. It
 * starts a screen with start or open, acts on views through small helpers built on click and type,
 * and uses waitUntil for answers that arrive in the background. Screens reached by a tap are taken
 * with nextIs or openNext, which check the class of the started intent. Results are read back
 * through backend.getUserState, getSubmittedQuestions, the koin-held interactors and the token
 * pair of CvBackendService.
 */
package hu.belnenia.miluklub

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendServer
import com.google.android.material.tabs.TabLayout
import hu.belnenia.cvframeworklibrary.communication.CvBackendService
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.communication.IBackendService
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HorizontalMenuItem
import hu.belnenia.miluklub.presentation.consulting.ConsultantDetailActivity
import hu.belnenia.miluklub.presentation.consulting.ConsultingFormActivity
import hu.belnenia.miluklub.presentation.consulting.ConsultingListActivity
import hu.belnenia.miluklub.presentation.coupon.CouponDetailsActivity
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.presentation.profileaccount.ProfileAccountActivity
import hu.belnenia.miluklub.presentation.profileaccountchangepw.ProfileAccountChangePwActivity
import hu.belnenia.miluklub.presentation.profileaccountmodify.ProfileAccountModifyActivity
import hu.belnenia.miluklub.presentation.profilechildren.ProfileChildrenActivity
import hu.belnenia.miluklub.presentation.profilecoupon.ProfileCouponActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivityPopup
import hu.belnenia.miluklub.presentation.tracking.AddChildActivityPopup
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.Gender
import hu.belnenia.miluklub.stub.ThirdPartyAuthorizationModel
import hu.belnenia.miluklub.stub.ThirdPartyRegistrationModel
import hu.belnenia.miluklub.stub.ThirdPartyType
import kotlinx.android.synthetic.main.activity_consultant_details.*
import kotlinx.android.synthetic.main.activity_consulting_form.*
import kotlinx.android.synthetic.main.activity_consulting_list.*
import kotlinx.android.synthetic.main.activity_coupon_details.*
import kotlinx.android.synthetic.main.activity_profile_account_modify.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date
import java.util.UUID

/** Profile, children, coupons and consulting, through the screens. */
class ProfileJobsTest : AppTest() {
    /**
     * These are getters, not stored values, so each access resolves the object from koin again and
     * uses whatever instance koin holds at that moment.
     */
    private val service get() = koin<IBackendService>()
    private val profiles get() = koin<IProfileInteractor>()

    /**
     * Reads BackendServer's private "store" field by reflection from the running backend. lazy
     * does the lookup only on first use in a test, and !! fails the test at once if there is no
     * backend or the field is null. open synchronizes on this object, so server code that locks
     * the same object waits until the screen has started.
     */
    private val store by lazy { BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(backend)!! }

    /**
     * Starts a screen while the stand-in holds its answers back. On a phone the network answers a
     * request sent from onCreate after the screen has resumed and its presenter listens; the local
     * stand-in can answer sooner than Robolectric resumes the screen, and the result is then lost.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = synchronized(store) { start(type, intent) }

    /** As nextIs, with the screen started by open. */
    private inline fun <reified T : Activity> openNext(): T {
        // Holds the intent found by the wait below, because the lambda can only report a Boolean.
        var intent: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so the also-block must
        // keep it; the wait ends on the first start the tap caused.
        waitUntil { shadowOf(app()).nextStartedActivity?.also { intent = it } != null }
        // If the tap started a screen of another class, the test fails here instead of opening it
        // as the wrong type.
        assertEquals(T::class.java.name, intent!!.component!!.className)
        // The captured intent is passed on, so the new screen gets the extras the tapping screen
        // put in it.
        return open(T::class.java, intent)
    }

    /** A verified member whose profile and children are loaded, as a login leaves them. */
    private fun member(): String {
        val email = registerVerifiedMember()
        // Loads the profile and children into the interactor before any screen reads them, as a
        // login would.
        profiles.getProfile(false)
        profiles.getChildren(false)
        return email
    }

    /**
     * Taps the menu row whose label matches exactly. first throws NoSuchElementException when no
     * row has that label, so the test fails without tapping anything.
     */
    private fun menu(screen: Activity, label: String) {
        val list = screen.findViewById<LinearLayout>(R.id.menus_list)
        // Only HorizontalMenuItem children count; other children of menus_list are skipped.
        val item = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<HorizontalMenuItem>()
            .first { it.findViewById<TextView>(R.id.menuText).text == label }
        click(item.findViewById(R.id.item_layout))
    }

    /**
     * Saves a form through the header's right-hand text view, the save action the forms in these
     * tests use.
     */
    private fun save(screen: Activity) = click(screen.findViewById(R.id.tvHeaderTextRight))

    private fun confirm(button: View) = click(button.findViewById(R.id.apcButton))

    /**
     * Reads the inner apcButton, which is the view that gets enabled and disabled, not the
     * wrapper.
     */
    private fun enabled(button: View) = button.findViewById<View>(R.id.apcButton).isEnabled

    /**
     * Returns null while tvError is hidden, so a hidden error can be told apart from an empty
     * message. For example, after " " is typed into a required field it returns the must-be-filled
     * text.
     */
    private fun error(field: BaseInputFieldView): String? =
        field.findViewById<TextView>(R.id.tvError).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * Presses a button of the newest dialog, where which is an AlertDialog.BUTTON_* constant. If
     * the newest dialog is not an androidx AlertDialog, the cast throws ClassCastException.
     */
    private fun dialogButton(which: Int) = click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(which))

    /** Picks an entry of a chooser field's list dialog. */
    private fun choose(field: BaseInputFieldView, index: Int) {
        // Tapping the click area shows the entries as an AlertDialog list, which the next line
        // takes as the newest dialog.
        click(field.findViewById(R.id.inputFieldClickArea))
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Sends the item click with no row view and uses the index as the row id.
        list.performItemClick(null, index, index.toLong())
        // Runs queued work so the choice reaches the field before the caller reads it.
        idle()
    }

    /**
     * Formats today shifted by offset days as year.month.day with zero-padded parts. day(-30)
     * gives the date thirty days back and day(90) the date ninety days ahead.
     */
    private fun day(offset: Int): String = String.format("%1\$tY.%1\$tm.%1\$td", Calendar.getInstance().apply { add(Calendar.DATE, offset) })

    /**
     * Returns the children array of the user's state on the server, in stored order, or an empty
     * list if the user has none.
     */
    private fun children(email: String) = backend!!.getUserState(email).path("children").toList()

    /**
     * Pairs both tokens, so one assertEquals against null to null can check that sign-out cleared
     * them.
     */
    private fun tokens() = (service as CvBackendService).let { it.getAuthToken() to it.getRefreshToken() }

    @Test
    fun profileMenuLeadsOnAndSignOutEndsOnLoginWithoutTokens() {
        member()
        val profile = start(ProfileActivity::class.java)
        menu(profile, "Fiókom")
        val account = nextIs<ProfileAccountActivity>()
        // A member registered with a password sees the password change item;
        // socialAccountHasNoPasswordItem checks the opposite case.
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.hmi_modify_password).visibility)
        // Each sub-screen is paused before the next menu tap on the profile screen, as Android
        // pauses a screen that another has covered.
        pause(account)
        menu(profile, "Gyermekeim")
        pause(nextIs<ProfileChildrenActivity>())
        menu(profile, "Kuponjaim")
        pause(nextIs<ProfileCouponActivity>())

        // Sign-out asks for confirmation, and the login screen starts only after the positive
        // button is pressed.
        menu(profile, "Kijelentkezés")
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        nextIs<LoginActivity>()
        // After sign-out both tokens are null and the interactor holds no profile.
        assertEquals(null to null, tokens())
        assertNull(profiles.profile)
    }

    @Test
    fun socialAccountHasNoPasswordItem() {
        val email = newEmail()
        // System.nanoTime makes the id unique per run, and the id carries the new email. The nonce
        // is a random UUID that the registration below sends back.
        val authorize = ThirdPartyAuthorizationModel(
            "g${System.nanoTime()}|$email|Szilvi|Kovács", UUID.randomUUID().toString(), ThirdPartyType.GOOGLE
        )
        // !! fails the test if the server refuses the authorization.
        val credentials = service.authorizeThirdPartyAccount(authorize)!!
        assertTrue(service.registerWithThirdPartyAccount(
            ThirdPartyRegistrationModel(authorize.nonce), ThirdPartyType.GOOGLE, credentials.email, credentials.givenName
        ))
        profiles.getProfile(false)

        menu(start(ProfileActivity::class.java), "Fiókom")
        val account = nextIs<ProfileAccountActivity>()
        // For this account the item is GONE, not merely invisible.
        assertEquals(View.GONE, account.findViewById<View>(R.id.hmi_modify_password).visibility)
    }

    @Test
    fun editProfileShowsFieldErrorsThenSaves() {
        val email = member()
        menu(start(ProfileAccountActivity::class.java), "Adataim módosítása")
        // openNext is used instead of nextIs, so the form's profile request is answered only after
        // the screen has started.
        val form = openNext<ProfileAccountModifyActivity>()
        // The form fills its fields from the profile in the background, and the first name is the
        // last to be waited for.
        waitUntil { form.bifvFirstName.getText() == "Teszt" }
        assertEquals(email, form.bifvEmail.getText())

        // A blank first name shows the must-be-filled error and turns the save action off.
        type(form.bifvFirstName, " ")
        assertEquals(form.getString(R.string.error_field_must_be_filled), error(form.bifvFirstName))
        assertFalse(form.findViewById<View>(R.id.tvHeaderTextRight).isEnabled)

        type(form.bifvFirstName, "Kata")
        // The server reports this nickname as taken, so saving puts the taken error under the
        // nickname field.
        type(form.bifvNickname, "annamama")
        save(form)
        waitUntil { error(form.bifvNickname) == form.getString(R.string.profile_error_nickname_taken) }

        // nanoTime % 100000 gives a number from 0 to 99999, for example "Kata4821", so the
        // nickname is unlikely to clash with earlier runs.
        val nickname = "Kata${System.nanoTime() % 100000}"
        type(form.bifvNickname, nickname)
        // Presses the gender switch's right button; the role stored on the server afterwards is
        // FATHER.
        click(form.sbGender.findViewById(R.id.buttonRight))
        save(form)
        waitUntil { ShadowToast.getTextOfLatestToast() == form.getString(R.string.profile_account_edited_successfully) }
        val state = backend!!.getUserState(email)
        // Reads three fields of the server's user state as one list, so given name, nickname and
        // role are compared in a single assertion.
        assertEquals(listOf("Kata", nickname, "FATHER"), listOf("givenName", "nickname", "role").map { state.path(it).asText() })
    }

    @Test
    fun changePasswordKeepsTheRulesAndTheNewOneLogsIn() {
        val email = member()
        menu(start(ProfileAccountActivity::class.java), "Jelszó módosítása")
        val screen = nextIs<ProfileAccountChangePwActivity>()
        val old = screen.findViewById<BaseInputFieldView>(R.id.bifvOldPassword)
        val new = screen.findViewById<BaseInputFieldView>(R.id.bifvNewPassword)

        // "abc" fails the length check, and the error appears on the old password field.
        type(old, "abc")
        type(new, "abc")
        save(screen)
        assertEquals(screen.getString(R.string.password_too_short), error(old))
        type(old, "Secret123")
        // "Secret123" passes as the old password, but "secretpass" is refused with
        // password_invalid on the new password field.
        type(new, "secretpass")
        save(screen)
        assertEquals(screen.getString(R.string.password_invalid), error(new))

        type(new, "Newpass1")
        save(screen)
        // A successful change empties both fields, so the toast is read only after that has
        // happened.
        waitUntil { old.getText().isEmpty() && new.getText().isEmpty() }
        assertEquals(screen.getString(R.string.set_new_pw_page_password_change_success), ShadowToast.getTextOfLatestToast())
        // The new password must work for a fresh login against the server.
        assertTrue(service.login(email, "Newpass1"))
    }

    @Test
    fun childrenAreListedAddedEditedAndDeleted() {
        val email = member()
        // The L keeps the product a Long: 400 × 86,400,000 ms is about 3.46e10, above
        // Int.MAX_VALUE, so an Int product would wrap. The birth date is 400 days in the past.
        service.addChildren(arrayListOf(ChildModel(name = "Anna", gender = Gender.FEMALE, birthDate = Date(System.currentTimeMillis() - 400L * 86_400_000))), false)
        // open holds the server back until the screen has started, so the answer to the children
        // request is not lost.
        val screen = open(ProfileChildrenActivity::class.java)
        val list = screen.findViewById<View>(R.id.rvChildren).findViewById<RecyclerView>(R.id.recyclerView)
        // A row has a view holder only once it is laid out, so row waits for one at that position
        // before returning its itemView.
        fun row(i: Int): View { waitUntil { list.findViewHolderForAdapterPosition(i) != null }; return list.findViewHolderForAdapterPosition(i)!!.itemView }
        // One child gives two items because the last row is the form for a new child. itemCount
        // therefore stays children + 1: 3 after one add and 4 after two.
        waitUntil { list.adapter?.itemCount == 2 }
        assertEquals("Anna", row(0).findViewById<TextView>(R.id.tvChildName).text.toString())

        // A born child: name, birth date and gender are all needed.
        var add = row(1)
        // Tapping the header opens the row's input fields.
        click(add.findViewById(R.id.clHeaderSection))
        click(add.findViewById<RadioButton>(R.id.rbBorn))
        val button = add.findViewById<View>(R.id.pbConfirm)
        type(add.findViewById(R.id.bifvChildName), "Bence")
        type(add.findViewById(R.id.bifvBirthDay), day(-30))
        // Name and birth date alone leave confirm disabled; choosing a gender enables it.
        assertFalse(enabled(button))
        click(add.findViewById<View>(R.id.sbGender).findViewById(R.id.buttonRight))
        assertTrue(enabled(button))
        confirm(button)
        // The saved child adds a row, which moves the add form to position 2.
        waitUntil { list.adapter?.itemCount == 3 }

        // An expected baby: name and due date.
        add = row(2)
        click(add.findViewById(R.id.clHeaderSection))
        // Choosing not-born-yet swaps the fields for an expected name and a due date, and both are
        // needed.
        click(add.findViewById<RadioButton>(R.id.rbNotBornYet))
        type(add.findViewById(R.id.bifvChildWillBeCalledAs), "Baba")
        assertFalse(enabled(add.findViewById(R.id.pbConfirm)))
        type(add.findViewById(R.id.bifvEstimatedArrival), day(90))
        assertTrue(enabled(add.findViewById(R.id.pbConfirm)))
        confirm(add.findViewById(R.id.pbConfirm))
        waitUntil { list.adapter?.itemCount == 4 }
        // The expected baby has no gender on the server, so asText("") turns the missing value
        // into "".
        assertEquals(listOf("Anna" to "FEMALE", "Bence" to "MALE", "Baba" to ""),
            children(email).map { it.path("name").asText() to it.path("gender").asText("") })

        // Edit the first child, then delete it after the confirm dialog.
        val first = row(0)
        click(first.findViewById(R.id.clHeaderSection))
        type(first.findViewById(R.id.bifvChildName), "Anna Mária")
        confirm(first.findViewById(R.id.pbConfirm))
        // The rename is checked on the server, where the edited child is still first.
        waitUntil { children(email)[0].path("name").asText() == "Anna Mária" }

        // A long tap on the header asks whether to delete the child. idle lets the dialog appear
        // before its positive button is pressed.
        first.findViewById<View>(R.id.clHeaderSection).performLongClick()
        idle()
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        // After the delete the server holds two children and the screen shows three rows, the add
        // row included.
        waitUntil { children(email).size == 2 && list.adapter?.itemCount == 3 }
    }

    @Test
    fun addChildPopupAddsEditsAndAddsAnExpectedBaby() {
        val email = member()
        val host = start(ProfileActivity::class.java)
        // The popups are opened through the host screen's presenter, not by tapping.
        val presenter = host.getPresenter() as IBasePresenter

        fun fill(popup: Activity, vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> type(popup.findViewById(id), text) }
        // Confirms the popup, waits for it to finish, requires RESULT_OK and returns the child id
        // from the result intent. A return of -1 means the extra was missing.
        fun done(popup: Activity): Long {
            confirm(popup.findViewById(R.id.pbConfirm))
            waitUntil { popup.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(popup).resultCode)
            return shadowOf(popup).resultIntent.getLongExtra("EXTRA_PARAM_CHILD_ID", -1)
        }

        presenter.showAddChildPopup()
        var popup: Activity = nextIs<AddChildActivityPopup>()
        fill(popup, R.id.bifvChildName to "Dóri", R.id.bifvBirthDay to day(-10))
        // Name and birth date are not enough here either; confirm stays off until the left gender
        // button is pressed.
        assertFalse(enabled(popup.findViewById(R.id.pbConfirm)))
        click(popup.findViewById<View>(R.id.sbGender).findViewById(R.id.buttonLeft))
        val id = done(popup)
        // The returned id must match the member's only stored child.
        assertEquals(id, children(email).single().path("id").asLong())

        // Given an id, the popup opens with that child filled in, and confirming updates the child
        // and returns the same id.
        presenter.showAddChildPopup(id)
        popup = nextIs<AddChildActivityPopup>()
        assertEquals("Dóri", popup.findViewById<BaseInputFieldView>(R.id.bifvChildName).getText())
        fill(popup, R.id.bifvChildName to "Dorina")
        assertEquals(id, done(popup))
        assertEquals("Dorina", children(email).single().path("name").asText())

        // The fetus popup takes an expected name and a due date 60 days ahead, and returns a new
        // id.
        presenter.showAddFetusPopup()
        popup = nextIs<AddChildActivityPopup>()
        fill(popup, R.id.bifvChildWillBeCalledAs to "Pocaklakó", R.id.bifvEstimatedArrival to day(60))
        val fetus = done(popup)
        // The child is found by the returned id, because the member now has two children.
        assertEquals("Pocaklakó", children(email).first { it.path("id").asLong() == fetus }.path("name").asText())
    }

    @Test
    fun couponsHideExpiredOnesAndAMemberRedeemsForAnHour() {
        member()
        // Stores a date one minute in the past under a key built from the profile id before the
        // list opens. With this entry the member's list shows one card, where the guest test sees
        // two.
        koin<IPreferences>().saveDate("2+${profiles.profile!!.id}", Date(System.currentTimeMillis() - 60_000))
        val list = open(ProfileCouponActivity::class.java)
        val cards = list.findViewById<LinearLayout>(R.id.llCoupons)
        // Cards load in the background: the test waits for the first card, then asserts there is
        // exactly one.
        waitUntil { cards.childCount > 0 }
        assertEquals(1, cards.childCount)

        click(cards.getChildAt(0).findViewById(R.id.clParent))
        val details = openNext<CouponDetailsActivity>()
        // The title shows once the coupon details have loaded.
        waitUntil { details.tvCouponTitle.text == "20% kedvezmény tápszerre" }
        confirm(details.pbRedeem)
        // The positive button redeems at once, so the code, barcode and link are checked without
        // waiting.
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(View.VISIBLE, details.cvRedeem.visibility)
        assertEquals(View.VISIBLE, details.ivBarCode.visibility)
        assertEquals("MILU20", details.tvCouponCode.text.toString())
        assertTrue(details.tvRedeemLink.text.contains("https://shop.example/kupon/milu20"))
        // Milliseconds from now until the date stored under the profile's other key after
        // redeeming.
        val expiry = koin<IPreferences>().getDate("1+${profiles.profile!!.id}")!!.time - System.currentTimeMillis()
        // 3,600,000 ms is one hour. The lower bound of 3,500,000 leaves 100 s for the time that
        // passed since redeeming.
        assertTrue(expiry in 3_500_000..3_600_000)
    }

    @Test
    fun aGuestRedeemingACouponIsSentToRegistration() {
        // There is no member() call here, so the screens run without a signed-in user.
        val list = open(ProfileCouponActivity::class.java)
        val cards = list.findViewById<LinearLayout>(R.id.llCoupons)
        // The guest sees two cards, and the second one is opened.
        waitUntil { cards.childCount == 2 }
        click(cards.getChildAt(1).findViewById(R.id.clParent))
        val details = openNext<CouponDetailsActivity>()
        waitUntil { details.tvCouponTitle.text.isNotEmpty() }
        confirm(details.pbRedeem)
        // Redeeming as a guest starts the registration popup instead of showing a code, and the
        // redeem card stays GONE.
        nextIs<RegistrationActivityPopup>()
        assertEquals(View.GONE, details.cvRedeem.visibility)
    }

    @Test
    fun specialistsAreListedAndOneIsShown() {
        val list = open(ConsultingListActivity::class.java)
        // Three specialists load in the background; the second card's button opens that
        // specialist's details.
        waitUntil { list.llConsultants.childCount == 3 }
        confirm(list.llConsultants.getChildAt(1).findViewById(R.id.pbKnowMore))
        val details = openNext<ConsultantDetailActivity>()
        // The name line includes a label prefix, so the whole text is compared.
        waitUntil { details.tvName.text.toString() == "Név: Tóth Réka" }
        assertEquals("Pozíció: Laktációs szaktanácsadó", details.tvProfession.text.toString())
    }

    @Test
    fun aQuestionReachesTheSpecialistAndTheFormResets() {
        val email = member()
        val list = open(ConsultingListActivity::class.java)
        // Selecting the second tab opens the question form as a new screen.
        list.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val form = openNext<ConsultingFormActivity>()
        // The specialists arrive in the background; the chooser opens once they are there.
        waitUntil { form.bifvConsultant.findViewById<View>(R.id.inputFieldClickArea).visibility == View.VISIBLE }
        choose(form.bifvConsultant, 0)
        choose(form.bifvSubject, 0)
        type(form.cvacMessage, "Mikor kezdjük a hozzátáplálást?")
        // Specialist, subject and message are enough to enable sending while the phone field is
        // still empty.
        assertTrue(enabled(form.pbSend))

        type(form.bifvPhoneNumber, "12")
        // The phone number is checked when its field loses focus, so clearFocus and idle must run
        // before the error is read.
        form.bifvPhoneNumber.findViewById<View>(R.id.editText).clearFocus()
        idle()
        assertEquals(form.getString(R.string.error_phone_number), error(form.bifvPhoneNumber))
        // An invalid phone number disables sending, and a valid one enables it again.
        assertFalse(enabled(form.pbSend))
        type(form.bifvPhoneNumber, "+36301234567")
        form.bifvPhoneNumber.findViewById<View>(R.id.editText).clearFocus()
        idle()
        assertTrue(enabled(form.pbSend))

        // The chosen subject text is kept before sending, because the form clears it afterwards.
        val subject = form.bifvSubject.getText()
        confirm(form.pbSend)
        // Questions are matched by this member's email, since the server's list can hold questions
        // from other tests.
        waitUntil { backend!!.getSubmittedQuestions().any { it.path("email").asText() == email } }
        val question = backend!!.getSubmittedQuestions().last { it.path("email").asText() == email }
        // The name comes from the profile, and the first specialist in the chooser is stored with
        // id "1".
        assertEquals(listOf("Teszt", "+36301234567", "Mikor kezdjük a hozzátáplálást?", "1", subject),
            listOf("name", "phoneNumber", "question", "specialistId", "subject").map { question.path(it).asText() })
        // After sending, the form resets: subject and message are empty and sending is disabled.
        waitUntil { form.bifvSubject.getText().isEmpty() }
        assertEquals("", form.cvacMessage.text.toString())
        assertFalse(enabled(form.pbSend))
    }

    @Test
    fun aGuestAskingIsSentToRegistration() {
        val form = open(ConsultingFormActivity::class.java)
        // A guest also sees the chooser only once the specialists have loaded.
        waitUntil { form.bifvConsultant.findViewById<View>(R.id.inputFieldClickArea).visibility == View.VISIBLE }
        choose(form.bifvConsultant, 0)
        choose(form.bifvSubject, 0)
        type(form.cvacMessage, "Kérdés")
        confirm(form.pbSend)
        // A guest is sent to registration, and nothing reaches the server's question list.
        nextIs<RegistrationActivityPopup>()
        assertTrue(backend!!.getSubmittedQuestions().none { it.path("question").asText() == "Kérdés" })
    }
}
