/*
 * Application class whose onCreate runs before any activity is created. It caps the system font
 * scale, starts Firebase Analytics and the Pushe push library, and logs whether Crashlytics saw a
 * crash on the previous run. It also installs a ViewPump interceptor so Calligraphy applies
 * vazir.ttf as the default font, and sets up BigImageViewer with a Glide loader. It keeps itself
 * and its context in static fields so other code can reach them through getInstance and
 * getContext; both return null until onCreate has assigned them.
 */
package app.meltatix.madras.hozebook.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.meltatix.madras.R;

import co.ronash.pushe.Pushe;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class Font extends MultiDexApplication {

    public static final String TAG = Font.class
            .getSimpleName();
    private static Font mInstance;
    /**
     * Fixed at false and never changed here, so isBazarVersion always returns false.
     */
    private static Boolean BAZAR_VERSION = false;
    private static Context context;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        adjustFontScale(getResources().getConfiguration());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        context = this;


        Pushe.initialize(this,false);
        Log.d(TAG, "onCreate: " + FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution());

        final Bundle bundle = new Bundle();

        MultiDex.install(this);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("vazir.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        BigImageViewer.initialize(GlideImageLoader.with(this));

        // Assigned last, so getInstance returns null to anything that calls it earlier inside
        // onCreate.
        mInstance = this;

    }

    public static Boolean isBazarVersion() {
        return BAZAR_VERSION;
    }


    public static Context getContext() {
        return context;
    }

    public void adjustFontScale(Configuration configuration) {
        // Scales above 1.3 are clamped to 1.3 and scaledDensity is recomputed from the clamped
        // value, e.g. fontScale 1.5 on a density-2 screen gives scaledDensity 1.3 × 2 = 2.6;
        // scales at or below 1.3 leave the configuration untouched.
        if (configuration.fontScale > 1.3) {
            Tools.log(TAG, "fontScale=" + configuration.fontScale);
            Tools.log(TAG, "font too big. scale down...");
            configuration.fontScale = (float) 1.3;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    public static synchronized Font getInstance() {
        return mInstance;
    }

    @Override
    public void onTerminate() {
        Tools.log("TAG", "ON_CLOSED");
        super.onTerminate();
    }
}
