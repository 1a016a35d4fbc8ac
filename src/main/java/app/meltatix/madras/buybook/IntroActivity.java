package app.meltatix.madras.buybook;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.introAdapter;
import app.meltatix.madras.hozebook.models.introModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * First-run intro that MainMenu opens while the first-start flag is set: four swipeable pages,
 * each an introFragment whose enter button clears the flag and goes on to SMS login.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the viewPager id that is looked up below.
        setContentView(R.layout.activity_intro);

        // introAdapter always shows four pages, so four models are built.
        List<introModel> list = new ArrayList<>();
        list.add(new introModel(R.drawable.intro_text1, R.drawable.intro_icon1, R.drawable.intro_line1));
        list.add(new introModel(R.drawable.intro_text2, R.drawable.intro_icon2, R.drawable.intro_line2));
        list.add(new introModel(R.drawable.intro_text3, R.drawable.intro_icon3, R.drawable.intro_line3));
        list.add(new introModel(R.drawable.intro_text4, R.drawable.intro_icon4, R.drawable.intro_line4));

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The adapter gets the activity's own fragment manager, so the pages live and die with
        // this screen.
        viewPager.setAdapter(new introAdapter(getSupportFragmentManager(), list));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes every view this activity inflates through ViewPump's
        // interceptors; without it they are skipped.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
