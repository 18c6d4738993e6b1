/*
 * Draws each scatter point as a rounded rectangle centered on the point, with its size, corner
 * radius and color taken from app resources.
 */
package hu.belnenia.miluklub.presentation.base.renderer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer
import com.github.mikephil.charting.utils.ViewPortHandler
import hu.belnenia.miluklub.R

class RectangleShapeRenderer(context: Context) : IShapeRenderer {
    /**
     * The context is nullable and mutable; once it is set to null, renderShape draws nothing.
     */
    var context: Context? = context

    override fun renderShape(
        canvas: Canvas?,
        dataSet: IScatterDataSet?,
        viewPortHandler: ViewPortHandler?,
        posX: Float,
        posY: Float,
        renderPaint: Paint?
    ) {
        if (context != null) {
            renderPaint?.color =
                ContextCompat.getColor(context!!, R.color.weight_calculator_label_color)
            // The label width dimension is used as the half-width and the label height dimension
            // as the half-height, so the rectangle spans twice each around posX and posY; the top
            // edge is computed as posY plus the height and the bottom edge as posY minus it.
            val rect = RectF(
                posX - context!!.resources.getDimension(R.dimen.weight_calculator_label_width),
                context!!.resources.getDimension(R.dimen.weight_calculator_label_height) + posY,
                posX + context!!.resources.getDimension(R.dimen.weight_calculator_label_width),
                posY - context!!.resources.getDimension(R.dimen.weight_calculator_label_height)
            )
            // Both corner radii are margin_extra_small, and a null canvas or paint throws at this
            // call.
            canvas!!.drawRoundRect(
                rect,
                context!!.resources.getDimension(R.dimen.margin_extra_small),
                context!!.resources.getDimension(R.dimen.margin_extra_small),
                renderPaint!!
            )
        }
    }
}
