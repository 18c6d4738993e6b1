/*
 * A custom ConstraintLayout that inflates the growth diary segment layout and lets a host attach
 * click listeners to its child views. It keeps a percentile type in step with a three-way button:
 * weight is left, height is middle and head circumference is right. Result text is shown as
 * formatted HTML. After layout, text longer than three lines is collapsed, and tapping either the
 * text or the toggle label expands or collapses it. Expanding posts a scroll-down event on the
 * injected EventBus.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import de.greenrobot.event.EventBus

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.TriButtonValue
import hu.belnenia.miluklub.events.EventScrollDown
import hu.belnenia.miluklub.stub.PercentileType
import hu.belnenia.miluklub.util.IFormatter

import kotlinx.android.synthetic.main.component_growth_diary_segment.view.*

import org.koin.core.KoinComponent
import org.koin.core.inject

class GrowthDiarySection : ConstraintLayout, KoinComponent {

    private val eventBus: EventBus by inject()

    /**
     * This is changed only by selectMeasurementUnit. The WEIGHT default does not select the
     * matching button until that method is called.
     */
    var selectedMeasurementUnit = PercentileType.WEIGHT
    private val formatter by inject<IFormatter>()

    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.attrs = attrs
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * With no primary constructor, this block runs after the super call in each secondary
     * constructor, so the child views exist before any setter is used.
     */
    init {
        inflate(context, R.layout.component_growth_diary_segment, this@GrowthDiarySection)
        // LinkMovementMethod makes the links in tvWho clickable.
        tvWho.movementMethod = LinkMovementMethod.getInstance()
        tvWho.setLinkTextColor(ContextCompat.getColor(context, R.color.link))
    }


    fun selectMeasurementUnit(measurementUnitToSelect: PercentileType) {
        selectedMeasurementUnit = measurementUnitToSelect
        // Any other PercentileType value updates only the field and leaves the button selection as
        // it was.
        when (measurementUnitToSelect) {
            PercentileType.WEIGHT -> {
                trbGrowthUnitsOfMeasure.selectButton(TriButtonValue.LEFT)
            }
            PercentileType.HEIGHT -> {
                trbGrowthUnitsOfMeasure.selectButton(TriButtonValue.MIDDLE)

            }
            PercentileType.HEADCIRCUM -> {
                trbGrowthUnitsOfMeasure.selectButton(TriButtonValue.RIGHT)
            }
            else -> {
            }
        }
    }


    fun setResultData(resultString: String?) {
        if (!resultString.isNullOrBlank()) {
            tvShowMoreShowLess.paint.setUnderlineText(true)
            // Once laid out, results longer than three lines are collapsed and toggled by tapping
            var needToShowHideText: Boolean? = null
            // The line count is known only after layout, so the check waits for the next pre-draw.
            // The listener removes itself so that the check runs once for each call.
            tvResults.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    tvResults.viewTreeObserver.removeOnPreDrawListener(this)
                    // The flag means "the next tap collapses". For example, five lines are clipped
                    // to three and the flag becomes false, so the first tap calls
                    // showHideText(false) to expand the text, and the flag becomes true.
                    needToShowHideText = tvResults.lineCount > 3
                    if (needToShowHideText!!) {
                        tvShowMoreShowLess.visibility = View.VISIBLE
                        tvResults.maxLines = 3
                        tvShowMoreShowLess.text = context.getString(R.string.show_more_short)
                        needToShowHideText = !needToShowHideText!!
                    } else {
                        tvShowMoreShowLess.visibility = View.GONE
                    }
                    // Both click listeners share the captured flag, so tapping the label or the
                    // text flips the same state.
                    tvShowMoreShowLess.setOnClickListener {
                        showHideText(needToShowHideText!!)
                        needToShowHideText = !needToShowHideText!!
                    }
                    tvResults.setOnClickListener {
                        showHideText(needToShowHideText!!)
                        needToShowHideText = !needToShowHideText!!
                    }
                    return true
                }
            })
            // The text is set after the listener is registered, so the line count read on the next
            // draw reflects this new text.
            tvResults.text = formatter.setHtmlText(resultString)
            tvResults.visibility = VISIBLE
            tvTitleResults.visibility = VISIBLE
        } else {
            // Null or blank input hides the title, the results and the toggle together.
            tvTitleResults.visibility = GONE
            tvResults.visibility = GONE
            tvShowMoreShowLess.visibility = GONE
        }
    }

    private fun showHideText(needToShowHideText: Boolean) {
        if (needToShowHideText) {
          tvResults.maxLines = 3
            tvShowMoreShowLess.text = context.getString(R.string.show_more_short)
        } else {
            // The scroll-down event is posted before the text expands. Here 30 lines is the cap
            // for the expanded text.
            eventBus.post(EventScrollDown())
            tvResults.maxLines = 30
            tvShowMoreShowLess.text = context.getString(R.string.show_less_short)
        }
    }

    fun setShowAllDataTextVisibility(visibility: Int) {
        tvShowAllData.visibility = visibility
    }

    /**
     * The left, middle and right button setters match the mapping in selectMeasurementUnit.
     */
    fun setWeightMeasurementUnitClickListener(listener: OnClickListener) {
        trbGrowthUnitsOfMeasure.setOnLeftClickListener(listener)
    }

    fun setHeightMeasurementUnitClickListener(listener: OnClickListener) {
        trbGrowthUnitsOfMeasure.setOnMiddleClickListener(listener)
    }

    fun setHeadCircumMeasurementUnitClickListener(listener: OnClickListener) {
        trbGrowthUnitsOfMeasure.setOnRightClickListener(listener)
    }

    fun setOnAddNewDataClickListener(listener: OnClickListener) {
        pbAddNewData.setOnClickListener(listener)
    }

    fun setOnMoreAboutCalculatorClickListener(listener: OnClickListener) {
        clMoreAboutCalculator.setOnClickListener(listener)
    }

    fun setOnShowAllDataClickListener(listener: OnClickListener) {
        tvShowAllData.setOnClickListener(listener)
    }
}
