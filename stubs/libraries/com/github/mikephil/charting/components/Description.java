// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the chart description. It has no text in this stand-in, so nothing of it is drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
