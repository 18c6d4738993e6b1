// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): a data set drawn as separate points.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;

public interface IScatterDataSet extends IDataSet {

    /** Null draws each point as a dot. */
    IShapeRenderer getShapeRenderer();
}
