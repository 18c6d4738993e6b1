// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): what a chart with x/y axes offers to its renderers.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;

public interface BarLineScatterCandleBubbleDataProvider {

    Transformer getTransformer(YAxis.AxisDependency axis);

    float getLowestVisibleX();

    float getHighestVisibleX();

    /** The lowest y value of the chart's full range. */
    float getYChartMin();
}
