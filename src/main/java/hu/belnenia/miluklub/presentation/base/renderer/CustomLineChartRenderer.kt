/*
 * Fills the area between a line data set and a second boundary line, instead of down to a
 * horizontal fill level. drawLinearFill splits the visible index range into chunks of 128 entries.
 * For each chunk, generateFilledPath builds a closed polygon in value coordinates, the transformer
 * converts it to pixels, and it is painted with the data set's drawable or, failing that, its fill
 * color. The boundary comes from the data set's fill formatter, which must be a MyFillFormatter
 * whose boundary has an entry at every index used here.
 */
package hu.belnenia.miluklub.presentation.base.renderer

import android.graphics.Canvas
import android.graphics.Path
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class CustomLineChartRenderer(
    chart: LineDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) :
    LineChartRenderer(chart, animator, viewPortHandler) {

    override fun drawLinearFill(
        c: Canvas?,
        dataSet: ILineDataSet,
        trans: Transformer,
        bounds: BarLineScatterCandleBubbleRenderer.XBounds
    ) {
        // This is a single path buffer reused from the base renderer; it is reset for every chunk,
        // so each chunk must be drawn before the next one overwrites it.
        val filled = mGenerateFilledPathBuffer
        val startingIndex = bounds.min
        val endingIndex = bounds.range + bounds.min
        var indexInterval: Int
        var currentStartIndex: Int
        var currentEndIndex: Int
        var iterations = 0
        // Neighbouring chunks share their end index: with min 0 and range 200 the passes cover
        // 0..128 and 128..200, and the third pass starts at 256, which exceeds the capped end of
        // 200, so the loop ends.
        do {
            // Draw the fill in chunks of 128 entries
            indexInterval = iterations * 128
            currentStartIndex = indexInterval + startingIndex
            currentEndIndex = currentStartIndex + 128
            currentEndIndex =
                if (currentEndIndex > endingIndex) endingIndex else currentEndIndex

            if (currentStartIndex <= currentEndIndex) {
                generateFilledPath(dataSet, currentStartIndex, currentEndIndex, filled)
                // The conversion rewrites the path in place, so it has to come after path
                // generation and before drawing.
                trans.pathValueToPixel(filled)

                val drawable = dataSet.fillDrawable
                if (drawable != null) {
                    drawFilledPath(c, filled, drawable)
                } else {
                    drawFilledPath(c, filled, dataSet.fillColor, dataSet.fillAlpha)
                }
            }
            iterations++
        } while (currentStartIndex <= currentEndIndex)
    }

    private fun generateFilledPath(
        dataSet: ILineDataSet,
        startIndex: Int,
        endIndex: Int,
        outputPath: Path
    ) {
        val filler = dataSet.fillFormatter as MyFillFormatter
        val fillLineBoundary = filler.getFillLineBoundary()
        val phaseY = mAnimator.phaseY

        outputPath.reset()

        var currentVertex = dataSet.getEntryForIndex(startIndex)
        val startX = currentVertex.x
        outputPath.moveTo(startX, fillLineBoundary!!.get(0).y)
        outputPath.lineTo(currentVertex.x, currentVertex.y * phaseY)

        // Create a new path
        for (x in startIndex + 1..endIndex) {
            currentVertex = dataSet.getEntryForIndex(x)
            outputPath.lineTo(currentVertex.x, currentVertex.y * phaseY)
        }

        // Trace the boundary back from the end to the start
        for (x in endIndex downTo startIndex) {
            val originalFillPath = fillLineBoundary.get(x)
            outputPath.lineTo(originalFillPath.x, originalFillPath.y * phaseY)
        }

        // Close line
        outputPath.close()
    }

}
