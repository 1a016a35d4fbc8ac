// Stand-in for material-intro's IntroActivity (com.heinrichreimersoftware:material-intro), which is
// not served here: a plain pager of the added slides over the current slide's background colour,
// with back, next and call-to-action buttons along the bottom. Next and the CTA go to the following
// slide and finish the intro after the last one; back goes to the previous slide.
package com.heinrichreimersoftware.materialintro.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    public static final int BUTTON_CTA_TINT_MODE_BACKGROUND = 1;
    public static final int BUTTON_CTA_TINT_MODE_TEXT = 2;

    private final List<SimpleSlide> slides = new ArrayList<>();
    private FrameLayout root;
    private ViewPager pager;
    private Button buttonBack, buttonNext, buttonCta;
    private int buttonCtaTintMode = BUTTON_CTA_TINT_MODE_BACKGROUND;
    private long pageScrollDuration;
    private Interpolator pageScrollInterpolator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        // Slides are plain views built by this adapter, while the library hosts each slide in a
        // fragment.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = slides.get(position).createView(getLayoutInflater(), container);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // The background, status bar and CTA colours switch only once a page is selected, while
        // the library blends the two slides' colours during the swipe.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showColors();
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The bar holds only three text buttons, while the library's bar uses image buttons and
        // also shows a page indicator.
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        buttonBack = button("<", v -> scrollTo(pager.getCurrentItem() - 1));
        buttonCta = button("", v -> next());
        buttonNext = button(">", v -> next());
        bar.addView(buttonBack);
        bar.addView(buttonCta, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(buttonNext);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private Button button(String label, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(label);
        b.setTextColor(Color.WHITE);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setOnClickListener(listener);
        return b;
    }

    public void addSlide(SimpleSlide slide) {
        slides.add(slide);
        pager.getAdapter().notifyDataSetChanged();
        showColors();
    }

    public void setButtonBackVisible(boolean visible) {
        buttonBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonNextVisible(boolean visible) {
        buttonNext.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonCtaVisible(boolean visible) {
        buttonCta.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** BUTTON_CTA_TINT_MODE_BACKGROUND fills the button with the slide's dark colour; _TEXT colours its label. */
    public void setButtonCtaTintMode(int tintMode) {
        buttonCtaTintMode = tintMode;
        showColors();
    }

    public void setButtonCtaLabel(CharSequence label) {
        buttonCta.setText(label);
    }

    public void setPageScrollDuration(long duration) {
        pageScrollDuration = duration;
    }

    public void setPageScrollInterpolator(int interpolatorRes) {
        pageScrollInterpolator = AnimationUtils.loadInterpolator(this, interpolatorRes);
    }

    private void next() {
        if (pager.getCurrentItem() + 1 < slides.size()) {
            scrollTo(pager.getCurrentItem() + 1);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /** Turns to the page over the set duration and interpolator, by dragging the pager. */
    private void scrollTo(int item) {
        if (item < 0 || item >= slides.size() || pager.isFakeDragging()) return;
        int distance = (item - pager.getCurrentItem()) * pager.getWidth();
        if (pageScrollDuration <= 0 || distance == 0 || !pager.beginFakeDrag()) {
            pager.setCurrentItem(item);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, distance);
        animator.setDuration(pageScrollDuration);
        if (pageScrollInterpolator != null) animator.setInterpolator(pageScrollInterpolator);
        final float[] dragged = {0f};
        animator.addUpdateListener(a -> {
            float now = (float) a.getAnimatedValue();
            pager.fakeDragBy(dragged[0] - now);
            dragged[0] = now;
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pager.endFakeDrag();
                pager.setCurrentItem(item, false);
            }
        });
        animator.start();
    }

    private void showColors() {
        if (slides.isEmpty()) return;
        SimpleSlide slide = slides.get(pager.getCurrentItem());
        int dark = ContextCompat.getColor(this, slide.getBackgroundDark() != 0 ? slide.getBackgroundDark() : slide.getBackground());
        root.setBackgroundColor(ContextCompat.getColor(this, slide.getBackground()));
        getWindow().setStatusBarColor(dark);
        if (buttonCtaTintMode == BUTTON_CTA_TINT_MODE_BACKGROUND) {
            buttonCta.setBackgroundColor(dark);
            buttonCta.setTextColor(Color.WHITE);
        } else {
            buttonCta.setBackgroundColor(Color.TRANSPARENT);
            buttonCta.setTextColor(dark);
        }
    }
}
