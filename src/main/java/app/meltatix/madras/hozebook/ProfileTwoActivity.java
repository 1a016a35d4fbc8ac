/*
 * A two-tab profile screen whose pages come from profileViewPagerAdapter, with tabs for changing
 * the phone number and editing the profile. It opens on the second tab. onCreate connects the
 * ViewPager to the TabLayout before it relabels the tabs and changes their font, because the tab
 * views exist only after that link. attachBaseContext wraps the context with ViewPump. onDestroy
 * clears the "ax" preference, and both the back icon and the back key close the screen.
 */
package app.meltatix.madras.hozebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.profileViewPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileTwoActivity extends AppCompatActivity {

    AppCompatImageView back;
    ProgressDialog dialog;
    TabLayout tabLayout;
    ViewPager viewPager;
    profileViewPagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_two);
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // The light navigation bar flag needs API 26, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        dialog=new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.submit_info_progress));
        dialog.setCancelable(false);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPagerAdapter = new profileViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);
        // Index 1 is the edit-profile tab, so the screen opens there instead of on the
        // phone-number tab.
        viewPager.setCurrentItem(1);
        // Tabs are created here from the adapter, so getTabAt returns non-null tabs only after
        // this line. The texts set next replace the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(getResources().getString(R.string.change_phone_numbe));
        tabLayout.getTabAt(1).setText(getResources().getString(R.string.edit_profile));
        changeTabsFont();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onDestroy() {
        //reset the stored "ax" value
        SharedPreferences sharedpreferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        // apply writes in the background and does not block onDestroy.
        editor.putString("ax","");
        editor.apply();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Reaches into TabLayout's internal views: its first child is the strip that holds one view
     * per tab. Inside each tab view, every TextView gets the typeface. The method must run after
     * setupWithViewPager, or the strip has no tabs to walk.
     */
    private void changeTabsFont() {

        // createFromAsset throws a RuntimeException if vazir.ttf is not in the assets.
        Typeface typeface= Typeface.createFromAsset(getAssets(), "vazir.ttf");
        for (int j = 0; j < 2; j++) {
            ViewGroup vg = null;
            if (j == 0) {
                vg = (ViewGroup) tabLayout.getChildAt(0);
            } else
                vg = (ViewGroup) tabLayout.getChildAt(0);

            // The count equals the number of tabs, which here is two.
            int tabsCount = vg.getChildCount();
            for (int i = 0; i < tabsCount; i++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);
                int tabChildsCount = vgTab.getChildCount();
                for (int j2 = 0; j2 < tabChildsCount; j2++) {
                    View tabViewChild = vgTab.getChildAt(j2);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(typeface);
                    }
                }
            }
        }
    }
}
