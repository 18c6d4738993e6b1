// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): line and scatter data shown in one chart; its data sets are those of both.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;

/**
 * Only line and scatter data can be set here; MPAndroidChart's CombinedData also takes bar, candle
 * and bubble data.
 */
public class CombinedData extends ChartData<IDataSet> {

    private LineData mLineData;
    private ScatterData mScatterData;

    public CombinedData() {
        super(new ArrayList<>());
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(ScatterData data) {
        mScatterData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public ScatterData getScatterData() {
        return mScatterData;
    }

    @Override
    public void notifyDataChanged() {
        mDataSets.clear();
        if (mLineData != null) {
            mLineData.notifyDataChanged();
            mDataSets.addAll(mLineData.getDataSets());
        }
        if (mScatterData != null) {
            mScatterData.notifyDataChanged();
            mDataSets.addAll(mScatterData.getDataSets());
        }
        calcMinMax();
    }

    @Override
    public void clearValues() {
        mLineData = null;
        mScatterData = null;
        super.clearValues();
    }
}
