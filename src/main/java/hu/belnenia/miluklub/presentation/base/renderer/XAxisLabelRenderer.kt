/*
 * Draws the chart's default X axis labels and then adds two axis titles on the same canvas. One is
 * a fixed title centered below the plotting area. The other names the measured value, sits near
 * the top left, and is chosen by the selected percentile type.
 */
package hu.belnenia.miluklub.presentation.base.renderer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.PercentileType

/**
 * Custom renderer class for chart X axis labels.
 */
class XAxisLabelRenderer(
    viewPortHandler: ViewPortHandler,
    xAxis: XAxis,
    trans: Transformer,
    private val context: Context,
    private val selectedPercentileType: PercentileType?
) : XAxisRenderer(viewPortHandler, xAxis, trans) {

    /**
     * Builds a new bold, centered paint on every call and loads the font from the assets folder
     * each time, so both titles share the same size, color and typeface.
     */
    override fun drawLabels(canvas: Canvas, pos: Float, anchor: MPPointF) {
        super.drawLabels(canvas, pos, anchor)

        val labelPaint = Paint()
        labelPaint.style = Paint.Style.FILL
        labelPaint.color = ContextCompat.getColor(context, R.color.mid_grey)
        labelPaint.isAntiAlias = true
        labelPaint.textSize = context.resources.getDimension(R.dimen.text_detail)
        labelPaint.textAlign = Paint.Align.CENTER
        labelPaint.typeface = Typeface.createFromAsset(context.assets, "fonts/nunito_bold.ttf")

        // The title is centered on the full chart width because the paint aligns text at its
        // center, and it sits margin_extra_large below the content bottom.
        canvas.drawText(
            "KOR (HÓNAP)",
            mViewPortHandler.chartWidth / 2,
            mViewPortHandler.contentBottom() + context.resources.getDimension(R.dimen.margin_extra_large),
            labelPaint
        )

        // With center alignment, this margin is the title's center x. Height and head
        // circumference titles switch to their own margin dimensions, while weight and the
        // fallback keep margin_extra_large. A null type reaches the fallback label.
        var attributeAxisMargin: Float = context.resources.getDimension(R.dimen.margin_extra_large)
        val attributeAxisLabel = when (selectedPercentileType) {
            PercentileType.WEIGHT -> {
                "SÚLY (KG)"
            }
            PercentileType.HEIGHT -> {
                attributeAxisMargin = context.resources.getDimension(R.dimen.margin_extra_large_2)
                "MAGASSÁG (CM)"
            }
            PercentileType.HEADCIRCUM -> {
                attributeAxisMargin = context.resources.getDimension(R.dimen.margin_extra_large_3)
                "FEJKÖRFOGAT (CM)"
            }
            else -> "ÉRTÉK"
        }

        canvas.drawText(
            attributeAxisLabel,
            attributeAxisMargin,
            context.resources.getDimension(R.dimen.margin_normal),
            labelPaint
        )
    }
}
