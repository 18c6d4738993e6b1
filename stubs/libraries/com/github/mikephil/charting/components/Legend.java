// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the legend, drawn below the chart. Without custom entries it lists the
// labelled data sets. The entry space is in dp.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm { SQUARE, LINE }

    private boolean mWordWrapEnabled;
    private LegendEntry[] mCustom;
    private float mXEntrySpace = 6f;

    public boolean isWordWrapEnabled() {
        return mWordWrapEnabled;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    /** Null unless setCustom was called. */
    public LegendEntry[] getCustom() {
        return mCustom;
    }

    public void setCustom(LegendEntry[] entries) {
        mCustom = entries;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }
}
