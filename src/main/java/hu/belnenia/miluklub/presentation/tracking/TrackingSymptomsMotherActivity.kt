/*
 * Runs the mother's tracking screen, which has a symptom diary block, a weight diary block with a
 * pregnancy weight chart, and a tab row that leads to fetus and child tracking screens. The
 * handle, select and header methods are this screen's side of ITrackingSymptomsMotherActivity. The
 * weight data moves through them in a fixed order: handleBasicBodyResults asks the presenter for
 * weekly weights, handleWeeklyWeightsResult stores them and asks for calculator data, and
 * handleWeightCalculatorResult hands that data to initChartData. initChartData plots the stored
 * weights against the optimal ranges, so the weights must be stored before the calculator result
 * is handled. Tabs are built from the profile and the children, and tabList is kept in step with
 * the TabLayout, so a tab position maps to a person type and an optional child model.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.graphics.Typeface
import android.os.Build
import android.text.format.DateUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.renderer.LineScatterCandleRadarRenderer
import com.github.mikephil.charting.utils.EntryXComparator
import com.google.android.material.tabs.TabLayout

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ActualHeaderType
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.PersonType
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsActivity
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.renderer.RectangleShapeRenderer
import hu.belnenia.miluklub.presentation.base.renderer.ScatterChartRendererWithOffset
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.ISymptomDiaryListItem
import hu.belnenia.miluklub.presentation.base.uicomponents.MainNavigationBar
import hu.belnenia.miluklub.presentation.base.uicomponents.SymptomDiarySegment
import hu.belnenia.miluklub.presentation.base.uicomponents.TrackingSection
import hu.belnenia.miluklub.presentation.base.uicomponents.WeightTrackingSection
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivity
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.BasicBodyModel
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ProfileRole
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.stub.SymptomDiaryType
import hu.belnenia.miluklub.stub.WeeklyWeightModel
import hu.belnenia.miluklub.stub.WeightCalculatorResultModel
import hu.belnenia.miluklub.util.IFormatter

import java.util.Collections
import java.util.Date

import kotlin.math.max

import kotlinx.android.synthetic.main.activity_tracking_symptoms_mother.*

import org.koin.android.ext.android.inject

/**
 * Views are reached through synthetic accessors on the inflated layout, so every view access
 * depends on initContent having set the content view first.
 */
class TrackingSymptomsMotherActivity : BaseActivity(), ITrackingSymptomsMotherActivity {
    /**
     * Built once by setupWeightCalculatorRenderer and reused on every chart redraw, so later
     * results don't allocate a new combined renderer.
     */
    private var weightCalculatorRenderer: CombinedChartRenderer? = null
    /**
     * Created on the first fetus body result that has both height and weight, then reused. It is
     * detached along with the container's other children and added back on each such result, and
     * it keeps its listeners.
     */
    private var weightTrackingSection: WeightTrackingSection? = null
    private val trackingPresenter: ITrackingSymptomsMotherPresenter by inject()
    private val formatter: IFormatter by inject()
    /**
     * Holds one entry per tab, in the same order as the TabLayout's tabs. Tab position i is looked
     * up here to get the person type and, when known, the child model.
     */
    private var tabList: ArrayList<Pair<PersonType, ChildModel?>> = ArrayList()
    /**
     * Children as returned by the presenter. setupTabLayout sorts this list in place using
     * ChildModel's own ordering.
     */
    private var children: ArrayList<ChildModel> = ArrayList()
    /**
     * The last body model received. The data-modify listener reads it at click time, so it passes
     * the latest height, weight and twins flag, not the values present when the listener was set.
     */
    private var bbm: BasicBodyModel? = BasicBodyModel()
    /**
     * Weekly weights from the latest result. initChartData plots these, so this list must be
     * filled before the calculator result arrives.
     */
    private var weeklyWeights: ArrayList<WeeklyWeightModel> = ArrayList()

    override fun getPresenter(): ICvPresenter {
       return trackingPresenter
    }

    /**
     * The layout is set first because the navigation bar lookup, the header setup and handleExtras
     * all reach its views. The presenter is cast to BasePresenter for the navigation bar, and that
     * cast throws ClassCastException for any other kind.
     */
    override fun initContent() {
        setContentView(R.layout.activity_tracking_symptoms_mother)
        findViewById<MainNavigationBar>(R.id.bottomNavigation).initWithContext(this, trackingPresenter as BasePresenter)
        setupHeader()
        handleExtras()
    }

    /**
     * Copies body values from the launch extras into bbm, then runs them through
     * handleBasicBodyResults. A missing key yields Bundle's default of false or 0.0, so whenever
     * extras exist, height and weight end up as non-null numbers.
     */
    override fun handleExtras() {
        if (intent != null) {
            intent.extras?.let { bbm?.twins = it.getBoolean("EXTRA_PARAM_BASIC_BODY_TWINS") }
            intent.extras?.let { bbm?.height = it.getDouble("EXTRA_PARAM_BASIC_BODY_HEIGHT") }
            intent.extras?.let { bbm?.weight = it.getDouble("EXTRA_PARAM_BASIC_BODY_WEIGHT") }
            // Runs even when the intent has no extras; in that case it uses the model created at
            // field initialisation.
            bbm?.let { handleBasicBodyResults(it) }
        }
    }

    /**
     * Rebuilds the symptom diary block from scratch. An empty list gets the placeholder section;
     * otherwise one SymptomDiarySegment is added with the data and four navigation listeners.
     */
    override fun handleSymptomDiaryResults(symptomDiaries: ArrayList<SymptomDiaryModel>) {
        llSymptomsDiary.removeAllViews()
        if(symptomDiaries.isEmpty()) {
            addEmptySymptomDiarySection()
        } else {
            val segment = SymptomDiarySegment(this)
            val string = getString(R.string.symptom_diary_felt_today_current)
            segment.setTodayButtonText(string)
            segment.setData(symptomDiaries)

            // Opening a history entry passes three extras: the diary mode as the enum ordinal, the
            // entry id, and whether its date falls on today in the device's time zone. The
            // receiving screen must decode the same ordinal, so reordering SymptomDiaryType
            // changes what it receives. Both id and date must be non-null here.
            segment.setISymptomDiaryListItem(object : ISymptomDiaryListItem {
                override fun historyItemClicked(id: Long?, date: Date?) {
                    navigate(TrackingDayActivity::class.java,
                        "EXTRA_PARAM_SYMPTOM_DIARY_MODE" to SymptomDiaryType.PARENT.ordinal,
                        "EXTRA_PARAM_SYMPTOM_DIARY_ID" to id!!,
                        "EXTRA_PARAM_SYMPTOM_IS_TODAY" to DateUtils.isToday(date!!.time)
                    )
                }
            })

            // A new entry is flagged as not for today, while the today button below passes true.
            // The other extra is the same in both.
            segment.setOnAddNewButtonClickListener({ _ ->
                navigate(TrackingDayActivity::class.java,
                    "EXTRA_PARAM_SYMPTOM_DIARY_MODE" to SymptomDiaryType.PARENT.ordinal,
                    "EXTRA_PARAM_SYMPTOM_IS_TODAY" to false
                )
            })

            segment.setOnAddTodayButtonClickListener({ _ ->
                navigate(TrackingDayActivity::class.java,
                    "EXTRA_PARAM_SYMPTOM_DIARY_MODE" to SymptomDiaryType.PARENT.ordinal,
                    "EXTRA_PARAM_SYMPTOM_IS_TODAY" to true
                )
            })

            // Opens the list of all diaries with no extras.
            segment.setAllDiariesClickListener({ _ ->
                navigate(TrackingDayListActivity::class.java)
            })

            llSymptomsDiary.addView(segment)
        }
    }

    /**
     * Rebuilds the weight block in one of four ways. With a fetus and both height and weight
     * present, it shows the reusable tracking section and fetches weekly weights. With a fetus but
     * a missing value, it shows the placeholder. Without a fetus, it leaves the block empty when
     * both values exist and shows the placeholder otherwise.
     */
    override fun handleBasicBodyResults(bodyModel: BasicBodyModel?) {
        llWeightDiary.removeAllViews()
        bbm = bodyModel
        if (trackingPresenter.hasFetus()){
            if(bbm?.weight != null && bbm?.height != null) {

                if (weightTrackingSection == null) {
                    weightTrackingSection = WeightTrackingSection(this)
                }

                // Paging state is reset before the unpaged weekly weight fetch is requested.
                trackingPresenter.resetWeeklyWeightsPage()
                trackingPresenter.getWeeklyWeightDataWithoutPaging()
                weightTrackingSection?.setData(bodyModel)
                // The listener reads bbm when clicked, and the forced unwraps need height, weight
                // and twins all to be non-null at that moment.
                weightTrackingSection?.setOnDataModifyClickListener({ _ ->
                    navigate(TrackingMotherAddBodyModelActivity::class.java,
                        "EXTRA_PARAM_BASIC_BODY_HEIGHT" to bbm?.height!!,
                        "EXTRA_PARAM_BASIC_BODY_WEIGHT" to bbm?.weight!!,
                        "EXTRA_PARAM_BASIC_BODY_TWINS" to bbm?.twins!!)
                })
                // Opens the article screen, passing a fixed article path as a string extra.
                weightTrackingSection?.setOnMoreAboutCalculatorClickListener({ _ ->
                    navigate(ArticleDetailsActivity::class.java,
                        "EXTRA_PARAM_ARTICLE_URL" to "terhesseg-hizas-sulygyarapodas-tr2")
                })
                weightTrackingSection?.setOnAddNewDataClickListener({ _ ->
                    navigate(TrackingMotherWeeklyWeightDetailsActivity::class.java)
                })
                weightTrackingSection?.setOnShowAllDataClickListener({ _ ->
                    navigate(TrackingMotherWeeklyWeightListActivity::class.java)
                })
                weightTrackingSection?.visibility = View.VISIBLE
                // The section was detached by removeAllViews at the top, so adding it again
                // doesn't break the Android rule that a view has only one parent.
                llWeightDiary.addView(weightTrackingSection!!)
            } else {
                // The section may not exist yet, hence the safe call. The placeholder takes its
                // place in the container.
                weightTrackingSection?.visibility = View.GONE
                addEmptyWeightTrackingSection()
            }
        } else {
            if(bbm?.weight != null && bbm?.height != null) {
                llWeightDiary.removeAllViews()
            } else {
                weightTrackingSection?.visibility = View.GONE
                addEmptyWeightTrackingSection()
            }
        }
    }

    /**
     * Hides the show-all link when the total count is zero, keeps the list for initChartData, then
     * requests the weight calculator data with fixed arguments.
     */
    override fun handleWeeklyWeightsResult(weeklyWeights: ArrayList<WeeklyWeightModel>, contentCount: Int) {
        weightTrackingSection?.setShowAllDataTextVisibility(if (contentCount > 0) View.VISIBLE else View.GONE)
        this.weeklyWeights = weeklyWeights

        trackingPresenter.getWeightCalculatorByDomain(8, 40, false)
    }

    override fun handleWeightCalculatorResult(weightCalculatorResultModel: WeightCalculatorResultModel?) {
        initChartData(weightCalculatorResultModel)
    }

    /**
     * Delays the scroll by 100 ms and reads llWeightDiary.bottom inside the runnable. This gives
     * pending layout passes a chance to run before the scroll target is taken.
     */
    override fun scrollDown() {
        svMainContentMother.postDelayed({
            svMainContentMother.smoothScrollTo(0, llWeightDiary.bottom)
        }, 100)
    }

    /**
     * Turns a calculator result into the combined chart: a line of the mother's weekly body
     * weights drawn under scatter rectangles for each calculated week's optimal minimum and
     * maximum weight. A null result clears the chart. A result when no weekly weights are stored
     * returns early and leaves the chart as it was.
     */
    private fun initChartData(weightCalculatorResultModel: WeightCalculatorResultModel?) {
        val chartDataSetColor = ContextCompat.getColor(this, R.color.weight_calculator_line_color)
        val optimalWeightLabelColor = ContextCompat.getColor(this, R.color.weight_calculator_label_color)

        // Shown and styled before either branch runs, so the cleared state and the filled state
        // use the same no-data text, colour and font.
        ccWeightCalculator.visibility = View.VISIBLE
        ccWeightCalculator.setNoDataText(getString(R.string.no_data_to_show_graph))
        ccWeightCalculator.setNoDataTextColor(ContextCompat.getColor(this, R.color.base_text))
        ccWeightCalculator.setNoDataTextTypeface(Typeface.createFromAsset(assets, "fonts/nunito_bold.ttf"))
        ccWeightCalculator.legend.setWordWrapEnabled(true)

        if (weightCalculatorResultModel == null) {
            weightTrackingSection?.setResultData(null)
            // An UnsupportedOperationException from removing the data is swallowed, so the later
            // clear and redraw steps still run.
            try {
                ccWeightCalculator.data = null
            } catch (_: UnsupportedOperationException) { }
            ccWeightCalculator.data?.clearValues()
            ccWeightCalculator.notifyDataSetChanged()
            ccWeightCalculator.clear()
            ccWeightCalculator.invalidate()
        }

        if (weightCalculatorResultModel != null) {
            val minWeightValues = ArrayList<Entry>()
            val maxWeightValues = ArrayList<Entry>()
            // Stays 0 unless some weekly weight has a positive week. Its value decides below
            // whether the view is re-centred.
            var maxWeeklyWeek = 0f

            // The evaluation is pushed to the section before any plotting. Whenever the section
            // exists, the model's evaluation must be non-null.
            weightTrackingSection?.let {
                val evaluation = weightCalculatorResultModel.evaluation!!
                it.setResultData(evaluation)
            }

            // Each calculation adds a point at its week to both lists, so the min and max lists
            // hold the same x values. A null week or weight throws.
            weightCalculatorResultModel.calculations?.forEach {
                minWeightValues.add(Entry(it.week!!.toFloat(), it.optimalMinimumWeight!!.toFloat()))
                maxWeightValues.add(Entry(it.week!!.toFloat(), it.optimalMaximumWeight!!.toFloat()))
            }

            val bodyWeightEntries = ArrayList<Entry>()
            // Body weight points come from the stored weekly weights, not from the calculator
            // result.
            weeklyWeights.forEach {
                bodyWeightEntries.add(Entry(it.week!!.toFloat(), it.bodyWeight!!.toFloat()))
            }

            // Without body weights nothing new is drawn and any earlier chart data stays. The
            // evaluation has already been shown by this point.
            if (bodyWeightEntries.isEmpty()) {
                return
            }

            val lineData = CombinedData()

            // MPAndroidChart expects line entries sorted by x. Sorting guards against unordered
            // input: weeks 14, 10, 12 become 10, 12, 14, so the line doesn't double back.
            Collections.sort(bodyWeightEntries, EntryXComparator())
            val weightCalculatorLineDataSet = LineDataSet(
                bodyWeightEntries,
                getString(R.string.tracking_weight_calculator_line_data_legend))

            weightCalculatorLineDataSet.setDrawValues(false)
            weightCalculatorLineDataSet.setDrawFilled(false)
            weightCalculatorLineDataSet.lineWidth = 3f
            weightCalculatorLineDataSet.color = chartDataSetColor
            weightCalculatorLineDataSet.setCircleHoleColor(chartDataSetColor)
            weightCalculatorLineDataSet.circleRadius = 6f
            weightCalculatorLineDataSet.setCircleColor(chartDataSetColor)

            // The max and min sets share the scatter helper and differ only in their entries and
            // legend label. Both then get the label colour.
            val optimalMaxWeightsDataSet = getScatterDataSet(
                maxWeightValues,
                getString(R.string.tracking_weight_calculator_scatter_data_legend_optimal_max_weight)
            )

            val optimalMinWeightsDataSet = getScatterDataSet(
                minWeightValues,
                getString(R.string.tracking_weight_calculator_scatter_data_legend_optimal_min_weight)
            )

            optimalMaxWeightsDataSet.color = optimalWeightLabelColor
            optimalMinWeightsDataSet.color = optimalWeightLabelColor

            // CombinedData keeps one LineData and one ScatterData; the overload of setData decides
            // which slot is filled.
            lineData.setData(LineData(weightCalculatorLineDataSet))
            lineData.setData(ScatterData(optimalMaxWeightsDataSet, optimalMinWeightsDataSet))

            try {
                ccWeightCalculator.data = lineData
            } catch (_: UnsupportedOperationException) { }

            // The line is drawn first and the scatter second, so the optimal weight rectangles and
            // their kg labels are painted over the weight line.
            ccWeightCalculator.drawOrder = arrayOf(CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER)

            // Called after the data assignment above; calling it earlier would get its
            // sub-renderers replaced.
            setupWeightCalculatorRenderer()

            ccWeightCalculator.setTouchEnabled(true)
            ccWeightCalculator.setPinchZoom(true)

            ccWeightCalculator.description.isEnabled = false

            ccWeightCalculator.setExtraBottomOffset(10f)

            // Both y axes are hidden, so weights appear only through the line and the scatter
            // labels.
            ccWeightCalculator.axisLeft.isEnabled = false
            ccWeightCalculator.axisRight.isEnabled = false
            ccWeightCalculator.axisRight.setDrawGridLines(false)
            ccWeightCalculator.axisLeft.setDrawGridLines(false)

            ccWeightCalculator.setVisibleXRangeMaximum(6f)

            val xAxis = ccWeightCalculator.xAxis
            xAxis.setDrawGridLines(false)
            // Labels fall only on whole weeks. The formatter truncates the value to an Int and
            // inserts it into the axis label string, so 12.0 becomes 12 in the label.
            xAxis.granularity = 1f
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawAxisLine(false)
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return String.format(getString(R.string.tracking_weight_calculator_x_axis_labels), value.toInt())
                }
            }
            xAxis.labelCount = 4
            xAxis.textSize = 9f
            xAxis.typeface = Typeface.createFromAsset(assets, "fonts/nunito_bold.ttf")
            xAxis.textColor = ContextCompat.getColor(this, R.color.mid_grey)
            // Bounds come from the calculator weeks in the scatter data, widened by half a week on
            // each side. Weeks 10 to 20, for example, give an axis from 9.5 to 20.5.
            xAxis.axisMaximum = ccWeightCalculator.scatterData.xMax + 0.5f
            xAxis.axisMinimum = ccWeightCalculator.scatterData.xMin - 0.5f

            // This later call replaces the 6-week cap set above, so at most 5 weeks of x range are
            // visible at a time.
            ccWeightCalculator.setVisibleXRangeMaximum(5f)

            setupWeightCalculatorGestureListener()

            weeklyWeights.forEach {
                if (it.week!! > maxWeeklyWeek) maxWeeklyWeek = it.week!!.toFloat()
            }

            // When a positive week exists, the y axis is zoomed by a factor of 4. The view is then
            // centred at the line's highest weight, on the later of week 8 and the last recorded
            // week. A last week of 20 centres on 20, while a last week of 5 centres on 8.
            ccWeightCalculator.zoomToCenter(0f, 0f)
            if (maxWeeklyWeek != 0f) {
                ccWeightCalculator.zoomToCenter(0f, 4f)
                ccWeightCalculator.centerViewTo(max(8f, maxWeeklyWeek), ccWeightCalculator.lineData.yMax, YAxis.AxisDependency.LEFT)
            }
        }
    }

    /**
     * The custom renderer is built once and cached. Its sub-renderers are set on every call, since
     * setting chart data rebuilds them. It is assigned only when the chart currently holds a
     * different renderer.
     */
    private fun setupWeightCalculatorRenderer() {
        if (weightCalculatorRenderer == null) {
            weightCalculatorRenderer = CombinedChartRenderer(
                ccWeightCalculator, ccWeightCalculator.animator, ccWeightCalculator.viewPortHandler)
        }
        // The list order sets the drawing order inside this renderer: the stock line renderer
        // first, then the scatter renderer built with the label offset dimension.
        weightCalculatorRenderer?.setSubRenderers(listOf<LineScatterCandleRadarRenderer>(LineChartRenderer(
            ccWeightCalculator, ccWeightCalculator.animator, ccWeightCalculator.viewPortHandler),
            ScatterChartRendererWithOffset(
                resources.getDimension(R.dimen.weight_calculator_label_offset),
                ccWeightCalculator,
                ccWeightCalculator.animator,
                ccWeightCalculator.viewPortHandler)))

        if (ccWeightCalculator?.renderer != weightCalculatorRenderer) {
            ccWeightCalculator?.renderer = weightCalculatorRenderer
        }
    }

    /**
     * On each gesture start, fling, scale or pan, the chart asks its parent chain to stop
     * intercepting touches for the current gesture. This keeps an enclosing scroll container from
     * taking over pans and pinches. The framework clears that request when the gesture ends.
     */
    private fun setupWeightCalculatorGestureListener() {
        ccWeightCalculator.onChartGestureListener = object : OnChartGestureListener {
            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
                ccWeightCalculator.parent.requestDisallowInterceptTouchEvent(true)
            }

            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
                ccWeightCalculator.parent.requestDisallowInterceptTouchEvent(true)
            }

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
                ccWeightCalculator.parent.requestDisallowInterceptTouchEvent(true)
            }

            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
                ccWeightCalculator.parent.requestDisallowInterceptTouchEvent(true)
            }

            // Double taps, long presses, single taps and gesture ends need no handling.
            override fun onChartDoubleTapped(me: MotionEvent?) {}

            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {}

            override fun onChartLongPressed(me: MotionEvent?) {}

            override fun onChartSingleTapped(me: MotionEvent?) {}
        }
    }

    /**
     * Builds a scatter set drawn as rectangles by RectangleShapeRenderer, with highlight
     * cross-lines turned off. Each point is labelled in kilograms: the value, such as 62.5, is
     * formatted by formatDoubleWithTwoDecimalsToString and then inserted into R.string.value_kg.
     */
    private fun getScatterDataSet(entries: ArrayList<Entry>, label: String): ScatterDataSet {
        val scatterDataSet = ScatterDataSet(entries, label)

        scatterDataSet.setShapeRenderer(RectangleShapeRenderer(this))
        scatterDataSet.setDrawHorizontalHighlightIndicator(false)
        scatterDataSet.setDrawVerticalHighlightIndicator(false)

        scatterDataSet.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float) = String.format(getString(R.string.value_kg), formatter.formatDoubleWithTwoDecimalsToString(value.toDouble()))
        }
        scatterDataSet.valueTextSize = 11f
        scatterDataSet.valueTextColor = ContextCompat.getColor(this, R.color.white)
        scatterDataSet.valueTypeface = Typeface.createFromAsset(assets, "fonts/nunito_bold.ttf")
        scatterDataSet.setDrawValues(true)

        return scatterDataSet
    }

    /**
     * Unauthenticated users get the unauthorized header and placeholder sections in both blocks.
     */
    override fun handleUnauthenticatedUse() {
        setHeaderUnathorized()
        setUnauthenticatedViews()
    }

    /**
     * The selection is posted to the tab layout's queue, while the selected style is applied right
     * away. Selecting fires onTabSelected, which looks up tabList. A missing tab does nothing.
     */
    override fun selectFirstTab() {
        val tab = tabLayout.getTabAt(0)
        if (tab != null) {
            tabLayout.post { tab.select() }
            setupTabWithStyle(tab, R.style.SelectedTabTextStyle)
        }
    }

    /**
     * Works like selectFirstTab for position 1. When the mother tab is first, that is the first
     * fetus or child tab, and the tab listener navigates from it.
     */
    override fun selectSecondTab() {
        val tab = tabLayout.getTabAt(1)
        if (tab != null) {
            tabLayout.post { tab.select() }
            setupTabWithStyle(tab, R.style.SelectedTabTextStyle)
        }
    }

    /**
     * Always opens the child screen as tab 0, adding the child id when tabList holds a model at
     * index 0. tabList needs at least one entry.
     */
    override fun selectFirstChildTab() {
        val selectedChild = tabList[0].second
        if (selectedChild != null) {
            navigateWithFinish(
                TrackingSymptomsChildActivity::class.java, firstTransition = false,
                params = *arrayOf("EXTRA_PARAM_TRACKING_TABINDEX" to 0,
                    "EXTRA_PARAM_CHILD_ID" to selectedChild.id!!)
            )
        } else {
            navigateWithFinish(
                TrackingSymptomsChildActivity::class.java, firstTransition = false,
                params = *arrayOf("EXTRA_PARAM_TRACKING_TABINDEX" to 0)
            )
        }
    }

    private fun setUnauthenticatedViews() {
        addEmptySymptomDiarySection()
        addEmptyWeightTrackingSection()
    }

    /**
     * Replaces the weight block with a placeholder whose button depends on state. Logged in with a
     * fetus, it opens the body model form with no extras. Logged in without a fetus, it asks the
     * presenter for the add-fetus popup. Logged out, it starts the registration popup flow.
     */
    private fun addEmptyWeightTrackingSection() {
        llWeightDiary.removeAllViews()

        val trackingSection = TrackingSection(this)
        trackingSection.setData(resources.getString(R.string.weight_tracker_title), null,
            resources.getString(R.string.weight_tracker_description), resources.getString(R.string.weight_tracker_button_text))
        trackingSection.setOnButtonClickListener({ _ ->
            if (trackingPresenter.isLoggedIn()) {
                if (trackingPresenter.hasFetus()){
                    navigate(TrackingMotherAddBodyModelActivity::class.java)
                } else {
                    trackingPresenter.showAddFetusPopup()
                }
            } else {
                trackingPresenter.startPopupRegistrationFlow(false, "child_symptoms")
            }
        })
        llWeightDiary.addView(trackingSection)
    }

    /**
     * The diary placeholder's button opens today's entry in parent mode, using the same extras as
     * the segment's today button.
     */
    private fun addEmptySymptomDiarySection() {
        llSymptomsDiary.removeAllViews()

        val trackingSection = TrackingSection(this)
        trackingSection.setData(resources.getString(R.string.symptom_diary_list_item_title), null,
            resources.getString(R.string.symptom_diary_description), resources.getString(R.string.symptom_diary_felt_today))
        trackingSection.setOnButtonClickListener({ _ ->
            navigate(TrackingDayActivity::class.java,
                "EXTRA_PARAM_SYMPTOM_DIARY_MODE" to SymptomDiaryType.PARENT.ordinal,
                "EXTRA_PARAM_SYMPTOM_IS_TODAY" to true
            )
        })
        llSymptomsDiary.addView(trackingSection)
    }

    /**
     * Sets the logged-out header: right icon hidden, header image hidden, and two buttons whose
     * clicks are passed to the presenter.
     */
    override fun setHeaderUnathorized() {
        header.hideIcon(HeaderButtonType.RIGHT)
        dashboardHeader.visibility = View.VISIBLE
        dashboardHeader.findViewById<ImageView>(R.id.ivDashboardHeader).visibility = View.GONE
        dashboardHeader.setHeaderTitle(getString(R.string.actual_header_unathorized_title))
        dashboardHeader.setHeaderSubtitle(getString(R.string.actual_header_unathorized_subtitle))
        dashboardHeader.setHeaderDetails(getString(R.string.actual_header_unathorized_details))
        dashboardHeader.setHeaderType(ActualHeaderType.DOUBLE_BUTTON)
        dashboardHeader.setLeftButtonString(getString(R.string.landing_page_button_i_am_a_member))
        dashboardHeader.setRightButtonString(getString(R.string.landing_page_button_i_will_be_a_member))
        dashboardHeader.setOnLeftButtonClickListener { trackingPresenter.onAlreadyAMemberButtonClicked() }
        dashboardHeader.setOnRightButtonClickListener { trackingPresenter.onWantToBeAMemberButtonClicked() }
        dashboardHeader.reloadComponent()
    }

    /**
     * Sets the incomplete-profile header with a single button leading to MoreAboutYouActivity.
     * Here the header is made visible only after its content is reloaded.
     */
    override fun setHeaderAuthorizedNotComplete(name: String) {
        header.showIcon(HeaderButtonType.RIGHT)
        dashboardHeader.findViewById<ImageView>(R.id.ivDashboardHeader).visibility = View.GONE
        dashboardHeader.setHeaderSubtitle(getString(R.string.actual_header_authorized_not_complete_subtitle))
        dashboardHeader.setHeaderDetails(getString(R.string.actual_header_authorized_not_complete_details))
        dashboardHeader.setHeaderType(ActualHeaderType.SIMPLE_BUTTON)
        dashboardHeader.setMainButtonString(getString(R.string.actual_header_authorized_not_complete_button))
        dashboardHeader.reloadComponent()
        dashboardHeader.setOnMainButtonClickListener { navigate(MoreAboutYouActivity::class.java)}
        dashboardHeader.visibility = View.VISIBLE
    }

    /**
     * A complete profile gets no dashboard header, only the right profile icon.
     */
    override fun setHeaderAuthorizedSimple(name: String) {
        header.showIcon(HeaderButtonType.RIGHT)
        dashboardHeader.visibility = View.GONE
    }

    /**
     * Rebuilds the tabs and tabList together, so position i in both always refers to the same
     * person. Old listeners are removed first and the new one is added last, so neither removing
     * tabs nor adding a selected tab fires navigation during the rebuild.
     */
    override fun setupTabLayout() {
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.removeAllTabs()
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        // A fresh list replaces the old one, matching the emptied TabLayout.
        tabList = ArrayList()

        children = trackingPresenter.getChildren()

        // The mother tab is shown when there is no profile yet or the profile belongs to a mother
        if (trackingPresenter.getProfileModel() == null || trackingPresenter.getProfileModel()?.role == ProfileRole.MOTHER) {
            // Without a given name the tab gets the generic label. TabLayout's one-argument addTab
            // selects a tab only when it is the first, which it is here, so both branches select
            // the mother tab.
            val profileGivenName = trackingPresenter.getProfileGivenName()
            if (profileGivenName == null) {
                tabLayout.addTab(
                    tabLayout
                        .newTab()
                        .setText(getString(R.string.tracking_mother))
                )
            } else {
                tabLayout.addTab(
                    tabLayout
                        .newTab()
                        .setText(profileGivenName),
                    true
                )
            }
            tabList.add(Pair(PersonType.MOTHER, null))
        }

        // With no children, two placeholder tabs follow with no model, so selecting either opens
        // the fetus or child screen without a child id.
        if (children.isEmpty()) {
            tabLayout.addTab(
                tabLayout
                    .newTab()
                    .setText(getString(R.string.tracking_fetus)),
                false
            )
            tabLayout.addTab(
                tabLayout
                    .newTab()
                    .setText(getString(R.string.tracking_baby)),
                false
            )

            tabList.add(Pair(PersonType.FETUS, null))
            tabList.add(Pair(PersonType.CHILD, null))
        } else {
            var selectedFetus: ChildModel? = null
            // The fetus is the last child, in the presenter's order, whose birth date is still in
            // the future. Any other future-dated child stays in mutableChildList and gets a child
            // tab.
            children.forEach { if (it.birthDate!!.after(Date())) selectedFetus = it }

            val mutableChildList = ArrayList<ChildModel>()

            // Sorting happens after the fetus is picked, so the pick depends on the original
            // order. The copy then drops the fetus, leaving only the other children.
            children.sort()
            children.forEach { mutableChildList.add(it) }
            selectedFetus?.let { mutableChildList.remove(it) }

            // A single child gives two tabs: either a named fetus tab plus a Baby placeholder, or
            // the child's named tab plus a Fetus placeholder.
            if (children.size == 1) {
                if (selectedFetus != null) {
                    tabLayout.addTab(
                        tabLayout
                            .newTab()
                            .setText(selectedFetus!!.name),
                        false
                    )
                    tabLayout.addTab(
                        tabLayout
                            .newTab()
                            .setText(getString(R.string.tracking_baby)),
                        false
                    )
                    tabList.add(Pair(PersonType.FETUS, selectedFetus))
                    tabList.add(Pair(PersonType.CHILD, null))
                } else {
                    tabLayout.addTab(
                        tabLayout
                            .newTab()
                            .setText(mutableChildList[0].name),
                        false
                    )
                    tabLayout.addTab(
                        tabLayout
                            .newTab()
                            .setText(getString(R.string.tracking_fetus)),
                        false
                    )

                    tabList.add(Pair(PersonType.CHILD, mutableChildList[0]))
                    tabList.add(Pair(PersonType.FETUS, null))
                }
            } else {
                // With several children, the fetus, if any, comes first, followed by the others in
                // sorted order. Without a fetus, the children come first and a Fetus placeholder
                // ends the row. With a mother tab and children A (born) and B (due), tabList
                // becomes MOTHER, FETUS B, CHILD A.
                if (selectedFetus != null) {
                    tabLayout.addTab(
                        tabLayout
                            .newTab()
                            .setText(selectedFetus!!.name),
                        false
                    )
                    tabList.add(Pair(PersonType.FETUS, selectedFetus))
                    mutableChildList.forEach {
                        tabLayout.addTab(
                            tabLayout
                                .newTab()
                                .setText(it.name),
                            false
                        )
                        tabList.add(Pair(PersonType.CHILD, it))
                    }
                } else {
                    mutableChildList.forEach {
                        tabLayout.addTab(
                            tabLayout
                                .newTab()
                                .setText(it.name),
                            false
                        )
                        tabList.add(Pair(PersonType.CHILD , it))
                    }
                    tabLayout.addTab(
                        tabLayout
                            .newTab()
                            .setText(getString(R.string.tracking_fetus)),
                        false
                    )

                    tabList.add(Pair(PersonType.FETUS, null))
                }
            }
        }
        // Styles whichever tab is now selected. If no mother tab was added, nothing was selected,
        // so the position is -1, getTabAt returns null, and no tab is styled.
        tabLayout.getTabAt(tabLayout.selectedTabPosition)?.let { setupTabWithStyle(it, R.style.SelectedTabTextStyleSingleLine) }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                setupTabWithStyle(tab, R.style.SelectedTabTextStyleSingleLine)
                // tab.position indexes tabList, which relies on both lists having been built in
                // step above.
                val tabType = tabList[tab!!.position].first
                val selectedChild = tabList[tab.position].second
                // Child and fetus tabs replace this screen with their own activity, passing the
                // tab position and, for named tabs, the child id. MOTHER falls through to the else
                // branch and stays on this screen.
                when(tabType) {
                    PersonType.CHILD -> {
                        if (selectedChild != null) {
                            navigateWithFinish(
                                TrackingSymptomsChildActivity::class.java, firstTransition = false,
                                params = *arrayOf("EXTRA_PARAM_TRACKING_TABINDEX" to tab.position,
                                "EXTRA_PARAM_CHILD_ID" to selectedChild.id!!)
                            )
                        } else {
                            navigateWithFinish(
                                TrackingSymptomsChildActivity::class.java, firstTransition = false,
                                params = *arrayOf("EXTRA_PARAM_TRACKING_TABINDEX" to tab.position)
                            )
                        }
                    }
                    PersonType.FETUS -> {
                        if (selectedChild != null) {
                            navigateWithFinish(
                                TrackingSymptomsFetusActivity::class.java, firstTransition = false,
                                params = *arrayOf("EXTRA_PARAM_TRACKING_TABINDEX" to tab.position,
                                    "EXTRA_PARAM_CHILD_ID" to selectedChild.id!!)
                            )
                        } else {
                            navigateWithFinish(
                                TrackingSymptomsFetusActivity::class.java, firstTransition = false,
                                params = *arrayOf("EXTRA_PARAM_TRACKING_TABINDEX" to tab.position)
                            )
                        }
                    }
                    else -> {
                        //do nothing
                    }
                }
            }

            // An unselected tab gets the plain style back through a rebuilt custom view.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                setupTabWithStyle(tab, R.style.TabTextStyle)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // do nothing
            }
        })
    }

    /**
     * Replaces the tab's custom view with a new TextView carrying the tab's text and the given
     * style. Clearing first detaches the old custom view. The new view gets layout params when the
     * tab adds it, so the width and height lines must come after the assignment.
     */
    private fun setupTabWithStyle(tab: TabLayout.Tab?, style: Int) {
        val tabTextView = TextView(this)
        tab?.customView = null
        tab?.customView = tabTextView
        tabTextView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        tabTextView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        tabTextView.text = tab?.text
        // TextView has setTextAppearance(int) only from API 23; older versions go through
        // TextViewCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabTextView.setTextAppearance(style)
        } else {
            TextViewCompat.setTextAppearance(tabTextView, style)
        }
    }

    /**
     * Only the right header button is listened for. It opens the profile when logged in and does
     * nothing otherwise.
     */
    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.RIGHT) {
                    if (trackingPresenter.isLoggedIn()) navigate(ProfileActivity::class.java)
                }
            }
        }, HeaderButtonType.RIGHT)
    }
}
