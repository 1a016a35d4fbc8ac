/*
 * Shows the result screen of a descriptive workbook test and lets the user save that result to a
 * server. The answer list arrives as the serializable intent extra "WORKBOOK_ANSWER" and fills a
 * RecyclerView. Its scores are summed into a total, an achieved and a missed score, which are
 * written to three labels. Saving goes through Ion as a form POST, gated in turn by login, the
 * static TEST_SAVED flag and connectivity, and each outcome is reported in a non-swipeable
 * right-to-left snackbar. The static fields QUESTION_POSITION, TEST_SAVED and listener are how
 * other code learns which question was tapped, whether the test was saved, and when to close along
 * with this screen.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.AnswerAdapter;
import app.meltatix.madras.hozebook.adapter.AnswerDescriptiveAdapter;
import app.meltatix.madras.hozebook.interfaces.FinishListener;
import app.meltatix.madras.hozebook.interfaces.ScrollViewListener;
import app.meltatix.madras.hozebook.interfaces.questionSelectListener;
import app.meltatix.madras.hozebook.models.DescriptiveTestModel;
import app.meltatix.madras.hozebook.tools.DisableSwipeBehavior;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import views.ScrollViewExt;

/**
 * A single onClick handles the three tappable views by comparing the clicked view against each
 * stored reference.
 */
public class TestDescriptiveWorkbookActivity extends AppCompatActivity implements  View.OnClickListener {
    RecyclerView answerRecyclerView;
    AnswerDescriptiveAdapter answerAdapter;
    /**
     * The same list instance is handed to the adapter, so it is refilled in place and never
     * reassigned; replacing it would leave the adapter showing the old list.
     */
    List<DescriptiveTestModel> testModelList = new ArrayList<>();
    SharedPreferences shared;
    ProgressDialog dialog;
    public DatabaseManager db;
    /**
     * Static, so it outlives this instance and can be read elsewhere; init overwrites it from the
     * intent, and it becomes true only after a successful save.
     */
    public static Boolean TEST_SAVED = false;
    /**
     * -1 means no question was chosen; a row tap stores the tapped position here just before the
     * activity closes.
     */
    public static int QUESTION_POSITION = -1;
    TextView yourScoreText,missedScoreText,finalScoreNum;
    /**
     * score is the sum of every item's maximum score, yourScore the raw sum of earned scores,
     * yourScoreFloat that sum rounded to two decimals, and missedScore the total minus the rounded
     * value.
     */
    float score=0,yourScore=0,yourScoreFloat=0,missedScore=0;
    RelativeLayout viewQuestionParent, saveTestParent;

    ScrollViewExt mainScrollView;
    ConstraintLayout buttonParent;
    /**
     * Remembers the state the button bar was last moved to, so its fade or scale animation runs
     * only on a change and not on every scroll event.
     */
    Boolean BUTTON_PARENT_VISIBLE = true;
    Guideline guideButtons1;
    AppCompatImageView back;
    /**
     * Static callback set from outside; when the user confirms leaving, it is notified before this
     * activity finishes, if it is not null.
     */
    public static FinishListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_descriptive_workbook);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // The navigation bar colour and decor flags are changed only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(-2147483632);
        }
        init();
    }

    private void init()
    {
        // Reset on each creation so a position left over from an earlier instance is not read as a
        // new choice.
        QUESTION_POSITION = -1;
        // This static listener is shared by every AnswerAdapter; a tap there records the position
        // and closes this screen at once, with no delay.
        AnswerAdapter.listener = new questionSelectListener() {
            @Override
            public void onClick(int position) {
                QUESTION_POSITION = position;
                finish();
            }
        };
        // When the extra is absent the default false is used, so saving is allowed.
        TEST_SAVED = getIntent().getBooleanExtra("TEST_SAVED", false);
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        db = new DatabaseManager(this);
        dialog = new ProgressDialog(this);

        yourScoreText = (TextView)findViewById(R.id.yourScoreText);
        missedScoreText = (TextView)findViewById(R.id.missedScoreText);
        finalScoreNum = (TextView)findViewById(R.id.finalScoreNum);

        answerRecyclerView = (RecyclerView) findViewById(R.id.answerRecyclerView);
        // The adapter is built over the still-empty list; it is filled just below and refreshed
        // with notifyDataSetChanged.
        answerAdapter = new AnswerDescriptiveAdapter(TestDescriptiveWorkbookActivity.this, testModelList);
        answerRecyclerView.setAdapter(answerAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        answerRecyclerView.setLayoutManager(layoutManager);
        answerRecyclerView.setNestedScrollingEnabled(false);

        testModelList.clear();
        // The extra must be present, since addAll on a null collection throws
        // NullPointerException; the cast is unchecked, so the extra must really hold
        // DescriptiveTestModel items.
        testModelList.addAll((List<DescriptiveTestModel>) getIntent().getSerializableExtra("WORKBOOK_ANSWER"));
        answerAdapter.notifyDataSetChanged();

        // Both sums start from the field initialisers of zero; an empty list leaves every score at
        // 0, and the labels then show "0".
        for (int i=0; i<testModelList.size(); i++)
        {
            score = score + testModelList.get(i).getScore();
            yourScore = yourScore + testModelList.get(i).getYourScore();
        }

        // Rounds through text: "#.##" keeps at most two decimals, and the US symbols force a '.'
        // separator that Float.valueOf can parse on any device locale. For example 7.456 becomes
        // "7.46" and then 7.46f, while 7.0 becomes "7" and then 7.0f.
        yourScoreFloat = Float.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(yourScore));

        // Whole numbers are shown without ".0": 3.0 prints "3" through the int cast and 2.5 prints
        // "2.5". The test uses the unrounded yourScore, while the text uses the rounded value.
        if (yourScore - (int) yourScore != 0) {
            yourScoreText.setText(yourScoreFloat + "");
        }
        else {
            yourScoreText.setText((int)yourScoreFloat + "");
        }

        // Taken from the rounded score, so the two labels are based on the same earned value;
        // missedScore itself is not rounded and prints whatever float the subtraction gives.
        missedScore = score - yourScoreFloat;

        if (missedScore - (int) missedScore != 0) {
            missedScoreText.setText(missedScore + "");
        }
        else {
            missedScoreText.setText((int)missedScore + "");
        }

        // Same whole-number check for the total: 10.0 shows "10", 9.5 shows "9.5".
        if (score - (int) score != 0) {
            finalScoreNum.setText(score + "");
        }
        else {
            finalScoreNum.setText((int)score + "");
        }

        guideButtons1 = findViewById(R.id.guideButtons1);
        buttonParent = findViewById(R.id.buttonParent);
        back = findViewById(R.id.back);
        viewQuestionParent = findViewById(R.id.viewQuestionParent);
        saveTestParent = findViewById(R.id.saveTestParent);

        mainScrollView = (ScrollViewExt) findViewById(R.id.mainScrollView);
        // Hide the button bar once the user scrolls to the bottom, show it again otherwise
        mainScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {

                // diff is the bottom edge of the last child minus the bottom of the visible
                // window. For example, a child bottom of 2000, a height of 800 and a scrollY of
                // 1200 give 0, meaning the view is scrolled fully to the end; any other value
                // counts as not at the bottom.
                int diff = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom()-(scrollView.getHeight()+scrollView.getScrollY()));
                if(diff == 0) {
                    if (BUTTON_PARENT_VISIBLE)
                    {
                        // The flag is flipped before the animation starts, so further scroll
                        // events at the bottom do not restart the fade.
                        BUTTON_PARENT_VISIBLE = false;
                        Animation animation=AnimationUtils.loadAnimation(TestDescriptiveWorkbookActivity.this,R.anim.fade_out_250ms);
                        buttonParent.startAnimation(animation);
                        // The listener is attached after startAnimation, but its end callback
                        // fires later on the main thread. GONE is applied only once the fade has
                        // finished, so the fade stays visible.
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                buttonParent.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
                else
                {
                    if (!BUTTON_PARENT_VISIBLE)
                    {
                        BUTTON_PARENT_VISIBLE = true;
                        Animation animation=AnimationUtils.loadAnimation(TestDescriptiveWorkbookActivity.this,R.anim.scale_in);
                        buttonParent.startAnimation(animation);
                        // On the way back the bar becomes VISIBLE at once, and the scale-in
                        // animation plays over it.
                        buttonParent.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Runs once 350 ms after init and forces the scroll view back to the top once the list has
        // had time to lay out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScrollView.scrollTo(0, 0);
            }
        },350);

        // A tap on a descriptive answer row stores the position first, so it is already set when
        // the screen closes 150 ms later.
        AnswerDescriptiveAdapter.listener = new questionSelectListener() {
            @Override
            public void onClick(final int position) {
                QUESTION_POSITION = position;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },150);
            }
        };
        // Must run after the views above are looked up; otherwise the click listeners would be set
        // on null references.
        setListener();
    }

    private void setListener()
    {
        viewQuestionParent.setOnClickListener(TestDescriptiveWorkbookActivity.this);
        saveTestParent.setOnClickListener(TestDescriptiveWorkbookActivity.this);
        back.setOnClickListener(TestDescriptiveWorkbookActivity.this);
    }

    /**
     * Shows a non-cancelable progress dialog, then posts the test result as form fields. Missing
     * integer extras are sent as "-1", the true, false and none counts are fixed at "-1", the date
     * is empty, the result is the rounded yourScoreFloat, and the final value is the total score.
     */
    private void saveTest()
    {
        dialog.setMessage(getResources().getString(R.string.save_exam_progress_msg));
        dialog.setCancelable(false);
        dialog.show();
        Tools.log("TAG", "BOOK ID : " + getIntent().getIntExtra("BOOK_ID", -1));
        Ion.with(TestDescriptiveWorkbookActivity.this).load(Tools.getMainAddress()+"api/v2/SaveAzmoon")
                .setBodyParameter("term","1")
                .setBodyParameter("mac", Tools.getMacAddr(TestDescriptiveWorkbookActivity.this))
                .setBodyParameter("token",
                        shared.getString("token","")).setBodyParameter("bookid",
                String.valueOf(getIntent().getIntExtra("BOOK_ID", -1))).setBodyParameter("azmoon_type","2")
                .setBodyParameter("azmoon_time",
                        String.valueOf(getIntent().getIntExtra("TEST_TIME", -1))).setBodyParameter("azmoon_questions",
                String.valueOf(getIntent().getIntExtra("TEST_COUNT", -1))).setBodyParameter("azmoon_true",
                "-1").setBodyParameter("azmoon_false",
                "-1").setBodyParameter("azmoon_none",
                "-1").setBodyParameter("azmoon_result",String.valueOf(yourScoreFloat)).setBodyParameter("azmoon_final",String.valueOf(score))
                .setBodyParameter("azmoon_mahdoode",getIntent().getStringExtra("TEST_RANGE")).setBodyParameter("azmoon_date",
                "")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                // A null result is treated as a failed request and gets the generic server-problem
                // message.
                if (result != null)
                {
                    // Compares the JSON text of "done": a JSON boolean true prints as true and
                    // matches, but the string "true" prints with quotes and does not. The response
                    // must contain "done", since get returns null for a missing key.
                    if (result.get("done").toString().equals("true")) {
                        Snackbar snackbar = Snackbar.make(saveTestParent, "آزمون با موفقیت ذخیره شد", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();

                        // Once the snackbar has been laid out, its layout params are swapped for a
                        // DisableSwipeBehavior when it sits in a CoordinatorLayout. The listener
                        // then removes itself, so this runs only once.
                        snackbarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
                                if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layoutParams;
                                    params.setBehavior(new DisableSwipeBehavior());
                                    snackbar.getView().setLayoutParams(params);
                                }
                                snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                        // Only a confirmed save sets the flag; later save taps then show the
                        // already-saved message instead of sending again.
                        TEST_SAVED = true;
                    } else {

                        Snackbar snackbar = Snackbar.make(saveTestParent, "مشکلی در ذخیرۀ آزمون بوجود آمده است", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                        snackbarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
                                if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layoutParams;
                                    params.setBehavior(new DisableSwipeBehavior());
                                    snackbar.getView().setLayoutParams(params);
                                }
                                snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                }
                else
                {
                    Snackbar snackbar = Snackbar.make(saveTestParent, getResources().getString(R.string.toast_server_problem) , Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                    snackbarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
                            if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layoutParams;
                                params.setBehavior(new DisableSwipeBehavior());
                                snackbar.getView().setLayoutParams(params);
                            }
                            snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                // Reached after each of the three outcomes, so the progress dialog is closed
                // whether the save succeeded, was refused or failed.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that view inflation in this activity goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {

        // Closes without touching QUESTION_POSITION, so the value stays -1 unless a question row
        // was tapped earlier.
        if (view == viewQuestionParent) {
            finish();
        }

        else if (view == saveTestParent) {

            // Checks run in order: login first, then whether the test was already saved, and only
            // then connectivity, so an unsaved, logged-in user offline gets the no-connection
            // message.
            if (Tools.login(TestDescriptiveWorkbookActivity.this)) {

                if (!TEST_SAVED) {
                    if (Tools.isOnline(TestDescriptiveWorkbookActivity.this)) {

                        saveTest();
                    } else {
                        Snackbar snackbar = Snackbar.make(saveTestParent, "عدم اتصال به اینترنت", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                        snackbarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
                                if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layoutParams;
                                    params.setBehavior(new DisableSwipeBehavior());
                                    snackbar.getView().setLayoutParams(params);
                                }
                                snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(saveTestParent, "آزمون ذخیره شده است", Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                    snackbarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
                            if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layoutParams;
                                params.setBehavior(new DisableSwipeBehavior());
                                snackbar.getView().setLayoutParams(params);
                            }
                            snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            } else {
                Snackbar snackbar = Snackbar.make(saveTestParent, "ابتدا وارد حساب کاربری خود شوید", Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
                snackbarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
                        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layoutParams;
                            params.setBehavior(new DisableSwipeBehavior());
                            snackbar.getView().setLayoutParams(params);
                        }
                        snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
        else if (view == back)
        {
            // Same confirmation as onBackPressed; closing happens only through the positive
            // button.
            AlertDialog.Builder builder = new AlertDialog.Builder(TestDescriptiveWorkbookActivity.this);
            builder.setMessage(getResources().getString(R.string.exit_exam_progress_msg));
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The finish listener is optional, so it is called only when one has been set.
                    if (listener != null) {
                        listener.finishActivity();
                    }
                    // This class does not override finish, so super.finish() is the plain Activity
                    // finish; it is called through the outer class because this code runs inside
                    // an anonymous listener.
                    TestDescriptiveWorkbookActivity.super.finish();
                }
            });
            // The negative button only closes the dialog, and the activity stays open.
            builder.setNegativeButton("خیر", (dialog, id) -> {
                dialog.dismiss();
                dialog.cancel();
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed, so the back key alone never closes this screen; only
        // the dialog's positive button does, after notifying listener when one is set.
        AlertDialog.Builder builder = new AlertDialog.Builder(TestDescriptiveWorkbookActivity.this);
        builder.setMessage(getResources().getString(R.string.exit_exam_progress_msg));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.finishActivity();
                }
                TestDescriptiveWorkbookActivity.super.finish();
            }
        });
        builder.setNegativeButton("خیر", (dialog, id) -> {
            dialog.dismiss();
            dialog.cancel();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
