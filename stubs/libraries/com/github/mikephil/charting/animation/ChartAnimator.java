// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the animation phase.
// The project starts no animation, so charts are always drawn in full (phase 1).
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    public float getPhaseY() {
        return 1f;
    }
}
