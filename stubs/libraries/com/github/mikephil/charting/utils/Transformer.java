// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): maps chart values to pixels.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;

public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private final Matrix mMatrix = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Maps the value window [xMin, xMin + xRange] x [yMin, yMin + yRange] onto the content rectangle, y upwards. */
    public void prepareMatrix(float xMin, float xRange, float yMin, float yRange) {
        float scaleX = xRange > 0f ? mViewPortHandler.contentWidth() / xRange : 1f;
        float scaleY = yRange > 0f ? mViewPortHandler.contentHeight() / yRange : 1f;
        mMatrix.reset();
        mMatrix.postTranslate(-xMin, -yMin);
        mMatrix.postScale(scaleX, -scaleY);
        mMatrix.postTranslate(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
    }

    public void pathValueToPixel(Path path) {
        path.transform(mMatrix);
    }

    public void pointValuesToPixel(float[] pts) {
        mMatrix.mapPoints(pts);
    }
}
