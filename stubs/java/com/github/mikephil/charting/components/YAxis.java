// Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart), which is not served here:
// a vertical axis (the bar chart has one on each side).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
