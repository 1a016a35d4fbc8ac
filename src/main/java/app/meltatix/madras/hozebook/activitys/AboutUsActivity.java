/*
 * Shows the about screen, colours the status bar on Android 5.0 and later, wires the back button
 * to close it, and labels the installed versionName read from the package manager.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.meltatix.madras.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * About the app: who makes it and which version is installed.
 */
public class AboutUsActivity extends AppCompatActivity {

    AppCompatImageView back;
    TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        back = findViewById(R.id.back);
        versionText = findViewById(R.id.versionText);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(getResources().getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, the label is hidden instead of showing the prefix with no
            // number.
            versionText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so that library's inflation interceptors apply to this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
