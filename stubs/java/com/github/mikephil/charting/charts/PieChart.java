// Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart), which is not served here:
// a pie of the data set's slices, each in its colour, with the value and the entry label written in
// the slice when their sizes allow; the legend names each slice.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private float mEntryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in does not turn under a finger, so this changes nothing. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** In dp; 0 writes no entry labels in the slices. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    @Override
    protected void legendEntries(List<Integer> colors, List<String> labels) {
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntries().size(); i++) {
            colors.add(set.getColor(i));
            labels.add(set.getEntries().get(i).getLabel());
        }
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSet();
        float total = 0f;
        for (PieEntry e : set.getEntries()) total += Math.max(0f, e.getValue());
        if (total <= 0f) return;
        float radius = Math.min(content.width(), content.height()) / 2f;
        float cx = content.centerX(), cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // Slices open clockwise from the right as the animation runs, as in the library.
        float angle = 270f;
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry e = set.getEntries().get(i);
            float sweep = 360f * Math.max(0f, e.getValue()) / total * mPhaseY;
            mPaint.setColor(set.getColor(i));
            // No centre hole is cut; the library draws one by default (setDrawHoleEnabled).
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            double mid = Math.toRadians(angle + sweep / 2f);
            float tx = cx + (float) Math.cos(mid) * radius * 0.6f, ty = cy + (float) Math.sin(mid) * radius * 0.6f;
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTypeface(set.getValueTypeface());
            mPaint.setTextSize(dp(set.getValueTextSize()));
            // The library asks getPieLabel for this text instead.
            canvas.drawText(set.getValueFormatter().getFormattedValue(e.getValue(), e, 0, mViewPortHandler), tx, ty, mPaint);
            if (mEntryLabelTextSize > 0f && e.getLabel() != null) {
                mPaint.setColor(0xffffffff);
                mPaint.setTextSize(dp(mEntryLabelTextSize));
                canvas.drawText(e.getLabel(), tx, ty + mPaint.getFontSpacing(), mPaint);
            }
            mPaint.setTextAlign(Paint.Align.LEFT);
            angle += sweep;
        }
    }
}
