// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): a data renderer for charts with x/y axes; XBounds is the index range of a data
// set's entries that falls in the visible x window.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineScatterCandleBubbleRenderer extends DataRenderer {

    protected XBounds mXBounds = new XBounds();
    protected final float[] mPoint = new float[2];

    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /** Puts the entry's pixel position into mPoint; false when it is outside the content area. */
    protected boolean toPixel(Transformer trans, Entry e) {
        mPoint[0] = e.getX();
        mPoint[1] = e.getY() * mAnimator.getPhaseY();
        trans.pointValuesToPixel(mPoint);
        return mViewPortHandler.isInBoundsX(mPoint[0]) && mViewPortHandler.isInBoundsY(mPoint[1]);
    }

    public static class XBounds {

        /** First index drawn. */
        public int min;
        /** Last index drawn. */
        public int max;
        /** max - min. */
        public int range;

        /**
         * Takes the entries in the visible x window plus the nearest one beyond each side, so
         * lines run to the edge. The data set must not be empty.
         */
        public void set(BarLineScatterCandleBubbleDataProvider chart, IDataSet dataSet) {
            float low = chart.getLowestVisibleX();
            float high = chart.getHighestVisibleX();
            int last = dataSet.getEntryCount() - 1;
            int lo = 0;
            while (lo < last && dataSet.getEntryForIndex(lo + 1).getX() <= low) {
                lo++;
            }
            int hi = last;
            while (hi > lo && dataSet.getEntryForIndex(hi - 1).getX() >= high) {
                hi--;
            }
            min = lo;
            max = hi;
            range = hi - lo;
        }
    }
}
