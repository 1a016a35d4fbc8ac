// Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart), which is not served here:
// a view that keeps its data and draws it simply, with a legend of each colour and its label. The
// library's renderers, touch handling and zoom are not rebuilt.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mExtraBottomOffset;
    /** How much of each value is drawn, 0-1; animateY runs it up from 0. */
    protected float mPhaseY = 1f;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** The stand-in highlights nothing on tap, so this changes nothing. */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** In dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing::getInterpolation);
        animator.addUpdateListener(a -> {
            mPhaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF content = mViewPortHandler.getContentRect();
        content.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - dp(mExtraBottomOffset));
        // With no data the library writes its no-data text; this stub draws nothing.
        if (mData == null || content.width() <= 0 || content.height() <= 0) return;
        // The description is never drawn; the library draws it unless disabled.
        if (mLegend.isEnabled()) drawLegend(canvas, content);
        drawData(canvas, content);
    }

    /** Colours and labels for the legend, in order. */
    protected abstract void legendEntries(List<Integer> colors, List<String> labels);

    /** Draws the data into content, which the legend has already taken its room from. */
    protected abstract void drawData(Canvas canvas, RectF content);

    /**
     * Lists each colour with its label: vertically at the top corner the legend is aligned to, or
     * in one row under the data; right to left puts the square on the label's right.
     */
    private void drawLegend(Canvas canvas, RectF content) {
        List<Integer> colors = new java.util.ArrayList<>();
        List<String> labels = new java.util.ArrayList<>();
        legendEntries(colors, labels);
        mPaint.setTypeface(mLegend.getTypeface());
        mPaint.setTextSize(dp(10f));
        float box = dp(8f), gap = dp(4f), line = mPaint.getFontSpacing() + dp(mLegend.getYEntrySpace());
        boolean rtl = mLegend.getDirection() == Legend.LegendDirection.RIGHT_TO_LEFT;
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        boolean right = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT;
        // Only a vertical legend aligned TOP sits at the top; the library also tops or centres
        // others.
        float y = vertical && mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? content.top + dp(mLegend.getYOffset()) + line : content.bottom - dp(mLegend.getYOffset());
        // Only RIGHT starts at the right; the library can centre.
        float x = right ? content.right - dp(mLegend.getXOffset()) : content.left + dp(mLegend.getXOffset());
        float widest = 0;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            float w = box + gap + mPaint.measureText(label);
            float left = right ? x - w : x;
            float boxLeft = rtl ? left + w - box : left;
            float textLeft = rtl ? left : left + box + gap;
            mPaint.setColor(colors.get(i));
            canvas.drawRect(boxLeft, y - box, boxLeft + box, y, mPaint);
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(label, textLeft, y, mPaint);
            widest = Math.max(widest, w);
            if (vertical) {
                y += line;
            } else {
                x += (right ? -1 : 1) * (w + dp(mLegend.getXEntrySpace()));
            }
        }
        if (vertical) {
            if (right) content.right -= widest + dp(mLegend.getXOffset()); else content.left += widest + dp(mLegend.getXOffset());
        } else {
            content.bottom -= line + dp(mLegend.getYOffset());
        }
    }
}
