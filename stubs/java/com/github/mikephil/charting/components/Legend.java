// Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart), which is not served here:
// where and how the legend lists each colour with its label.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendVerticalAlignment {TOP, CENTER, BOTTOM}

    public enum LegendHorizontalAlignment {LEFT, CENTER, RIGHT}

    public enum LegendOrientation {HORIZONTAL, VERTICAL}

    public enum LegendDirection {LEFT_TO_RIGHT, RIGHT_TO_LEFT}

    LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    LegendDirection mDirection = LegendDirection.LEFT_TO_RIGHT;
    float mXEntrySpace = 6f;
    float mYEntrySpace = 0f;

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public LegendOrientation getOrientation() {
        return mOrientation;
    }

    public void setDirection(LegendDirection value) {
        mDirection = value;
    }

    public LegendDirection getDirection() {
        return mDirection;
    }

    /** The stand-in always keeps the legend beside the data, so this changes nothing. */
    public void setDrawInside(boolean value) {
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    /**
     * Offsets come back exactly as set, 5 by default, while the library converts offsets from dp
     * to pixels when they are set, so its getters give pixels.
     */
    public float getXOffset() {
        return mXOffset;
    }

    public float getYOffset() {
        return mYOffset;
    }
}
