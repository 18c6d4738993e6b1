/*
 * Shows a weight-tracking panel: it inflates its layout in every constructor, then fills child
 * views from a BasicBodyModel and an HTML result string. The formatter and EventBus are injected
 * through Koin. setData writes weight, height and the twin answer. setResultData hides the results
 * block, or shows it, waits for layout and folds long text to three lines behind a
 * show-more/show-less toggle. Expanding the text posts EventScrollDown on the bus, and the
 * remaining setters pass click listeners and visibility on to child views.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import de.greenrobot.event.EventBus

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.events.EventScrollDown
import hu.belnenia.miluklub.stub.BasicBodyModel
import hu.belnenia.miluklub.util.IFormatter

import org.koin.core.KoinComponent
import org.koin.core.inject

class WeightTrackingSection : ConstraintLayout, KoinComponent {
    private val formatter: IFormatter by inject()
    private val eventBus: EventBus by inject()
    var basicBodyModel: BasicBodyModel? = null
    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_weight_tracking_segment, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_weight_tracking_segment, this)
        this.attrs = attrs
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        inflate(context, R.layout.component_weight_tracking_segment, this)
    }
    /**
     * A null model leaves the views as they were. Weight and height are asserted non-null, so a
     * model missing either one throws. Each value is formatted to two decimals, put into the unit
     * string and given a leading space.
     */
    fun setData(bbm: BasicBodyModel?) {
        basicBodyModel = bbm
        if (basicBodyModel != null) {
            val currentWeightString = context.getString(R.string.value_kg)
            findViewById<TextView>(R.id.tvWeightBefore).text = " " + String.format(currentWeightString, formatter.formatDoubleWithTwoDecimalsToString(bbm!!.weight!!))
            val currentHeightString = context.getString(R.string.value_cm)
            findViewById<TextView>(R.id.tvHeight).text = " " + String.format(currentHeightString, formatter.formatDoubleWithTwoDecimalsToString(bbm.height!!))
            val twinOnOffString: String
            // The value is compared with Boolean.TRUE, so a null twins value shows the "no"
            // string.
            twinOnOffString = if (bbm.twins == java.lang.Boolean.TRUE) {
                context.getString(R.string.yes)
            } else {
                context.getString(R.string.no)
            }
            findViewById<TextView>(R.id.tvTwinPregnancy).text = " $twinOnOffString"
        }
    }

    /**
     * A null or blank string hides the title, the text and the toggle together.
     */
    fun setResultData(resultString: String?) {
        if (resultString == null || resultString.isBlank()) {
            findViewById<TextView>(R.id.tvTitleResults).visibility = GONE
            findViewById<TextView>(R.id.tvResults).visibility = GONE
            findViewById<TextView>(R.id.tvShowMoreShowLess).visibility = GONE
        } else {
            findViewById<TextView>(R.id.tvShowMoreShowLess).paint.isUnderlineText = true
            // Both click listeners share this flag. When it is true, the next tap collapses the
            // text, and when it is false, the next tap expands it.
            var needToShowHideText: Boolean? = null
            // The listener is added before the text is set below, so on the next pre-draw
            // lineCount counts the new text after layout.
            findViewById<TextView>(R.id.tvResults).viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself first, so the check runs once for each call.
                    findViewById<TextView>(R.id.tvResults).viewTreeObserver.removeOnPreDrawListener(this)
                    needToShowHideText = findViewById<TextView>(R.id.tvResults).lineCount > 3
                    if (needToShowHideText!!) {
                        findViewById<TextView>(R.id.tvShowMoreShowLess).visibility = VISIBLE
                        findViewById<TextView>(R.id.tvResults).maxLines = 3
                        findViewById<TextView>(R.id.tvShowMoreShowLess).text = context.getString(R.string.show_more_short)
                        // Example: five lines of text make the flag true, the text folds to three
                        // lines and the flag flips to false. The first tap then expands the text
                        // and flips the flag back.
                        needToShowHideText = !needToShowHideText!!
                    } else {
                        // If the text fits in three lines the flag stays false, so a tap on
                        // tvResults still runs the expand branch.
                        findViewById<TextView>(R.id.tvShowMoreShowLess).visibility = GONE
                    }
                    findViewById<TextView>(R.id.tvShowMoreShowLess).setOnClickListener{
                        showHideText(needToShowHideText!!)
                        needToShowHideText = !needToShowHideText!!
                    }
                    findViewById<TextView>(R.id.tvResults).setOnClickListener{
                        showHideText(needToShowHideText!!)
                        needToShowHideText = !needToShowHideText!!
                    }
                    // Returning true lets this frame draw.
                    return true
                }
            })
            findViewById<TextView>(R.id.tvResults).text = setHtmlText(resultString)
            findViewById<TextView>(R.id.tvResults).visibility = VISIBLE
            findViewById<TextView>(R.id.tvTitleResults).visibility = VISIBLE
        }
    }

    /**
     * From API 24 onward the legacy mode flag is passed, and older versions use the
     * single-argument overload.
     */
    private fun setHtmlText(text: String?): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }

    /**
     * true folds the text to three lines. false allows up to 30 lines, switches the label to "show
     * less" and asks listeners to scroll down.
     */
    private fun showHideText(needToShowHideText: Boolean) {
        if (needToShowHideText) {
            findViewById<TextView>(R.id.tvResults).maxLines = 3
            findViewById<TextView>(R.id.tvShowMoreShowLess).text = context.getString(R.string.show_more_short)
        } else {
            findViewById<TextView>(R.id.tvResults).maxLines = 30
            findViewById<TextView>(R.id.tvShowMoreShowLess).text = context.getString(R.string.show_less_short)
            eventBus.post(EventScrollDown())
        }
    }

    /**
     * @param visibility Should set it to VISIBLE/GONE, or INVISIBLE.
     * @see View.VISIBLE
     * @see View.INVISIBLE
     * @see View.GONE
     */
    fun setShowAllDataTextVisibility(visibility: Int) {
        // The value is passed straight to tvShowAllData, so GONE also removes its space from the
        // layout.
        findViewById<TextView>(R.id.tvShowAllData).visibility = visibility
    }

    fun setOnMoreAboutCalculatorClickListener(listener: OnClickListener) {
        findViewById<ConstraintLayout>(R.id.clMoreAboutCalculator).setOnClickListener(listener)
    }

    fun setOnDataModifyClickListener(listener: OnClickListener) {
        findViewById<TextView>(R.id.tvModifyData).setOnClickListener(listener)
    }

    fun setOnAddNewDataClickListener(listener: OnClickListener) {
        // The listener goes on the PrimaryButton child, not on this layout.
        findViewById<PrimaryButton>(R.id.pbAddNewData).setOnClickListener(listener)
    }

    fun setOnShowAllDataClickListener(listener: OnClickListener) {
        findViewById<TextView>(R.id.tvShowAllData).setOnClickListener(listener)
    }
}
