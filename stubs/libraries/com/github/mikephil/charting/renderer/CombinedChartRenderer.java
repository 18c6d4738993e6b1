// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): draws a combined chart through sub-renderers, in list order. Without
// setSubRenderers it uses a line and a scatter renderer in the chart's draw order.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CombinedChartRenderer extends DataRenderer {

    protected CombinedChart mChart;
    protected List<DataRenderer> mRenderers;
    private CombinedChart.DrawOrder[] mDefaultOrder;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    public void setSubRenderers(List<DataRenderer> renderers) {
        mRenderers = renderers;
        mDefaultOrder = null;
    }

    private List<DataRenderer> renderers() {
        CombinedChart.DrawOrder[] order = mChart.getDrawOrder();
        if (mRenderers == null || (mDefaultOrder != null && !Arrays.equals(mDefaultOrder, order))) {
            mRenderers = new ArrayList<>();
            for (CombinedChart.DrawOrder o : order) {
                if (o == CombinedChart.DrawOrder.LINE) {
                    mRenderers.add(new LineChartRenderer(mChart, mAnimator, mViewPortHandler));
                } else {
                    // Every draw order other than LINE gets a scatter renderer in this stub,
                    // unlike MPAndroidChart, which makes bar, bubble and candle renderers for
                    // those orders.
                    mRenderers.add(new ScatterChartRenderer(mChart, mAnimator, mViewPortHandler));
                }
            }
            mDefaultOrder = order.clone();
        }
        return mRenderers;
    }

    @Override
    public void drawData(Canvas c) {
        for (DataRenderer renderer : renderers()) {
            renderer.drawData(c);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        for (DataRenderer renderer : renderers()) {
            renderer.drawValues(c);
        }
    }
}
