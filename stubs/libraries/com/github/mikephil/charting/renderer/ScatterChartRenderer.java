// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): draws scatter data sets: each point through the data set's shape renderer (a dot
// without one) and its value just above it.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ScatterChartRenderer extends LineScatterCandleRadarRenderer {

    /** Size of the default dot, in dp. */
    private static final float SHAPE_SIZE = 15f;

    protected ScatterDataProvider mChart;

    public ScatterChartRenderer(ScatterDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        ScatterData data = mChart.getScatterData();
        if (data == null) {
            return;
        }
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        for (IScatterDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            IShapeRenderer shape = set.getShapeRenderer();
            mXBounds.set(mChart, set);
            for (int i = mXBounds.min; i <= mXBounds.max; i++) {
                if (!toPixel(trans, set.getEntryForIndex(i))) {
                    continue;
                }
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getColor());
                // Without a shape renderer this stub draws a dot, unlike MPAndroidChart, which
                // logs the missing renderer and draws nothing for the set.
                if (shape != null) {
                    shape.renderShape(c, set, mViewPortHandler, mPoint[0], mPoint[1], mRenderPaint);
                } else {
                    c.drawCircle(mPoint[0], mPoint[1], Utils.convertDpToPixel(SHAPE_SIZE) / 2f, mRenderPaint);
                }
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        ScatterData data = mChart.getScatterData();
        if (data == null) {
            return;
        }
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        // The gap comes from a fixed 15 dp shape, not from the data set's scatter shape size as in
        // MPAndroidChart.
        float gap = Utils.convertDpToPixel(SHAPE_SIZE / 2f + 2f);
        for (IScatterDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            applyValueTextStyle(set);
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
