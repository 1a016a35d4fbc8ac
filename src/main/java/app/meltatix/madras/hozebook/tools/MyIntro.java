/*
 * Intro screen built on material-intro that shows three slides sharing one layout. It hides the
 * back and next buttons so only the call-to-action button is shown, and sets that button's label
 * in a medium sans-serif span. Its base context is wrapped by ViewPump so the Calligraphy default
 * font set up in the Application class applies to its views.
 */
package app.meltatix.madras.hozebook.tools;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;

import app.meltatix.madras.R;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MyIntro extends IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked only below Android O; from O onward the orientation is not set here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setButtonBackVisible(false);
        setButtonNextVisible(false);
        setButtonCtaVisible(true);
        setButtonCtaTintMode(1);

        // CTA label in a medium sans-serif typeface
        TypefaceSpan typefaceSpan = new TypefaceSpan(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "sans-serif-medium" : "sans serif");
        SpannableString buttonCtaLabel = SpannableString.valueOf("شروع");
        // The span covers the whole label, from index 0 to its length, so every character uses the
        // chosen typeface.
        buttonCtaLabel.setSpan(typefaceSpan, 0, buttonCtaLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setButtonCtaLabel(buttonCtaLabel);
        // Page scroll animations last 500 milliseconds.
        setPageScrollDuration(500);

        // Material interpolator for page scrolling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setPageScrollInterpolator(android.R.interpolator.fast_out_slow_in);

        addSlide(new SimpleSlide.Builder()
                .title(R.string.slide_1)
                .description(R.string.slide_1_sub)
                .image(R.drawable.s1)
                .background(R.color.slide_3)
                .backgroundDark(R.color.slide_3)
                .layout(R.layout.slide_canteen)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.slide_2)
                .description(R.string.slide_2_sub)
                .image(R.drawable.s2)
                .background(R.color.slide_2)
                .backgroundDark(R.color.slide_2)
                .layout(R.layout.slide_canteen)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.slide_3)
                .description(R.string.slide_3)
                .image(R.drawable.s3)
                .background(R.color.slide_1)
                .backgroundDark(R.color.slide_1)
                .layout(R.layout.slide_canteen)
                .build());

    }

    /**
     * Wrapping has to happen in attachBaseContext, before any views are inflated, so the ViewPump
     * interceptors can apply fonts to them.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
