/*
 * Drives the mother's weight diary and the child's growth and meal diaries under Robolectric
 * against the BackendServer held in backend, then checks both the screens and the JSON user state
 * the server stored. mother() signs in a verified mother with chosen children and loads them as a
 * login would. Tests move between screens with leave, which waits for the next start and pauses
 * the current screen, and they wait for self-closing forms with closed. Dates are picked in
 * DatePickerDialog and choices in AlertDialog lists, and the clock is set to real time before each
 * test so picked days and the app's today agree.
 */
package hu.belnenia.miluklub

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import de.greenrobot.event.EventBus
import hu.belnenia.miluklub.communication.IBackendService
import hu.belnenia.miluklub.events.EventGetMealListSuccess
import hu.belnenia.miluklub.events.EventGetTrackingWeeklyWeightByWeekSuccess
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.GrowthDiarySection
import hu.belnenia.miluklub.presentation.base.uicomponents.MealTrackingSection
import hu.belnenia.miluklub.presentation.base.uicomponents.WeightTrackingSection
import hu.belnenia.miluklub.presentation.tracking.*
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.Gender
import hu.belnenia.miluklub.stub.ProfileModel
import hu.belnenia.miluklub.stub.ProfileRole
import kotlinx.android.synthetic.main.activity_tracking_child_meal.*
import kotlinx.android.synthetic.main.activity_tracking_symptoms_mother.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date

/** The mother's weight diary, the child's growth diary and meals, through the diary screens. */
class TrackingJobsTest : AppTest() {
    /**
     * One day in milliseconds: 24 × 3,600 × 1,000 = 86,400,000. The L makes later products with
     * day counts Long.
     */
    private val day = 24 * 3600 * 1000L

    /** DateUtils.isToday reads Robolectric's clock, so it is set to the real time. */
    @Before
    fun realClock() {
        // Runs before each test, so the clock matches the Date() values that the pickers below are
        // given.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /** A verified mother with the given children, her profile and children loaded as after sign-in. */
    private fun mother(vararg children: ChildModel): String {
        val email = registerVerifiedMember()
        val service = koin<IBackendService>()
        // Makes the member a mother named Teszt on the server before anything is loaded.
        service.editProfile(ProfileModel(givenName = "Teszt", role = ProfileRole.MOTHER), false)
        // Children are added only when some are given; the spread copies the vararg array into an
        // ArrayList.
        if (children.isNotEmpty()) service.addChildren(arrayListOf(*children), false)
        // Loading runs after the edits, so the interactor holds the mother role and the new
        // children.
        koin<IProfileInteractor>().apply { getProfile(false); getChildren(false) }
        return email
    }

    /**
     * Sets the birth date daysOld days in the past. child(160) is shown by the growth form as 5
     * months old.
     */
    private fun child(daysOld: Int) = ChildModel(name = "Panni", gender = Gender.FEMALE, birthDate = Date(System.currentTimeMillis() - daysOld * day))

    /** The child's diary, reached from the mother's diary by its tab. */
    private fun childDiary(): TrackingSymptomsChildActivity {
        val diary = start(TrackingSymptomsMotherActivity::class.java)
        // The second tab starts the child's diary as a separate screen, and idle lets that start
        // be queued.
        diary.tabLayout.getTabAt(1)!!.select()
        idle()
        // leave pauses the mother's diary and returns the child's diary screen.
        return leave(diary)
    }

    /** The next screen the app asks for; the current one is paused first, as Android does. */
    private inline fun <reified T : Activity> leave(from: Activity): T {
        // peekNextStartedActivity leaves the intent queued, so nextIs can still take it after the
        // pause.
        waitUntil { shadowOf(app()).peekNextStartedActivity() != null }
        pause(from)
        return nextIs()
    }

    /** Waits until a screen has closed itself, then pauses it as Android does. */
    private fun closed(screen: Activity) {
        // Forms close themselves after a save, and the test waits for that before going on.
        waitUntil { screen.isFinishing }
        pause(screen)
    }

    private fun state(email: String) = backend!!.getUserState(email)

    private fun field(screen: Activity, id: Int) = screen.findViewById<BaseInputFieldView>(id)

    /**
     * Returns null while tvError is hidden, so a missing error can be told apart from an empty
     * one.
     */
    private fun error(field: View): String? =
        field.findViewById<TextView>(R.id.tvError).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun saveButton(screen: Activity) = screen.findViewById<TextView>(R.id.tvHeaderTextRight)

    private fun save(screen: Activity) {
        // A click on a disabled save would do nothing, so this assertion fails first with the
        // message "save enabled".
        assertTrue("save enabled", saveButton(screen).isEnabled)
        click(saveButton(screen))
    }

    /** A PrimaryButton takes clicks on its inner button. */
    private fun press(button: View) = click(button.findViewById(R.id.apcButton))

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun pickDate(date: Date) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        val c = Calendar.getInstance().apply { time = date }
        // Calendar.MONTH is zero-based, the same as updateDate expects, so the month passes
        // through unchanged.
        dialog.updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun pickItem(index: Int) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Passes a real row view built by the adapter, not null, and uses the index as the row id.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        idle()
    }

    /** The row views of a list, once background loading has filled it with [count] rows. */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        // The count is awaited first, so the layout below sees every row.
        waitUntil { list.adapter!!.itemCount == count }
        // An exact 1080×4000 pixel measure and layout make the RecyclerView create view holders. A
        // row that does not fit in 4000 px gets no holder, and the !! below then fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Draws a chart through its renderers, as the screen would. */
    private fun draw(chart: BarLineChartBase<*>) {
        // Measures and lays out the chart at exactly 1080×800, then draws it into a bitmap of the
        // same size. This runs the chart's renderers on the loaded data, and any exception they
        // throw fails the test.
        chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        chart.layout(0, 0, 1080, 800)
        chart.draw(Canvas(Bitmap.createBitmap(1080, 800, Bitmap.Config.ARGB_8888)))
    }

    private inline fun <reified T : View> ViewGroup.find(): T =
        (0 until childCount).map { getChildAt(it) }.first { it is T } as T

    @Test
    fun pregnancyWeightIsEnteredMovedChartedAndDeleted() {
        // The child's birth date is 100 days ahead, and the week numbers below are counted from
        // it.
        val email = mother(ChildModel(name = "Baba", birthDate = Date(System.currentTimeMillis() + 100 * day)))
        var diary = start(TrackingSymptomsMotherActivity::class.java)
        press(diary.llWeightDiary.findViewById(R.id.pbAction))

        // Body data: both fields required and above 0, a twin answer required.
        val body = leave<TrackingMotherAddBodyModelActivity>(diary)
        // "." is not a number and is treated as empty, so the must-be-filled error appears.
        type(field(body, R.id.bifvWeight), ".")
        assertEquals(app().getString(R.string.error_field_must_be_filled), error(field(body, R.id.bifvWeight)))
        type(field(body, R.id.bifvWeight), "0")
        assertEquals(app().getString(R.string.error_value_must_be_greater_than_0), error(field(body, R.id.bifvWeight)))
        // A decimal comma is accepted: "62,5" is stored on the server as 62.5.
        type(field(body, R.id.bifvWeight), "62,5")
        type(field(body, R.id.bifvHeight), "168")
        // Weight and height alone keep save disabled until the twin question is answered.
        assertFalse(saveButton(body).isEnabled)
        click(body.findViewById(R.id.radio_no))
        save(body)
        diary = leave(body)
        waitUntil { state(email)["basicBody"]?.get("weight")?.asDouble() == 62.5 }
        val section = diary.llWeightDiary.find<WeightTrackingSection>()
        // The height text starts with a space before "168 cm".
        assertEquals(" 168 cm", text(section, R.id.tvHeight))

        // A week's weight: the week comes from the picked day, counted back from the due date.
        press(section.findViewById(R.id.pbAddNewData))
        var week = leave<TrackingMotherWeeklyWeightDetailsActivity>(diary)
        click(field(week, R.id.bifvWeek).findViewById(R.id.editText))
        // With the due date 100 days ahead, today falls in week 26.
        pickDate(Date())
        assertEquals("26. hét", field(week, R.id.bifvWeek).getText())
        // "0" disables save on the weekly form as well.
        type(field(week, R.id.bifvWeight), "0")
        assertFalse(saveButton(week).isEnabled)
        type(field(week, R.id.bifvWeight), "70.5")
        save(week)
        closed(week)
        val stored = state(email)["weeklyWeights"][0]
        assertEquals(26, stored["week"].asInt())
        assertEquals(70.5, stored["bodyWeight"].asDouble(), 0.0)

        // The list; a week opened from it and moved to another week.
        diary = start(TrackingSymptomsMotherActivity::class.java)
        // Waits for chart data, so the weight list is loaded before its link is tapped.
        waitUntil { diary.ccWeightCalculator.data != null }
        click(diary.llWeightDiary.find<WeightTrackingSection>().findViewById(R.id.tvShowAllData))
        var list = leave<TrackingMotherWeeklyWeightListActivity>(diary)
        var row = rows(list.findViewById(R.id.rvTrackingWeeklyWeightList), 1)[0]
        assertEquals("26. hét", text(row, R.id.tvWeek))
        assertEquals("70.5 kg", text(row, R.id.tvWeight))
        click(row)
        week = leave(list)
        assertEquals("26. hét", field(week, R.id.bifvWeek).getText())
        click(field(week, R.id.bifvWeek).findViewById(R.id.editText))
        // 35 days is five weeks, so week 26 becomes week 31.
        pickDate(Date(System.currentTimeMillis() + 35 * day))
        assertEquals("31. hét", field(week, R.id.bifvWeek).getText())
        save(week)
        closed(week)
        // The entry moved: exactly one week, 31, is stored, with no copy left under 26.
        assertEquals(listOf(31), state(email)["weeklyWeights"].map { it["week"].asInt() })

        // The chart: the optimal band for weeks 8-40 and the user's weight.
        diary = start(TrackingSymptomsMotherActivity::class.java)
        waitUntil { diary.ccWeightCalculator.data != null }
        val chart = diary.ccWeightCalculator
        // The first line data set holds the user's single point, week 31 at 70.5 kg.
        assertEquals(listOf(31f to 70.5f), (chart.lineData.dataSets[0] as LineDataSet).values.map { it.x to it.y })
        // The band has 33 points because weeks 8 to 40 inclusive are 40 − 8 + 1 = 33 weeks.
        assertEquals(33, chart.scatterData.dataSets[0].entryCount)
        val results = diary.llWeightDiary.find<WeightTrackingSection>().findViewById<TextView>(R.id.tvResults)
        // The results text writes the weight with a decimal comma, 70,5.
        assertTrue(results.text.toString(), results.text.contains("31. héten mért 70,5 kg"))
        draw(chart)

        // Deleting a week from the list.
        click(diary.llWeightDiary.find<WeightTrackingSection>().findViewById(R.id.tvShowAllData))
        list = leave(diary)
        row = rows(list.findViewById(R.id.rvTrackingWeeklyWeightList), 1)[0]
        assertEquals("31. hét", text(row, R.id.tvWeek))
        // A long tap followed by confirm deletes the week, and the empty list then shows tvNoData.
        row.performLongClick()
        confirm()
        waitUntil { list.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        assertEquals(0, state(email)["weeklyWeights"].size())

        // A weight with a decimal comma.
        diary = start(TrackingSymptomsMotherActivity::class.java)
        press(diary.llWeightDiary.find<WeightTrackingSection>().findViewById(R.id.pbAddNewData))
        week = leave(diary)
        click(field(week, R.id.bifvWeek).findViewById(R.id.editText))
        pickDate(Date())
        // The entry goes into week 26 again, with its weight typed with a decimal comma.
        type(field(week, R.id.bifvWeight), "71,5")
        save(week)
        closed(week)

        // A free week, then one taken by that entry: cancelling the overwrite keeps the free week.
        diary = start(TrackingSymptomsMotherActivity::class.java)
        press(diary.llWeightDiary.find<WeightTrackingSection>().findViewById(R.id.pbAddNewData))
        week = leave(diary)
        // Counts weekly-weight lookups answered on the EventBus; the counter is registered before
        // the first pick.
        val lookups = EventCounter(EventGetTrackingWeeklyWeightByWeekSuccess::class.java).also { EventBus.getDefault().register(it) }
        click(field(week, R.id.bifvWeek).findViewById(R.id.editText))
        // Seven days ahead is week 27, which is still free, so one lookup is answered and no
        // dialog appears.
        pickDate(Date(System.currentTimeMillis() + 7 * day))
        // Waiting for that lookup keeps its answer from arriving after the second pick.
        waitUntil { lookups.count.get() == 1 }
        click(field(week, R.id.bifvWeek).findViewById(R.id.editText))
        pickDate(Date())
        // Week 26 already holds the 71,5 kg entry, so the app asks whether to overwrite it, and
        // the negative button declines.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Declining keeps the earlier choice, week 27.
        assertEquals("27. hét", field(week, R.id.bifvWeek).getText())
        type(field(week, R.id.bifvWeight), "72")
        save(week)
        closed(week)
        assertEquals(mapOf(26 to 71.5, 27 to 72.0), state(email)["weeklyWeights"].associate { it["week"].asInt() to it["bodyWeight"].asDouble() })

        // A new weight for a listed week keeps the week's start.
        val weekStart = state(email)["weeklyWeights"].first { it["week"].asInt() == 26 }["beginDate"]
        diary = start(TrackingSymptomsMotherActivity::class.java)
        waitUntil { diary.ccWeightCalculator.data != null }
        click(diary.llWeightDiary.find<WeightTrackingSection>().findViewById(R.id.tvShowAllData))
        list = leave(diary)
        // With two rows listed, position 1 holds week 26, as the next assertion checks.
        click(rows(list.findViewById(R.id.rvTrackingWeeklyWeightList), 2)[1])
        week = leave(list)
        assertEquals("26. hét", field(week, R.id.bifvWeek).getText())
        type(field(week, R.id.bifvWeight), "70")
        save(week)
        closed(week)
        val stored26 = state(email)["weeklyWeights"].first { it["week"].asInt() == 26 }
        assertEquals(70.0, stored26["bodyWeight"].asDouble(), 0.0)
        // Saving a new weight keeps the week's stored beginDate; the two values are compared as
        // JSON nodes.
        assertEquals(weekStart, stored26["beginDate"])
    }

    @Test
    fun aFailedDiaryPageIsAskedForAgain() {
        // A guest's diary pages are refused; each failed page stays the one to ask for.
        val tracking = koin<ITrackingInteractor>()
        tracking.currentSymptomDiaryPage = 2
        tracking.getTrackingSymptomDiariesWithPaging(null, false)
        tracking.currentWeeklyWeightPage = 2
        tracking.getTrackingWeeklyWeightsWithPaging(false)
        tracking.currentGrowthDiaryPage = 2
        tracking.getGrowthDiariesWithPaging(1, null, false)
        tracking.currentMealSummaryPage = 2
        tracking.getMealSummariesWithPaging(1, false)
        // After the four refused calls every counter is still 2, so the next call asks for the
        // same page again.
        assertEquals(listOf(2, 2, 2, 2), with(tracking) { listOf(currentSymptomDiaryPage, currentWeeklyWeightPage, currentGrowthDiaryPage, currentMealSummaryPage) })
    }

    @Test
    fun growthIsRecordedChartedListedAndDeleted() {
        val email = mother(child(160))
        var diary = childDiary()
        // The growth section is added in the background, so the test waits until the first child
        // of llGrowthDiary is a GrowthDiarySection.
        waitUntil { diary.findViewById<View>(R.id.llGrowthDiary).let { it is ViewGroup && it.childCount > 0 && it.getChildAt(0) is GrowthDiarySection } }
        press(diary.findViewById<ViewGroup>(R.id.llGrowthDiary).getChildAt(0).findViewById(R.id.pbAddNewData))

        // The month of age is filled in; each value must be above 0 and within its limit.
        val growth = leave<TrackingChildGrowthActivity>(diary)
        // A child born 160 days ago is filled in as month 5.
        assertEquals("5 hónapos", field(growth, R.id.bifvMonths).getText())
        type(field(growth, R.id.bifvWeight), "25")
        // Entering 25 as the weight shows the greater-than error formatted with 20.0 and keeps
        // save disabled.
        assertEquals(String.format(app().getString(R.string.error_value_must_be_greater_than_x), 20.0), error(field(growth, R.id.bifvWeight)))
        assertFalse(saveButton(growth).isEnabled)
        type(field(growth, R.id.bifvWeight), "6,5")
        type(field(growth, R.id.bifvHeight), "64")
        type(field(growth, R.id.bifvHeadCircum), "41")
        save(growth)
        closed(growth)
        val stored = state(email)["children"][0]["growthDiaries"][0]
        // The month of age and the head circumference are checked in the server's copy of the
        // entry.
        assertEquals(5, stored["month"].asInt())
        assertEquals(41.0, stored["headcircum"].asDouble(), 0.0)

        // The percentile chart for weight, height and head circumference.
        diary = childDiary()
        // shown uses as?, so it returns null while the section is not yet in place. childLine
        // likewise returns null, instead of throwing, until the chart has its data sets.
        val shown = { diary.findViewById<ViewGroup>(R.id.llGrowthDiary).getChildAt(0) as? GrowthDiarySection }
        val section = { shown()!! }
        // The test reads the sixth data set of the chart as the child's own points, as (month,
        // value) pairs.
        val childLine = { (shown()?.findViewById<LineChart>(R.id.lcGrowthCalculator)?.data?.dataSets?.get(5) as LineDataSet?)?.values?.map { it.x to it.y } }
        waitUntil { childLine() == listOf(5f to 6.5f) }
        draw(section().findViewById(R.id.lcGrowthCalculator))
        // clMiddle switches the chart to height, which is 64 at month 5, and clRight switches it
        // to head circumference, 41.
        click(section().findViewById(R.id.clMiddle))
        waitUntil { childLine() == listOf(5f to 64f) }
        click(section().findViewById(R.id.clRight))
        waitUntil { childLine() == listOf(5f to 41f) }
        draw(section().findViewById(R.id.lcGrowthCalculator))

        // The list, and deleting an entry from it.
        click(section().findViewById(R.id.tvShowAllData))
        val list = leave<TrackingChildGrowthListActivity>(diary)
        val row = rows(list.findViewById(R.id.rvTrackingGrowthDiaryList), 1)[0]
        assertEquals("5 hónapos", text(row, R.id.tvMonth))
        // A long tap followed by confirm deletes the entry, which empties both the list and the
        // server's growthDiaries.
        row.performLongClick()
        confirm()
        waitUntil { list.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        assertEquals(0, state(email)["children"][0]["growthDiaries"].size())
    }

    @Test
    fun mealsAreAddedEditedMovedBrowsedAndDeleted() {
        val email = mother(child(240))
        var diary = childDiary()
        waitUntil { diary.findViewById<ViewGroup>(R.id.llMeals).childCount > 0 }
        press(diary.findViewById<ViewGroup>(R.id.llMeals).findViewById(R.id.pbAction))

        // A new meal: sequence, breast milk in ml, formula, a food and a note.
        var meal = leave<TrackingChildMealActivity>(diary)
        // Pressing the food types action loads the foods, and the wait below makes sure a food row
        // exists before one is tapped.
        press(meal.llFoodTypes.findViewById(R.id.pbAction))
        waitUntil { meal.llFoodTypes.childCount > 0 }
        // Counts meal list answers, so the lookup started by picking the sequence has finished
        // before the form is filled in.
        val lookups = EventCounter(EventGetMealListSuccess::class.java).also { EventBus.getDefault().register(it) }
        click(meal.bifvChooser.findViewById(R.id.inputFieldClickArea))
        // The first chooser entry is stored as sequence 1.
        pickItem(0)
        waitUntil { lookups.count.get() == 1 }
        // Opens the milk part; after the right-hand option of the three-way button, the stored
        // feed reads MILK/ML/120.0.
        click(meal.clMilkChevron)
        click(meal.triButton.findViewById(R.id.clRight))
        type(meal.bifvMilkAmount, "120")
        type(meal.bifvFormulaAmount, "30")
        // The first food chip of the first food type; exactly one food is stored.
        val food = meal.llFoodTypes.getChildAt(0).findViewById<ViewGroup>(R.id.fblFood).getChildAt(0)
        click(food)
        type(meal.cvacNotes, "Jól evett")
        save(meal)
        closed(meal)
        val stored = state(email)["children"][0]["meals"][0]
        assertEquals(1, stored["sequence"].asInt())
        assertEquals("Jól evett", stored["note"].asText())
        assertEquals(setOf("MILK/ML/120.0", "FORMULA/ML/30.0"),
            stored["mealFeeds"].map { "${it["feedType"].asText()}/${it["unit"].asText()}/${it["quantity"].asDouble()}" }.toSet())
        assertEquals(1, stored["mealFoods"].size())

        // The last meal and today's summary on the child's diary; today's meals from the summary.
        diary = childDiary()
        waitUntil { diary.findViewById<ViewGroup>(R.id.llMeals).let { it.childCount > 0 && it.getChildAt(0) is MealTrackingSection } }
        val section = diary.findViewById<ViewGroup>(R.id.llMeals).getChildAt(0) as MealTrackingSection
        // mealTodayTotalListItem is set only once today's summary has loaded.
        waitUntil { section.findViewById<View>(R.id.llTodayTotal).visibility == View.VISIBLE && section.mealTodayTotalListItem != null }
        assertEquals("Jól evett", text(section.lastMealListItem!!, R.id.tvComment))
        click(section.findViewById(R.id.llTodayTotal))
        var daily = leave<TrackingChildDailyMealsListActivity>(diary)
        val row = rows(daily.findViewById(R.id.rvDailyMeals), 1)[0]
        assertEquals("1. étkezés", text(row, R.id.tvTitle))

        // Edit it: another amount, moved to yesterday as the 2nd meal.
        click(row.findViewById(R.id.mli))
        meal = leave(daily)
        // The edit form is ready once the chooser shows the loaded meal's title.
        waitUntil { meal.bifvChooser.getText() == "1. étkezés" }
        type(meal.bifvMilkAmount, "150")
        click(meal.bifvDate.findViewById(R.id.inputFieldClickArea))
        // Choosing yesterday and then the second chooser entry moves the meal to the other day and
        // makes it sequence 2.
        pickDate(Date(System.currentTimeMillis() - day))
        click(meal.bifvChooser.findViewById(R.id.inputFieldClickArea))
        pickItem(1)
        save(meal)
        closed(meal)
        val meals = state(email)["children"][0]["meals"]
        // Only one meal is stored, so the meal was edited in place, not copied.
        assertEquals(1, meals.size())
        assertEquals(2, meals[0]["sequence"].asInt())
        assertTrue(meals[0]["mealFeeds"].any { it["quantity"].asDouble() == 150.0 })

        // A new 2nd meal: yesterday's slot is taken, the overwrite is cancelled, and it is saved for today.
        diary = childDiary()
        waitUntil { diary.findViewById<ViewGroup>(R.id.llMeals).let { it.childCount > 0 && it.getChildAt(0) is MealTrackingSection } }
        press(diary.findViewById<ViewGroup>(R.id.llMeals).getChildAt(0).findViewById(R.id.pbAddNewData))
        meal = leave(diary)
        click(meal.bifvChooser.findViewById(R.id.inputFieldClickArea))
        pickItem(1)
        type(meal.bifvMilkAmount, "90")
        click(meal.bifvDate.findViewById(R.id.inputFieldClickArea))
        // Yesterday already holds a meal 2, so picking that date asks whether to overwrite it. The
        // negative button declines, and the meal stays on today.
        pickDate(Date(System.currentTimeMillis() - day))
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // The sequence is chosen again after the declined overwrite, before saving.
        click(meal.bifvChooser.findViewById(R.id.inputFieldClickArea))
        pickItem(1)
        save(meal)
        closed(meal)
        val twoDays = state(email)["children"][0]["meals"]
        assertEquals(setOf(150.0, 90.0), twoDays.map { it["mealFeeds"][0]["quantity"].asDouble() }.toSet())
        // The two meals have different dates because the new one stayed on today.
        assertNotEquals(twoDays[0]["date"].asLong(), twoDays[1]["date"].asLong())

        // The daily summaries (newest day first), yesterday's meals, and deleting one.
        diary = childDiary()
        waitUntil { diary.findViewById<ViewGroup>(R.id.llMeals).let { it.childCount > 0 && it.getChildAt(0) is MealTrackingSection } }
        click(diary.findViewById<ViewGroup>(R.id.llMeals).getChildAt(0).findViewById(R.id.tvPreviousMeals))
        val summaries = leave<TrackingChildMealSummariesListActivity>(diary)
        // The two summaries are listed newest day first, so position 1 is yesterday.
        click(rows(summaries.findViewById(R.id.rvMealSummaries), 2)[1].findViewById(R.id.mli))
        daily = leave(summaries)
        val moved = rows(daily.findViewById(R.id.rvDailyMeals), 1)[0]
        assertEquals("2. étkezés", text(moved, R.id.tvTitle))
        moved.findViewById<View>(R.id.mli).performLongClick()
        confirm()
        waitUntil { daily.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        // One meal is left on the server after the delete.
        assertEquals(1, state(email)["children"][0]["meals"].size())
    }
}
