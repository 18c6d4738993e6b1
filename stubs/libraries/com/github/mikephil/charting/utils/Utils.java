// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): dp to pixel conversion for the stand-in's drawing.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
