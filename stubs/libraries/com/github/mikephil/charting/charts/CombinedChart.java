// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): a chart of line and scatter data together, drawn in the draw order.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;

/**
 * Hands line and scatter data to the combined renderer; unlike the library, its draw order knows
 * only LINE and SCATTER, not BAR, BUBBLE or CANDLE.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> implements LineDataProvider, ScatterDataProvider {

    public enum DrawOrder { LINE, SCATTER }

    private DrawOrder[] mDrawOrder = {DrawOrder.LINE, DrawOrder.SCATTER};

    public CombinedChart(Context context) {
        this(context, null);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new CombinedChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public DrawOrder[] getDrawOrder() {
        return mDrawOrder;
    }

    public void setDrawOrder(DrawOrder[] order) {
        mDrawOrder = order;
        invalidate();
    }

    @Override
    public LineData getLineData() {
        return mData != null ? mData.getLineData() : null;
    }

    @Override
    public ScatterData getScatterData() {
        return mData != null ? mData.getScatterData() : null;
    }
}
