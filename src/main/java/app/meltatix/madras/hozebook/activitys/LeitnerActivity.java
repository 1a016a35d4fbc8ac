/*
 * Shows the Leitner home screen: card totals for levels 1 to 5 and for the four card types, all
 * read from DatabaseManager. onCreate binds the views and wires the taps. The start button opens
 * CreateLeitnerActivity, and the settings icon opens LeitnerSettingActivity. Each type panel opens
 * LeitnerListActivity with that type's ordinal in the "type" extra. The counts are filled in
 * onResume rather than onCreate, so they are read again every time the user comes back from those
 * screens.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.meltatix.madras.R;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class LeitnerActivity extends AppCompatActivity {

    private static final String TAG = "LeitnerActivity";

    TextView levelOneCards, levelTwoCards, levelThreeCards, levelFourCards, levelFiveCards;
    TextView wordCountText, descriptiveTestCountText, testCountText, noteCountText, startLearning;
    DatabaseManager db;
    AppCompatImageView back, setting;
    ConstraintLayout descriptiveLeitnerParent, testLeitnerParent, highlightLeitnerParent, wordLeitnerParent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leitner);
        // setStatusBarColor exists from API 21, so older devices keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        // The light navigation bar flag exists from API 26 (O); below that the navigation bar is
        // left as the theme draws it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        // Views must be bound before the listeners below are attached, because every view field
        // starts as null.
        findViews();
        // The database manager is created here so it exists before onResume first runs, since
        // onResume reads all of its counts from it.
        db = new DatabaseManager(this);

        startLearning.setOnClickListener(v -> startActivity(new Intent(this, CreateLeitnerActivity.class)));
        back.setOnClickListener(v -> onBackPressed());
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LeitnerActivity.this, LeitnerSettingActivity.class));
            }
        });

        // The four type panels differ only in the ordinal stored under "type". LeitnerListActivity
        // reads that key back with a default of 0, so the key name and the ordinal scheme must
        // match on both sides.
        wordLeitnerParent.setOnClickListener(v -> {
            Intent intent = new Intent(this, LeitnerListActivity.class);
            intent.putExtra("type", LeitnerType.WORD.ordinal());
            startActivity(intent);
        });
        highlightLeitnerParent.setOnClickListener(v -> {
            Intent intent = new Intent(this, LeitnerListActivity.class);
            intent.putExtra("type", LeitnerType.HIGHLIGHT.ordinal());
            startActivity(intent);
        });
        testLeitnerParent.setOnClickListener(v -> {
            Intent intent = new Intent(this, LeitnerListActivity.class);
            intent.putExtra("type", LeitnerType.TEST.ordinal());
            startActivity(intent);
        });
        descriptiveLeitnerParent.setOnClickListener(v -> {
            Intent intent = new Intent(this, LeitnerListActivity.class);
            intent.putExtra("type", LeitnerType.DESCRIPTIVE.ordinal());
            startActivity(intent);
        });
    }

    /**
     * Looks up every view by id in activity_leitner. An id missing from the layout leaves its
     * field null, and onCreate or onResume then fails when it uses that field.
     */
    private void findViews() {
        levelOneCards = findViewById(R.id.levelOneCards);
        levelTwoCards = findViewById(R.id.levelTwoCards);
        levelThreeCards = findViewById(R.id.levelThreeCards);
        levelFourCards = findViewById(R.id.levelFourCards);
        levelFiveCards = findViewById(R.id.levelFiveCards);

        wordCountText = findViewById(R.id.wordCountText);
        descriptiveTestCountText = findViewById(R.id.descriptiveTestCountText);
        testCountText = findViewById(R.id.testCountText);
        noteCountText = findViewById(R.id.noteCountText);

        startLearning = findViewById(R.id.startLearning);
        back = findViewById(R.id.back);

        setting = findViewById(R.id.setting);

        descriptiveLeitnerParent = findViewById(R.id.descriptiveLeitnerParent);
        testLeitnerParent = findViewById(R.id.testLeitnerParent);
        highlightLeitnerParent = findViewById(R.id.highlightLeitnerParent);
        wordLeitnerParent = findViewById(R.id.wordLeitnerParent);

        setting = findViewById(R.id.setting);
    }

    /**
     * Queries nine counts on every resume: five by level number (1 to 5) and four by type ordinal.
     * Cards changed on the list or learning screens are reflected when the user returns here, and
     * String.valueOf turns each count into the label text.
     */
    @Override
    protected void onResume() {
        super.onResume();
        levelOneCards.setText(String.valueOf(db.getLeitnersLevelCount(1)));
        levelTwoCards.setText(String.valueOf(db.getLeitnersLevelCount(2)));
        levelThreeCards.setText(String.valueOf(db.getLeitnersLevelCount(3)));
        levelFourCards.setText(String.valueOf(db.getLeitnersLevelCount(4)));
        levelFiveCards.setText(String.valueOf(db.getLeitnersLevelCount(5)));
        wordCountText.setText(String.valueOf(db.getLeitnersTypeCount(LeitnerType.WORD.ordinal())));
        testCountText.setText(String.valueOf(db.getLeitnersTypeCount(LeitnerType.TEST.ordinal())));
        // noteCountText shows the HIGHLIGHT count, which matches the highlight panel wired in
        // onCreate.
        noteCountText.setText(String.valueOf(db.getLeitnersTypeCount(LeitnerType.HIGHLIGHT.ordinal())));
        descriptiveTestCountText.setText(String.valueOf(db.getLeitnersTypeCount(LeitnerType.DESCRIPTIVE.ordinal())));
    }

    /**
     * Wraps the base context with ViewPump, so view inflation for this screen passes through
     * ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
