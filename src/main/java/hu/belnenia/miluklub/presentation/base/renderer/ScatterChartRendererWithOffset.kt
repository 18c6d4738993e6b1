package hu.belnenia.miluklub.presentation.base.renderer

import android.graphics.Canvas
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.renderer.ScatterChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Scatter renderer that draws every point, its shape and its value label alike, [offset] pixels
 * lower than its position on the chart.
 */
class ScatterChartRendererWithOffset(
    private val offset: Float,
    chart: CombinedChart,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : ScatterChartRenderer(chart, animator, viewPortHandler) {

    override fun drawData(c: Canvas) {
        val save = c.save()
        c.translate(0f, offset)
        super.drawData(c)
        c.restoreToCount(save)
    }

    override fun drawValues(c: Canvas) {
        val save = c.save()
        c.translate(0f, offset)
        super.drawValues(c)
        c.restoreToCount(save)
    }
}
