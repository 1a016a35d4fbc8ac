// Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart), which is not served here:
// bars drawn from the bottom axis, grouped as the data sets them, with the values above them and
// the x axis labels under them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class BarChart extends Chart<BarData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** The stand-in draws no grid background or borders and does not zoom, so these change nothing. */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (mData == null) throw new RuntimeException("You need to set data for the chart before grouping bars.");
        mData.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    @Override
    protected void legendEntries(List<Integer> colors, List<String> labels) {
        // Each set gives one legend entry in its first colour here, whereas the library lists
        // every colour of a set with several, labelling only the last one with the set's label.
        for (BarDataSet set : mData.getDataSets()) {
            colors.add(set.getColor(0));
            labels.add(set.getLabel());
        }
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float half = mData.getBarWidth() / 2f, minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX() - half);
                maxX = Math.max(maxX, e.getX() + half);
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        float fromX = mXAxis.getAxisMinimum(minX), toX = Math.max(mXAxis.getAxisMaximum(maxX), fromX + 1f);
        // The bars scale from zero to the tallest value here, with the left and right axes
        // ignored; the library fits the bars to those axes' ranges and draws their labels and grid
        // lines, which this stub never does.
        if (maxY <= 0f) maxY = 1f;
        if (mXAxis.isEnabled()) content.bottom -= drawXLabels(canvas, content, fromX, toX);
        float scale = content.width() / (toX - fromX);
        // Room above the tallest bar for its value.
        float top = content.top + dp(16f), height = content.bottom - top;
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            ValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                float left = content.left + (e.getX() - half - fromX) * scale;
                float right = content.left + (e.getX() + half - fromX) * scale;
                float barTop = content.bottom - height * e.getY() / maxY * mPhaseY;
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(left, barTop, right, content.bottom, mPaint);
                mPaint.setColor(set.getValueTextColor());
                mPaint.setTypeface(set.getValueTypeface());
                mPaint.setTextSize(dp(set.getValueTextSize()));
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(formatter.getFormattedValue(e.getY(), e, s, mViewPortHandler), (left + right) / 2f, barTop - dp(4f), mPaint);
                mPaint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    /** Writes a label at each granularity step (mid-step when centred) and returns the room taken. */
    private float drawXLabels(Canvas canvas, RectF content, float fromX, float toX) {
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setTypeface(mXAxis.getTypeface());
        mPaint.setTextSize(dp(10f));
        mPaint.setTextAlign(Paint.Align.CENTER);
        float room = mPaint.getFontSpacing() + dp(4f);
        float scale = content.width() / (toX - fromX), step = Math.max(mXAxis.getGranularity(), 0.001f);
        for (float x = fromX; x < toX; x += step) {
            float at = mXAxis.isCenterAxisLabelsEnabled() ? x + step / 2f : x;
            canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(x), content.left + (at - fromX) * scale,
                    content.bottom - dp(4f), mPaint);
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
        return room;
    }
}
