/*
 * Static helpers that animate views. They rotate an arrow between 0 and 180 degrees, and grow or
 * shrink a view's height by rewriting its layout height on each animation frame and requesting
 * layout. Expand measures the view first to learn its target height, while collapse starts from
 * the height measured by the last layout pass.
 */
package app.meltatix.madras.hozebook.tools;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Animations {

    public static void toggleArrow(View view, boolean isExpanded, int duration) {
        if (isExpanded) {
            view.animate().setDuration(duration).rotation(180);
        } else {
            view.animate().setDuration(duration).rotation(0);
        }
    }

    public static void expand(final View view, int duration) {
        Animation anim = expandAction(view, duration);
        view.startAnimation(anim);
    }

    private static Animation expandAction(final View view, int duration) {

        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int actualHeight = view.getMeasuredHeight();

        // Set height to 0 for expand down animation
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the height becomes WRAP_CONTENT so the view can resize later;
                // before that it scales linearly, e.g. a measured 200 px at interpolatedTime 0.25
                // gives 50 px.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (actualHeight * interpolatedTime);
                view.requestLayout();
            }
        };

        a.setDuration(duration);
        view.startAnimation(a);
        return a;
    }

    public static void collapse(final View view, int duration) {
        final int actualHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden with GONE; earlier frames shrink it, e.g.
                // 200 px at 0.25 gives 200 - 50 = 150 px.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = actualHeight - (int) (actualHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
        };
        a.setDuration(duration);
        view.startAnimation(a);
    }
}
