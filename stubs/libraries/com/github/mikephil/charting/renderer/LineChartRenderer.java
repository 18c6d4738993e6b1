// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): draws line data sets: fill (drawLinearFill), line, circles and values.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends LineScatterCandleRadarRenderer {

    protected LineDataProvider mChart;
    protected Path mGenerateFilledPathBuffer = new Path();
    private final Path mLinePath = new Path();
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        // This stub always takes the left-axis transformer, unlike MPAndroidChart, which uses the
        // transformer of the data set's axis dependency.
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        mXBounds.set(mChart, dataSet);
        float phaseY = mAnimator.getPhaseY();

        if (dataSet.isDrawFilledEnabled()) {
            drawLinearFill(c, dataSet, trans, mXBounds);
        }

        // A zero width would be a hairline on Android, so such lines are not drawn at all.
        if (dataSet.getLineWidth() > 0f && mXBounds.range > 0) {
            // Only straight segments are drawn here, whatever the data set's line mode, unlike
            // MPAndroidChart, which also draws stepped and cubic lines.
            mLinePath.reset();
            for (int i = mXBounds.min; i <= mXBounds.max; i++) {
                Entry e = dataSet.getEntryForIndex(i);
                if (i == mXBounds.min) {
                    mLinePath.moveTo(e.getX(), e.getY() * phaseY);
                } else {
                    mLinePath.lineTo(e.getX(), e.getY() * phaseY);
                }
            }
            trans.pathValueToPixel(mLinePath);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(dataSet.getColor());
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getLineWidth()));
            mRenderPaint.setPathEffect(dataSet.getDashPathEffect());
            c.drawPath(mLinePath, mRenderPaint);
            mRenderPaint.setPathEffect(null);
        }

        if (dataSet.isDrawCirclesEnabled()) {
            float radius = Utils.convertDpToPixel(dataSet.getCircleRadius());
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int i = mXBounds.min; i <= mXBounds.max; i++) {
                if (!toPixel(trans, dataSet.getEntryForIndex(i))) {
                    continue;
                }
                mRenderPaint.setColor(dataSet.getCircleColor());
                c.drawCircle(mPoint[0], mPoint[1], radius, mRenderPaint);
                // The hole is always drawn at half the radius in this stub, unlike MPAndroidChart,
                // which draws it only when holes are enabled, at the set's hole radius.
                mRenderPaint.setColor(dataSet.getCircleHoleColor());
                c.drawCircle(mPoint[0], mPoint[1], radius / 2f, mRenderPaint);
            }
        }
    }

    /**
     * Fills between the line and the fill formatter's y position (the bottom of the chart's range
     * without a formatter).
     */
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans,
                                  BarLineScatterCandleBubbleRenderer.XBounds bounds) {
        IFillFormatter formatter = dataSet.getFillFormatter();
        float fillY = formatter != null ? formatter.getFillLinePosition(dataSet, mChart) : mChart.getYChartMin();
        float phaseY = mAnimator.getPhaseY();
        Path filled = mGenerateFilledPathBuffer;
        filled.reset();
        Entry first = dataSet.getEntryForIndex(bounds.min);
        filled.moveTo(first.getX(), fillY);
        for (int i = bounds.min; i <= bounds.max; i++) {
            Entry e = dataSet.getEntryForIndex(i);
            filled.lineTo(e.getX(), e.getY() * phaseY);
        }
        filled.lineTo(dataSet.getEntryForIndex(bounds.max).getX(), fillY);
        filled.close();
        trans.pathValueToPixel(filled);

        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            drawFilledPath(c, filled, drawable);
        } else {
            drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

    /** Draws the drawable over the content area, clipped to the (pixel) path. */
    protected void drawFilledPath(Canvas c, Path filledPath, Drawable drawable) {
        int save = c.save();
        c.clipPath(filledPath);
        RectF content = mViewPortHandler.getContentRect();
        drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
        drawable.draw(c);
        c.restoreToCount(save);
    }

    /** Fills the (pixel) path with the colour at the given alpha (0-255). */
    protected void drawFilledPath(Canvas c, Path filledPath, int fillColor, int fillAlpha) {
        mFillPaint.setColor((fillAlpha << 24) | (fillColor & 0xffffff));
        c.drawPath(filledPath, mFillPaint);
    }

    /** Values are drawn just above their points. */
    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) {
            return;
        }
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            applyValueTextStyle(set);
            float gap = Utils.convertDpToPixel(set.getCircleRadius() + 3f);
            mXBounds.set(mChart, set);
            for (int i = mXBounds.min; i <= mXBounds.max; i++) {
                Entry e = set.getEntryForIndex(i);
                if (toPixel(trans, e)) {
                    drawValue(c, set.getValueFormatter().getFormattedValue(e.getY()),
                            mPoint[0], mPoint[1] - gap, set.getValueTextColor());
                }
            }
        }
    }
}
