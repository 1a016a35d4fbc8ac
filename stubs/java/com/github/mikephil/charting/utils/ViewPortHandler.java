// Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart), which is not served here:
// the area of the chart view that the data is drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    /**
     * Stays empty here; the library sizes it to the chart.
     */
    final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
