/*
 * Drives the diary screens as a user would, through real activities, clicks and typing, then
 * checks the screens and the user state that the backend records. member() signs up a fresh
 * account, loads its profile, sets the role and adds any children, so a second call in one test
 * switches the app to a new member. leave() pauses the current screen before starting the one it
 * requested, as Android does, so the old presenter stops taking events. Background loads are
 * awaited with waitUntil before views are read or clicked, and the backend is checked only after
 * the save has made the screen finish.
 */
package hu.belnenia.miluklub

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.enums.ChildStatus
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.ZoomImageActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.MemoryExpandableRow
import hu.belnenia.miluklub.presentation.base.uicomponents.TrackingImagesSection
import hu.belnenia.miluklub.presentation.registration.RegistrationActivityPopup
import hu.belnenia.miluklub.presentation.tracking.AddChildActivityPopup
import hu.belnenia.miluklub.presentation.tracking.TrackingBirthCalculatorActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingChildHasArrivedActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingDayActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingDayListActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsChildActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsFetusActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsMotherActivity
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.Gender
import hu.belnenia.miluklub.stub.ProfileRole
import hu.belnenia.miluklub.util.IDateHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar
import java.util.Date

/** The diary jobs: symptom diaries, memory book, fetus, birth calculator, arrival and the diary tabs. */
class DiaryJobsTest : AppTest() {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms.
     */
    private val dayMs = 24 * 3600 * 1000L

    /** The Android clock (DateUtils.isToday) reads the same day as the app's own Date(). */
    @Before
    fun setAndroidClockToNow() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /**
     * Fractions are allowed: 179.5 days ahead is 15,508,800,000 ms past now.
     */
    private fun daysFromNow(days: Double) = Date(System.currentTimeMillis() + (days * dayMs).toLong())

    /**
     * The app's own date format, so typed text parses the way it does for a user.
     */
    private fun dateText(days: Int) = IDateHelper.formatDateToString(daysFromNow(days.toDouble()))

    /** A fresh member as the app holds it after sign-in: profile loaded, with the role and children given. */
    private fun member(role: ProfileRole, vararg children: ChildModel): String {
        // Each call uses a new address, so calling it again starts over with an empty member.
        val email = registerVerifiedMember()
        val profiles = koin<IProfileInteractor>()
        // The profile must be loaded first, because the role change copies profiles.profile, which
        // must be non-null.
        profiles.getProfile(false)
        profiles.saveProfile(profiles.profile!!.copy(role = role), false)
        // Children are loaded before any are added, so the interactor's list matches the server.
        profiles.getChildren(false)
        if (children.isNotEmpty()) profiles.addChildren(arrayListOf(*children), showLoader = false)
        return email
    }

    /** Leaves a screen for the one it started, as Android does: the old one pauses first. */
    private inline fun <reified T : Activity> leave(from: Activity): T {
        // The old screen pauses before the new one starts; nextIs then fails if the requested
        // screen is of another type.
        pause(from)
        return nextIs<T>()
    }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /** A PrimaryButton takes clicks on its inner button. */
    private fun press(button: View) = click(button.findViewById(R.id.apcButton))

    /**
     * The backend's stored state for that account, read without going through the app.
     */
    private fun state(email: String) = backend!!.getUserState(email)

    /**
     * The child at that index within the account's state.
     */
    private fun childState(email: String, index: Int = 0) = state(email).path("children").path(index)

    /** Selects the symptom at the given place of the given category on the day screen. */
    private fun pickSymptom(day: TrackingDayActivity, category: Int, symptom: Int) {
        // Categories are the children of llCategories in display order, each a
        // TrackingImagesSection of circle items.
        val section = day.v<LinearLayout>(R.id.llCategories).getChildAt(category) as TrackingImagesSection
        click(section.getCircleItems()[symptom])
    }

    private fun record(day: TrackingDayActivity) {
        val button = day.v<TextView>(R.id.tvHeaderTextRight)
        // The header button stays disabled until the day has loaded; after the click, the screen
        // saves and finishes, and it is then paused so that it takes no more events.
        waitUntil { button.isEnabled }
        click(button)
        waitUntil { day.isFinishing }
        pause(day)
    }

    /** On the list of all entries: a long press on the only entry, and yes to the question. */
    private fun deleteTheOnlyListedEntry(list: TrackingDayListActivity) {
        val rows = list.v<RecyclerView>(R.id.rvTrackingHistoryDays)
        // Waits until the adapter holds exactly one entry.
        waitUntil { rows.adapter!!.itemCount == 1 }
        // A RecyclerView makes its row views only during layout, so it is measured and laid out at
        // 1080 × 1920 before getChildAt(0).
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        rows.getChildAt(0).findViewById<View>(R.id.symptomDiaryHistoryItem).performLongClick()
        idle()
        // The long press asks for confirmation; the positive button deletes the entry.
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        // The empty-list text appears once the deletion is done.
        waitUntil { list.v<View>(R.id.tvNoData).visibility == View.VISIBLE }
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** The user picks a small image in the gallery that the screen opened for result. */
    private fun pickFromGallery(screen: Activity, color: Int) {
        // The second item of the dialog that the screen shows, which must lead to a chooser.
        latestDialog().listView.performItemClick(null, 1, 1L)
        idle()
        val request = shadowOf(app()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, request.action)
        val file = File(app().cacheDir, "picked${System.nanoTime()}.png")
        // An 8 × 8 PNG in a single color, so a later read of the stored file can tell which pick
        // it holds.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the file as the chooser's result to the screen that asked for it.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    private fun memoryRows(screen: Activity) =
        (0 until screen.v<LinearLayout>(R.id.llMemories).childCount).map { screen.v<LinearLayout>(R.id.llMemories).getChildAt(it) as MemoryExpandableRow }

    private fun clickMemory(row: MemoryExpandableRow, index: Int) = click(row.memoryListItems[index].findViewById(R.id.clFrame))

    @Test
    fun motherRecordsOverwritesMovesListsAndDeletesDiaryDays() {
        val email = member(ProfileRole.MOTHER)
        var mother = start(TrackingSymptomsMotherActivity::class.java)
        waitUntil { mother.v<LinearLayout>(R.id.llSymptomsDiary).findViewById<View>(R.id.pbAction) != null }
        // press clicks the PrimaryButton's inner button, which is what takes the click.
        press(mother.v<LinearLayout>(R.id.llSymptomsDiary).findViewById(R.id.pbAction))

        // Today's symptoms with a note.
        var day = leave<TrackingDayActivity>(mother)
        // The day screen has loaded its two categories.
        waitUntil { day.v<LinearLayout>(R.id.llCategories).childCount == 2 }
        pickSymptom(day, 0, 0)
        type(day.v<EditText>(R.id.cvacNotes), "Fáradt vagyok")
        record(day)
        var diaries = state(email).path("symptomDiaries")
        assertEquals(1, diaries.size())
        // One diary entry exists on the server, holding the typed note.
        assertEquals("Fáradt vagyok", diaries[0].path("note").asText())

        // "Other day", choosing today: the existing day opens after the dialog and is overwritten.
        mother = start(TrackingSymptomsMotherActivity::class.java)
        waitUntil { mother.v<LinearLayout>(R.id.llSymptomsDiary).findViewById<View>(R.id.pbAddNewData) != null }
        press(mother.v<LinearLayout>(R.id.llSymptomsDiary).findViewById(R.id.pbAddNewData))
        day = leave<TrackingDayActivity>(mother)
        waitUntil { day.v<LinearLayout>(R.id.llCategories).childCount == 2 }
        // Typing the date of an existing day makes the screen ask, in a dialog, whether to open
        // that day.
        type(day.v(R.id.bifvDate), dateText(0))
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        // The opened day's symptom comes back selected once its categories are reloaded.
        waitUntil { (day.v<LinearLayout>(R.id.llCategories).getChildAt(0) as TrackingImagesSection?)?.hasSelectedItem() == true }
        assertEquals("Fáradt vagyok", day.v<EditText>(R.id.cvacNotes).text.toString())
        pickSymptom(day, 1, 2)
        type(day.v<EditText>(R.id.cvacNotes), "Szédülök is")
        record(day)
        diaries = state(email).path("symptomDiaries")
        assertEquals(1, diaries.size())
        assertEquals("Szédülök is", diaries[0].path("note").asText())
        // Still one entry, now holding the new note and both symptoms: the day was overwritten,
        // not added again.
        assertEquals(2, diaries[0].path("symptoms").size())

        // Today's entry moved to yesterday.
        mother = start(TrackingSymptomsMotherActivity::class.java)
        // Today's row is shown once the diary section has loaded.
        waitUntil { mother.v<LinearLayout>(R.id.llSymptomsDiary).findViewById<LinearLayout>(R.id.llToday)?.childCount == 1 }
        click(mother.v<LinearLayout>(R.id.llSymptomsDiary).findViewById<LinearLayout>(R.id.llToday).getChildAt(0))
        day = leave<TrackingDayActivity>(mother)
        waitUntil { (day.v<LinearLayout>(R.id.llCategories).getChildAt(0) as TrackingImagesSection?)?.hasSelectedItem() == true }
        assertEquals("Szédülök is", day.v<EditText>(R.id.cvacNotes).text.toString())
        type(day.v(R.id.bifvDate), dateText(-1))
        record(day)
        diaries = state(email).path("symptomDiaries")
        assertEquals(1, diaries.size())
        // Moving the date keeps the single entry and stores it under the UTC date that the app
        // converts yesterday's text to.
        assertEquals(IDateHelper.convertStringDateToUTCDate(dateText(-1)).time, diaries[0].path("date").asLong())
        assertEquals("Szédülök is", diaries[0].path("note").asText())

        // All entries, and deleting one with a long press.
        mother = start(TrackingSymptomsMotherActivity::class.java)
        // The earlier-days list now holds the moved entry.
        waitUntil { mother.v<LinearLayout>(R.id.llSymptomsDiary).findViewById<LinearLayout>(R.id.llDays)?.childCount == 1 }
        click(mother.v<LinearLayout>(R.id.llSymptomsDiary).findViewById(R.id.tvAllDiaries))
        // leave takes its type from the helper's parameter, TrackingDayListActivity.
        deleteTheOnlyListedEntry(leave(mother))
        assertEquals(0, state(email).path("symptomDiaries").size())
    }

    @Test
    fun childDiaryRecordsListsAndDeletesEntriesInChildMode() {
        // A child born 200 days ago.
        val email = member(ProfileRole.MOTHER, ChildModel(name = "Bori", gender = Gender.FEMALE, birthDate = daysFromNow(-200.0)))
        val childId = koin<IProfileInteractor>().children[0].id!!
        val intent = Intent(app(), TrackingSymptomsChildActivity::class.java)
            .putExtra("EXTRA_PARAM_TRACKING_TABINDEX", 1).putExtra("EXTRA_PARAM_CHILD_ID", childId)
        var child = start(TrackingSymptomsChildActivity::class.java, intent)
        waitUntil { child.v<LinearLayout>(R.id.llSymptomsDiary).findViewById<View>(R.id.pbAction) != null }
        press(child.v<LinearLayout>(R.id.llSymptomsDiary).findViewById(R.id.pbAction))

        val day = leave<TrackingDayActivity>(child)
        waitUntil { day.v<LinearLayout>(R.id.llCategories).childCount == 2 }
        pickSymptom(day, 1, 0)
        type(day.v<EditText>(R.id.cvacNotes), "Kiütéses")
        record(day)
        // In child mode, the entry is saved under the child, and the mother's diary stays empty.
        assertEquals(0, state(email).path("symptomDiaries").size())
        assertEquals("Kiütéses", childState(email).path("symptomDiaries")[0].path("note").asText())

        child = start(TrackingSymptomsChildActivity::class.java, intent)
        waitUntil { child.v<LinearLayout>(R.id.llSymptomsDiary).findViewById<LinearLayout>(R.id.llToday)?.childCount == 1 }
        click(child.v<LinearLayout>(R.id.llSymptomsDiary).findViewById(R.id.tvAllDiaries))
        deleteTheOnlyListedEntry(leave(child))
        assertEquals(0, childState(email).path("symptomDiaries").size())
    }

    @Test
    fun memoryBookKeepsReplacesAndZoomsPhotosForABabyAndForAPregnancy() {
        // Both permission names are granted, so the photo picker is allowed whichever one the SDK
        // checks.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        member(ProfileRole.MOTHER, ChildModel(name = "Bori", gender = Gender.FEMALE, birthDate = daysFromNow(-200.0)),
            ChildModel(name = "Pocaklakó", birthDate = daysFromNow(100.0)))
        val profiles = koin<IProfileInteractor>()
        val preferences = koin<IPreferences>()
        val baby = profiles.children.first { it.name == "Bori" }
        val fetus = profiles.children.first { it.name == "Pocaklakó" }

        // Baby: "Milestones" and "Holidays"; the first milestone gets a photo from the gallery.
        val child = start(TrackingSymptomsChildActivity::class.java, Intent(app(), TrackingSymptomsChildActivity::class.java)
            .putExtra("EXTRA_PARAM_TRACKING_TABINDEX", 2).putExtra("EXTRA_PARAM_CHILD_ID", baby.id!!))
        waitUntil { memoryRows(child).size == 2 }
        clickMemory(memoryRows(child)[0], 0)
        pickFromGallery(child, Color.RED)
        // The preference key under which the app records the stored photo's file path for this
        // profile, child and item.
        val key = "MEMORY_${profiles.profile!!.id}_${baby.id}_31"
        val first = preferences.getString(key)!!
        // The picked image has been copied to a non-empty file.
        assertTrue(File(first).length() > 0)

        // The stored photo opens full screen and is replaced there.
        clickMemory(memoryRows(child)[0], 0)
        val zoom = leave<ZoomImageActivity>(child)
        assertEquals(key, zoom.intent.getStringExtra("EXTRA_PARAM_MEMORY_KEY"))
        assertEquals(first, zoom.intent.getStringExtra("IMAGE_URI"))
        // The left header icon on the zoom screen offers the picker again.
        click(zoom.v(R.id.llHeaderIconLeft))
        pickFromGallery(zoom, Color.BLUE)
        // The centre pixel of the 8 × 8 image; requiring blue above 200 and red below 50 leaves
        // room for re-encoding, and shows that the key now points at the new photo.
        val replaced = BitmapFactory.decodeFile(preferences.getString(key)!!).getPixel(4, 4)
        assertTrue(Color.blue(replaced) > 200 && Color.red(replaced) < 50)

        // Pregnancy: the embryo categories, with a photo for the positive test.
        val fetusScreen = start(TrackingSymptomsFetusActivity::class.java, Intent(app(), TrackingSymptomsFetusActivity::class.java)
            .putExtra("EXTRA_PARAM_TRACKING_TABINDEX", 1).putExtra("EXTRA_PARAM_CHILD_ID", fetus.id!!))
        waitUntil { memoryRows(fetusScreen).size == 2 }
        clickMemory(memoryRows(fetusScreen)[0], 0)
        pickFromGallery(fetusScreen, Color.GREEN)
        // The same key pattern, for the expected baby's first item.
        assertTrue(File(preferences.getString("MEMORY_${profiles.profile!!.id}_${fetus.id}_11")!!).length() > 0)
    }

    @Test
    fun fetusScreenShowsTheAgeInWeeksAndDaysAndTheSizeOfTheWeek() {
        // 100 days and a half since the start of the pregnancy: 14 weeks and 2 days.
        member(ProfileRole.MOTHER, ChildModel(name = "Pocaklakó", birthDate = daysFromNow(179.5)))
        val fetus = start(TrackingSymptomsFetusActivity::class.java)
        // With a 280-day pregnancy, 179.5 days to go leaves 100.5 days elapsed: 98 days make 14
        // weeks, and the remaining 2.5 show as 2 days.
        assertEquals("14 hetes 2 napos", fetus.v<TextView>(R.id.tvFetusAge).text.toString())
        // The size of the week loads in the background, so the test waits for it to appear.
        waitUntil { fetus.v<TextView>(R.id.tvSizeOfFetus).visibility == View.VISIBLE }
        assertEquals("szilva nagyságú", fetus.v<TextView>(R.id.tvSizeOfFetus).text.toString())
        assertEquals("Ekkora most Pocaklakó", fetus.v<TextView>(R.id.tvSizeOfFetusLabel).text.toString())
    }

    @Test
    fun birthCalculatorSavesTheDueDateOrOffersToAddTheExpectedBaby() {
        val email = member(ProfileRole.MOTHER, ChildModel(name = "Pocaklakó", birthDate = daysFromNow(100.0)))
        val fetus = start(TrackingSymptomsFetusActivity::class.java)
        // The recalculate link opens the birth calculator.
        click(fetus.v(R.id.tvRecalculate))
        var calculator = leave<TrackingBirthCalculatorActivity>(fetus)
        type(calculator.v(R.id.bifvDate), dateText(-50))
        // The due date is the entered day plus 280 days: 50 days ago gives 230 days ahead.
        val due = Calendar.getInstance().apply { time = IDateHelper.convertStringToDate(dateText(-50)); add(Calendar.DATE, 280) }.timeInMillis
        // The date is shown with the month's name as soon as the date is typed.
        assertEquals(IDateHelper.formatDateToStringWithMonthName(Date(due)), calculator.v<TextView>(R.id.tvExpectedBirthDate).text.toString())
        press(calculator.v(R.id.pbRecord))
        waitUntil { calculator.isFinishing }
        // The calculator reports RESULT_OK to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(calculator).resultCode)
        // The due date is saved as the expected baby's birthDate.
        assertEquals(due, childState(email).path("birthDate").asLong())

        // Without an expected baby the add-baby popup opens with the due date filled in.
        pause(calculator)
        // A new member with no children, so the calculator has no expected baby to update.
        member(ProfileRole.MOTHER)
        calculator = start(TrackingBirthCalculatorActivity::class.java)
        type(calculator.v(R.id.bifvDate), dateText(-50))
        press(calculator.v(R.id.pbRecord))
        val popup = leave<AddChildActivityPopup>(calculator)
        // The add-baby popup holds the computed due date in its expected-arrival field.
        assertEquals(due, IDateHelper.convertStringToDate(popup.v<View>(R.id.bifvEstimatedArrival).findViewById<EditText>(R.id.editText).text.toString()).time)
    }

    @Test
    fun arrivalTurnsTheExpectedBabyIntoABornChild() {
        // A baby expected in 10 days.
        val email = member(ProfileRole.MOTHER, ChildModel(name = "Pocaklakó", birthDate = daysFromNow(10.0)))
        val fetus = start(TrackingSymptomsFetusActivity::class.java)
        press(fetus.v(R.id.pbHasArrived))
        val arrived = leave<TrackingChildHasArrivedActivity>(fetus)
        type(arrived.v(R.id.bifvChildName), "Panni")
        type(arrived.v(R.id.bifvBirthDay), dateText(-1))
        // The left segment is the one that the backend records as FEMALE.
        click(arrived.v<View>(R.id.sbGender).findViewById(R.id.buttonLeft))
        press(arrived.v(R.id.pbRecord))
        waitUntil { arrived.isFinishing }
        val child = childState(email)
        assertEquals("Panni", child.path("name").asText())
        assertEquals("FEMALE", child.path("gender").asText())
        assertEquals(IDateHelper.convertStringToDate(dateText(-1)).time, child.path("birthDate").asLong())
        // The app's loaded child list also shows the birth date as past.
        assertTrue(koin<IProfileInteractor>().children[0].birthDate!!.before(Date()))
    }

    @Test
    fun tabsLeadBetweenMotherChildrenAndExpectedBabyOrToThePopups() {
        // A guest is sent into the popup registration.
        val guest = start(TrackingSymptomsMotherActivity::class.java)
        // A guest with no account is sent to the registration popup.
        press(guest.v<LinearLayout>(R.id.llWeightDiary).findViewById(R.id.pbAction))
        leave<RegistrationActivityPopup>(guest)

        member(ProfileRole.MOTHER, ChildModel(name = "Bori", gender = Gender.FEMALE, birthDate = daysFromNow(-200.0)),
            ChildModel(name = "Pocaklakó", birthDate = daysFromNow(100.0)))
        val mother = start(TrackingSymptomsMotherActivity::class.java)
        val tabs = mother.v<TabLayout>(R.id.tabLayout)
        // The tabs show the member's given name, then the expected baby, then the born child, even
        // though the children were added in the other order.
        assertEquals(listOf("Teszt", "Pocaklakó", "Bori"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(1)!!.select(); idle()
        val fetus = leave<TrackingSymptomsFetusActivity>(mother)
        // Switching tabs replaces the screen: the mother screen finishes.
        assertTrue(mother.isFinishing)
        assertEquals("Pocaklakó", fetus.getChild()!!.name)
        fetus.v<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select(); idle()
        val child = leave<TrackingSymptomsChildActivity>(fetus)
        assertEquals("Bori", child.child!!.name)
        child.v<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select(); idle()
        // Back on the mother tab, that screen is paused before the next member is set up.
        pause(leave<TrackingSymptomsMotherActivity>(child))

        // A mother without children: the baby tab has nothing to show, so its buttons ask for the child.
        member(ProfileRole.MOTHER)
        val lonely = start(TrackingSymptomsMotherActivity::class.java)
        // Without children, the baby tab still opens the child screen.
        lonely.v<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select(); idle()
        val noChild = leave<TrackingSymptomsChildActivity>(lonely)
        waitUntil { noChild.v<LinearLayout>(R.id.llGrowthDiary).findViewById<View>(R.id.pbAction) != null }
        press(noChild.v<LinearLayout>(R.id.llGrowthDiary).findViewById(R.id.pbAction))
        val popup = leave<AddChildActivityPopup>(noChild)
        // The popup is asked to add a born child.
        assertEquals(ChildStatus.CHILD, popup.intent.getSerializableExtra("EXTRA_PARAM_CHILD_TYPE"))
    }
}
