/*
 * Runs a timed multiple-choice test over questions loaded from the local database, shown one per
 * page in a horizontal, snapping list whose back, next and finish buttons appear or hide as the
 * visible position changes. A countdown timer and a guideline animation both run for the test time
 * taken from the launching intent. Once the user confirms finishing, or the timer's closing
 * fade-out ends, the static END_TEST flag switches the screen to review mode and the answers can
 * be opened in TestWorkbookActivity. That screen's static QUESTION_POSITION, TEST_SAVED and
 * listener are read or set here. A final test's score is kept in preferences and posted to the
 * server when the screen is destroyed.
 */
package app.meltatix.madras.hozebook.activitys;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.api.Api;
import app.meltatix.madras.hozebook.adapter.TestAdapter;
import app.meltatix.madras.hozebook.interfaces.FinishListener;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.models.responses.SaveTagResponse;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements View.OnClickListener itself, so every view registered in setListeners reaches the
 * single onClick below, which tells the views apart by comparing references.
 */
public class TestActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so one value is shared by every instance of this screen and outlives it. init resets
     * it to false for each new test. Once true, scrolling and clicks stop changing the back, next
     * and finish buttons, the timer stops writing its text, and back opens the workbook instead of
     * asking to quit.
     */
    public static Boolean END_TEST = false;
    /**
     * Static and reset in init. onResume sets it true on the first return in review mode. While it
     * is false, that return scrolls to question 1. Once it is true, the menu hides the finish item
     * and shows the workbook item.
     */
    public static Boolean WORKBOOK_VISIBLE = false;
    private static final String TAG = "TestActivity";
    /**
     * Filled only in onDestroy for a final test. They start at 0 as int fields and are counted
     * once over the whole list.
     */
    int incorrectAnswerCount,correctAnswerCount,withoutAnswerCount;
    SharedPreferences shared;
    /**
     * These three flags record what the back, next and finish buttons are meant to show, so a
     * scroll or click only animates a button whose state changes. The starting values match
     * question 1: back hidden, next shown, finish hidden. A flag can lead the real visibility by
     * up to one fade, because INVISIBLE is only set when the fade-out ends.
     */
    Boolean BACK_QUESTION_VISIBLE = false;
    Boolean NEXT_QUESTION_VISIBLE = true;
    Boolean FINISH_VISIBLE = false;
    /**
     * Set by onPause, so onResume does its review-mode work only when the user comes back, not on
     * the first resume after onCreate.
     */
    Boolean ON_RESUME = false;
    RecyclerView testRecyclerView;
    TestAdapter testAdapter;
    LinearLayoutManager linearLayoutManager;
    PagerSnapHelper pagerSnapHelper;
    TextView questionNumberText, allQuestionText, title;
    /**
     * Owned here and given by reference to the adapter, so it is filled in place and followed by
     * notifyDataSetChanged rather than replaced. The whole list is also passed to the workbook as
     * a Serializable extra.
     */
    List<TestModel> testModelList = new ArrayList<>();
    /**
     * Index from 0 of the question on screen. The scroll listener, the back and next clicks and
     * onResume update it. The menu reads it to pick the question to add to Leitner.
     */
    int nowPosition = 0;
    RelativeLayout workbookParent,backQuestionParent,nextQuestionParent,finishParent;
    RelativeLayout timeRemainParent;
    DatabaseManager db;
    TextView timeRemain;
    View timeSeekBar;
    /**
     * setAnim moves this guideline's guidePercent from 1 to 0 over the test time, and onResume
     * pins it at 0 in review mode.
     */
    Guideline guide1;
    /**
     * Width of timeRemainParent. It stays 0 until the runnable posted in init runs after the first
     * layout pass.
     */
    int timeSeekBarWidth = 0;
    /**
     * Stays -1 until init reads the "id" extra. It keys the database queries, the preference keys
     * and the extras sent to the workbook.
     */
    int bookID = -1;
    PopupMenu popupMenu;
    AppCompatImageView menu;
    AppCompatImageView back;
    /**
     * Colours the system bars, then calls init. init has to come after setContentView because it
     * looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        // From API 26 the navigation bar is made transparent and the light-navigation-bar flag can
        // be applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            window.getDecorView().setSystemUiVisibility(                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR |
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        init();
    }

    /**
     * Sets up the screen in a fixed order. First the static flags are reset, then the views are
     * found. The adapter and layout manager are attached before testGetData fills the list and
     * starts the timers. The scroll listener and the workbook hook come last. Resetting the static
     * flags here keeps an earlier test's review mode from carrying into a new one.
     */
    private void init() {
        END_TEST = false;
        WORKBOOK_VISIBLE = false;
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        db = new DatabaseManager(this);

        // Without an "id" extra this is -1, and isSell and the queries below receive -1.
        bookID = getIntent().getIntExtra("id", -1);

        menu = findViewById(R.id.menu);
        back = findViewById(R.id.back);
        backQuestionParent = findViewById(R.id.backQuestionParent);
        nextQuestionParent = findViewById(R.id.nextQuestionParent);
        finishParent = findViewById(R.id.finishParent);
        workbookParent = findViewById(R.id.workbookParent);
        timeRemain = findViewById(R.id.timeRemain);
        timeSeekBar = findViewById(R.id.timeSeekBar);
        timeRemainParent = findViewById(R.id.timeRemainParent);
        guide1 = findViewById(R.id.guide1);
        questionNumberText = findViewById(R.id.questionNumberText);
        allQuestionText = findViewById(R.id.allQuestionText);
        title = findViewById(R.id.title);

        // getWidth returns 0 before the view is measured, so the read is posted to run after
        // layout.
        timeRemainParent.post(new Runnable() {
            @Override
            public void run() {
                timeSeekBarWidth = timeRemainParent.getWidth();
            }
        });

        // The same isSell check picks the title here and the query in testGetData: sold books get
        // the full title, other books a second title.
        if (db.isSell(bookID))
            title.setText("آزمون تستی");
        else
            title.setText("آزمون تستی - آزمایشی");

        testRecyclerView = findViewById(R.id.testRecyclerView);
        testAdapter = new TestAdapter(this, testModelList);
        // Horizontal with reverseLayout true, so items run in the reverse of the normal direction.
        // Adapter positions still count from 0 for the first question.
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        testRecyclerView.setAdapter(testAdapter);
        testRecyclerView.setLayoutManager(linearLayoutManager);


        // Makes each fling settle on exactly one question, which is what lets findSnapView in the
        // scroll listener report the current page.
        pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(testRecyclerView);


        // Runs after the adapter is attached, so its notifyDataSetChanged reaches the list. It
        // also starts the timer and the guideline animation, so the test time counts from here.
        testGetData();

        // Keeps the counter and the button set in step with swipes. It fires on every scroll-state
        // change, including the start of a drag, so the position is read from the snapped view
        // each time rather than worked out from scroll offsets.
        testRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                View snapView = pagerSnapHelper.findSnapView(linearLayoutManager);
                // Stays 0 when no view is snapped, for example with an empty list. Then the
                // first-question branch runs and nowPosition becomes 0.
                int position = 0;
                if (snapView != null) {
                    position = linearLayoutManager.getPosition(snapView);

                    // The counter shows "/n" with n counted from 1, so position 4 shows "/5". The
                    // total is in allQuestionText.
                    questionNumberText.setText("/" + String.valueOf(position + 1));
                }

                // In review mode the buttons are left alone, and only the counter and nowPosition
                // follow the swipe.
                if (!END_TEST) {

                    // First question: hide back, show next, and hide finish if it was up. With a
                    // list of one question, position 0 is also the last index, but this branch is
                    // tested first and takes it.
                    if (position == 0) {

                        // The flag is cleared at once, but the view only becomes INVISIBLE when
                        // the fade ends. A view animation does not change visibility, so without
                        // the listener the button would reappear once the fade finished.
                        if (BACK_QUESTION_VISIBLE) {

                            BACK_QUESTION_VISIBLE = false;

                            Animation anim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_out_250ms);
                            backQuestionParent.startAnimation(anim);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    backQuestionParent.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                        }

                        if (!NEXT_QUESTION_VISIBLE) {

                            NEXT_QUESTION_VISIBLE = true;

                            nextQuestionParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                            nextQuestionParent.setVisibility(View.VISIBLE);

                            // Finish is checked only inside this block. The code keeps finish
                            // shown only while next is hidden, so bringing next back is the moment
                            // to fade finish out.
                            if (FINISH_VISIBLE) {

                                FINISH_VISIBLE = false;

                                Animation anim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_out_250ms);
                                finishParent.startAnimation(anim);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        finishParent.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                            }

                        }

                    } else if (position == testModelList.size() - 1) {

                        // Last question, for example position 9 of 10: show back, then fade next
                        // out. Finish is brought in only from that fade's end callback, so next
                        // and finish do not appear at once.
                        if (!BACK_QUESTION_VISIBLE) {

                            BACK_QUESTION_VISIBLE = true;

                            backQuestionParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                            backQuestionParent.setVisibility(View.VISIBLE);

                        }

                        if (NEXT_QUESTION_VISIBLE) {

                            NEXT_QUESTION_VISIBLE = false;

                            Animation anim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_out_250ms);
                            nextQuestionParent.startAnimation(anim);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    nextQuestionParent.setVisibility(View.INVISIBLE);

                                    // Runs in the end callback, 250 ms after the fade began, so
                                    // finish appears only after next has gone.
                                    if (!FINISH_VISIBLE) {

                                        FINISH_VISIBLE = true;

                                        finishParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                                        finishParent.setVisibility(View.VISIBLE);

                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                        }
                    } else {

                        // Any middle position, for example 1 to 8 of 10: back and next are both
                        // shown, and finish is faded out if it was up.
                        if (!BACK_QUESTION_VISIBLE) {

                            BACK_QUESTION_VISIBLE = true;

                            backQuestionParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                            backQuestionParent.setVisibility(View.VISIBLE);

                        }

                        if (!NEXT_QUESTION_VISIBLE) {

                            NEXT_QUESTION_VISIBLE = true;

                            nextQuestionParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                            nextQuestionParent.setVisibility(View.VISIBLE);

                            if (FINISH_VISIBLE) {

                                FINISH_VISIBLE = false;

                                Animation anim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_out_250ms);
                                finishParent.startAnimation(anim);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        finishParent.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                            }

                        }
                    }
                }

                // Stored after the button logic, so the back and next clicks step from the page
                // the user swiped to.
                nowPosition = position;
            }
        });

        // Static hook on the workbook screen, replaced by each new instance of this screen,
        // through which the workbook can close this test screen.
        TestWorkbookActivity.listener = new FinishListener() {
            @Override
            public void finishActivity() {
                finish();
            }
        };

        setListeners();
    }

    /**
     * All six views share this activity as their listener, and onClick tells them apart by
     * reference, so a new button needs both a line here and a branch there.
     */
    private void setListeners() {
        backQuestionParent.setOnClickListener(this);
        nextQuestionParent.setOnClickListener(this);
        finishParent.setOnClickListener(this);
        workbookParent.setOnClickListener(this);
        menu.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * Counts down from time milliseconds, ticking each second, and writes the rest as
     * minutes:seconds. For time = 90000, a tick at 65000 ms gives 65000 / 60000 = 1 and 65000 %
     * 60000 / 1000 = 5, shown as "1:05". The timer is kept in no field, so it runs to its end even
     * after END_TEST is set, and its ticks then simply stop writing.
     */
    private void setTimer(float time) {

        // The cast to long drops any fraction. A missing TEST_TIME extra gives -1 * 60000, a
        // negative length, and CountDownTimer then calls onFinish as soon as it starts.
        CountDownTimer cTimer = new CountDownTimer((long) time, 1000) {
            public void onTick(long millisUntilFinished) {
                // Once the test has ended the clock text is no longer overwritten, so review mode
                // keeps its own text.
                if (!END_TEST) {
                    long sec = millisUntilFinished % 60000 / 1000;
                    if (sec < 10)
                        timeRemain.setText(millisUntilFinished / 60000 + ":0" + sec);
                    else
                        timeRemain.setText(millisUntilFinished / 60000 + ":" + sec);
                }
            }

            // Writes the end-of-time text and fades the back and next buttons out with one shared
            // Animation object. END_TEST is set, and finish shown, only in that animation's end
            // callback.
            public void onFinish() {


                timeRemain.setText("پایان زمان آزمون");

                Animation anim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_out_250ms);

                // The listener is attached after startAnimation, which still works because the
                // animation only begins on a later frame.
                if (NEXT_QUESTION_VISIBLE) {
                    nextQuestionParent.startAnimation(anim);
                }

                if (BACK_QUESTION_VISIBLE) {
                    backQuestionParent.startAnimation(anim);
                }

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Skips the switch when END_TEST is already true, for example after the
                        // user already confirmed finishing.
                        if (!END_TEST) {
                            END_TEST = true;

                            if (NEXT_QUESTION_VISIBLE)
                                nextQuestionParent.setVisibility(View.INVISIBLE);

                            if (BACK_QUESTION_VISIBLE)
                                backQuestionParent.setVisibility(View.INVISIBLE);

                            // Finish is brought in unless it is already up, as it is when time
                            // runs out on the last question.
                            if (!FINISH_VISIBLE) {
                                finishParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                                finishParent.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        };
        cTimer.start();
    }

    /**
     * Moves guide1 from 1 to 0 over time milliseconds. ValueAnimator's default interpolator eases
     * at both ends, so halfway through a 10-minute test the value is exactly 0.5 but changes more
     * slowly near the start and end.
     */
    private void setAnim(float time) {
        ValueAnimator animator = ValueAnimator.ofFloat((float) 1, (float) 0);
        animator.setDuration((long) (time));
        animator.addUpdateListener(valueAnimator -> {
            // get the value the interpolator is at
            Float value = (Float) animator.getAnimatedValue();

            // After the test ends the animator keeps running but no longer moves the guide, so the
            // 0 set in onResume stays.
            if (!END_TEST) {
                // guidePercent takes effect only through setLayoutParams, so the params are
                // fetched, changed and set back.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide1.getLayoutParams();
                params.guidePercent = value;
                guide1.setLayoutParams(params);
            }

        });
        animator.start();
    }

    /**
     * Fills testModelList from the database according to the launching intent, then sets the
     * counter texts and starts the timer and guideline for TEST_TIME minutes. A sold book uses
     * createdTest, with TYPE picking the source. ALL_TERMS passes 3 as the last argument, TERM1
     * passes 1 and TERM2 passes 2, and BETWEEN_PAGE passes the START_PAGE to END_PAGE range. Any
     * other book gets createdTestWithoutRandom over the page range, whatever TYPE says.
     */
    private void testGetData() {
        if (db.isSell(bookID)) {
            // A sold book needs the TYPE extra: without it getStringExtra returns null and equals
            // throws a NullPointerException. A TYPE matching none of the four values leaves the
            // list empty.
            if (getIntent().getStringExtra("TYPE").equals("ALL_TERMS")) {
                Tools.log("TEST_TYPE", "ALL_TERMS");
                testModelList.addAll(db.createdTest("TERM", bookID, getIntent().getIntExtra("TEST_COUNT", -1), -1, -1, 3));
            } else if (getIntent().getStringExtra("TYPE").equals("BETWEEN_PAGE")) {
                Tools.log("TEST_TYPE", "RANGE");
                // Missing page extras default to 0.
                int start = getIntent().getIntExtra("START_PAGE", 0);
                int end = getIntent().getIntExtra("END_PAGE", 0);
                testModelList.addAll(db.createdTest("PAGES", bookID, getIntent().getIntExtra("TEST_COUNT", -1), start, end, -1));
            } else if (getIntent().getStringExtra("TYPE").equals("TERM1")) {
                testModelList.addAll(db.createdTest("TERM", bookID, getIntent().getIntExtra("TEST_COUNT", -1), -1, -1, 1));
                Tools.log("TEST_TYPE", "TERM1" + " " + testModelList.size());
            } else if (getIntent().getStringExtra("TYPE").equals("TERM2")) {
                Tools.log("TEST_TYPE", "TERM2");
                testModelList.addAll(db.createdTest("TERM", bookID, getIntent().getIntExtra("TEST_COUNT", -1), -1, -1, 2));
            }
        } else {
            int start = getIntent().getIntExtra("START_PAGE", 0);
            int end = getIntent().getIntExtra("END_PAGE", 0);
            testModelList.addAll(db.createdTestWithoutRandom("PAGES", bookID, getIntent().getIntExtra("TEST_COUNT", -1), start, end, -1));
        }

        // The adapter holds this same list, so one data-set notice is enough to show the added
        // questions.
        testAdapter.notifyDataSetChanged();
        questionNumberText.setText("/1");
        allQuestionText.setText(testModelList.size() + "");

        Tools.log("TAG", "LIST SIZE : " + testModelList.size());

        // TEST_TIME is in minutes, and multiplying by 60000 turns it into milliseconds, so 15
        // becomes 900000. The timer and the guideline get the same length, so they end together.
        setTimer(getIntent().getFloatExtra("TEST_TIME", -1) * 60000);
        setAnim(getIntent().getFloatExtra("TEST_TIME", -1) * 60000);

    }

    /**
     * Wraps the base context with ViewPump so that views inflated by this activity pass through
     * its interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * One handler for the six views registered in setListeners, branching on which view was
     * tapped.
     */
    @Override
    public void onClick(View view) {
        if (view == backQuestionParent) {

            // Back is ignored on the first question. Elsewhere it steps exactly one question back.
            if (nowPosition > 0) {

                nowPosition--;

                // The jump is instant and not a fling, so this branch updates the counter and
                // button state itself rather than waiting for the scroll listener.
                testRecyclerView.scrollToPosition(nowPosition);

                questionNumberText.setText("/" + String.valueOf(nowPosition + 1));

                if (!END_TEST) {

                    // A step back lands at most on the second-to-last index, never the last, so
                    // only two cases exist. With 10 questions, back from 1 lands on 0 and hides
                    // back.
                    if (nowPosition == 0) {

                        if (BACK_QUESTION_VISIBLE) {

                            BACK_QUESTION_VISIBLE = false;

                            Animation anim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_out_250ms);
                            backQuestionParent.startAnimation(anim);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    backQuestionParent.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                        }

                        if (!NEXT_QUESTION_VISIBLE) {

                            NEXT_QUESTION_VISIBLE = true;

                            nextQuestionParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                            nextQuestionParent.setVisibility(View.VISIBLE);

                            if (FINISH_VISIBLE) {

                                FINISH_VISIBLE = false;

                                Animation anim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_out_250ms);
                                finishParent.startAnimation(anim);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        finishParent.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                            }

                        }

                    } else {

                        // Middle question, for example stepping back from 9 to 8: back and next
                        // are shown, and finish fades out if it was up.
                        if (!BACK_QUESTION_VISIBLE) {

                            BACK_QUESTION_VISIBLE = true;

                            backQuestionParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                            backQuestionParent.setVisibility(View.VISIBLE);

                        }

                        if (!NEXT_QUESTION_VISIBLE) {

                            NEXT_QUESTION_VISIBLE = true;

                            nextQuestionParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                            nextQuestionParent.setVisibility(View.VISIBLE);

                            if (FINISH_VISIBLE) {

                                FINISH_VISIBLE = false;

                                Animation anim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_out_250ms);
                                finishParent.startAnimation(anim);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        finishParent.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                            }

                        }

                    }

                }


            }

        } else if (view == nextQuestionParent) {

            // Next is ignored on the last question. With an empty list, size - 1 is -1, so it is
            // ignored too.
            if (nowPosition < testModelList.size() - 1) {

                nowPosition++;
                testRecyclerView.scrollToPosition(nowPosition);
                questionNumberText.setText("/" + String.valueOf(nowPosition + 1));

                // Last item
                if (!END_TEST) {

                    // Reaching the last index swaps next for finish, with finish waiting for
                    // next's fade-out to end.
                    if (nowPosition == testModelList.size() - 1) {

                        if (!BACK_QUESTION_VISIBLE) {

                            BACK_QUESTION_VISIBLE = true;

                            backQuestionParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                            backQuestionParent.setVisibility(View.VISIBLE);

                        }

                        if (NEXT_QUESTION_VISIBLE) {

                            NEXT_QUESTION_VISIBLE = false;

                            Animation anim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_out_250ms);
                            nextQuestionParent.startAnimation(anim);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    nextQuestionParent.setVisibility(View.INVISIBLE);

                                    if (!FINISH_VISIBLE) {

                                        FINISH_VISIBLE = true;

                                        finishParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                                        finishParent.setVisibility(View.VISIBLE);

                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                        }
                    } else {

                        // nowPosition is at least 1 here, so any index that is not the last is a
                        // middle one: back shown, next kept, finish hidden.
                        if (!BACK_QUESTION_VISIBLE) {

                            BACK_QUESTION_VISIBLE = true;

                            backQuestionParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                            backQuestionParent.setVisibility(View.VISIBLE);

                        }

                        if (!NEXT_QUESTION_VISIBLE) {

                            NEXT_QUESTION_VISIBLE = true;

                            nextQuestionParent.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.scale_in));
                            nextQuestionParent.setVisibility(View.VISIBLE);

                            if (FINISH_VISIBLE) {

                                FINISH_VISIBLE = false;

                                Animation anim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_out_250ms);
                                finishParent.startAnimation(anim);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        finishParent.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                            }

                        }

                    }

                }

            }

        } else if (view == finishParent) {

            // Asks before ending. On yes, END_TEST is set first, then the answers open in the
            // workbook under request code 1234, the code onActivityResult checks.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.finish_exam_msg));
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    END_TEST = true;

                    Intent intent = new Intent(TestActivity.this, TestWorkbookActivity.class);
                    // The cast relies on the list and its TestModel items being serializable.
                    intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
                    intent.putExtra("BOOK_ID", bookID);
                    intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
                    // Range, time, count and the final-test extras are forwarded from this
                    // screen's own intent, so the workbook sees the same test settings.
                    intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
                    intent.putExtra("TEST_TIME", getIntent().getFloatExtra("TEST_TIME", -1));
                    intent.putExtra("finalTest", getIntent().getBooleanExtra("finalTest", false));
                    intent.putExtra("finalTestPercent", getIntent().getStringExtra("finalTestPercent"));

                    startActivityForResult(intent, 1234);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Close dialog
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else if (view == workbookParent) {
            // Opens the workbook with the same extras plus TEST_SAVED, read from the workbook's
            // static field, and leaves END_TEST unchanged.
            Intent intent = new Intent(TestActivity.this, TestWorkbookActivity.class);
            intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
            intent.putExtra("TEST_SAVED", TestWorkbookActivity.TEST_SAVED);
            intent.putExtra("BOOK_ID", bookID);
            intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
            intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
            intent.putExtra("TEST_TIME", getIntent().getFloatExtra("TEST_TIME", -1));
            intent.putExtra("finalTest", getIntent().getBooleanExtra("finalTest", false));
            intent.putExtra("finalTestPercent", getIntent().getStringExtra("finalTestPercent"));

            startActivityForResult(intent, 1234);
        }  else if (view == back) {

            // After the test, back opens the workbook with the answers. During the test the user
            // is asked first, and a yes closes the screen, after which onDestroy records a final
            // test's score.
            if (END_TEST) {

                Intent intent = new Intent(TestActivity.this, TestWorkbookActivity.class);
                intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
                intent.putExtra("TEST_SAVED", TestWorkbookActivity.TEST_SAVED);
                intent.putExtra("BOOK_ID", bookID);
                intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
                intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
                intent.putExtra("TEST_TIME", getIntent().getFloatExtra("TEST_TIME", -1));
                intent.putExtra("finalTest", getIntent().getBooleanExtra("finalTest", false));
                intent.putExtra("finalTestPercent", getIntent().getStringExtra("finalTestPercent"));

                startActivityForResult(intent, 1234);
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.exit_exam_progress_msg));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Close dialog
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

            }

        } else if (view == menu) {
            // A new menu is built on each tap, so item visibility follows the current flags and
            // question.
            popupMenu = new PopupMenu(this, menu);
            popupMenu.getMenuInflater().inflate(R.menu.test_popup_menu, popupMenu.getMenu());

            // In review mode the finish item is hidden, since the test has already ended.
            if (WORKBOOK_VISIBLE)
                popupMenu.getMenu().findItem(R.id.finishTest).setVisible(false);
            // The workbook item, like the workbook button, is offered only in review mode.
            popupMenu.getMenu().findItem(R.id.workbookTest).setVisible(WORKBOOK_VISIBLE);
            // A question already in the Leitner store cannot be added twice, and a test with no
            // questions has none to add. The item is removed rather than hidden.
            if (testModelList.isEmpty() || db.getTestLeitner(testModelList.get(nowPosition).getId()) != null) {
                popupMenu.getMenu().removeItem(R.id.addToLeitner);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // The items are matched by their shown title, so changing those strings in the
                    // menu resource breaks these branches. addToLeitner and workbookTest go by id.
                    if (item.getTitle().equals("پایان آزمون")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
                        builder.setMessage(getResources().getString(R.string.finish_exam_msg));
                        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                END_TEST = true;

                                Intent intent = new Intent(TestActivity.this, TestWorkbookActivity.class);
                                intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
                                intent.putExtra("BOOK_ID", bookID);
                                intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
                                intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
                                intent.putExtra("TEST_TIME", getIntent().getFloatExtra("TEST_TIME", -1));
                                intent.putExtra("finalTest", getIntent().getBooleanExtra("finalTest", false));
                                intent.putExtra("finalTestPercent", getIntent().getStringExtra("finalTestPercent"));

                                startActivityForResult(intent, 1234);
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Close dialog
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (item.getTitle().equals("خروج")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
                        builder.setMessage(getResources().getString(R.string.exit_exam_progress_msg));
                        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Close dialog
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (item.getItemId() == R.id.workbookTest) {
                        // Reuses the workbook button's branch, so both paths send identical
                        // extras.
                        TestActivity.this.onClick(workbookParent);
                    } else if (item.getItemId() == R.id.addToLeitner) {
                        Log.d(TAG, "onMenuItemClick: addToLeitner");
                        // Builds a Leitner entry for the question on screen. Both question and
                        // answer hold the question's id as text. The registration and update dates
                        // are the current time in yyyy-MM-dd HH:mm:ss, formatted with Locale.US so
                        // the digits are ASCII whatever the device locale.
                        Leitner leitner = new Leitner();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        String date = dateFormat.format(new Date());
                        leitner.setRegDate(date);
                        leitner.setUpdateDate(date);
                        leitner.setQuestion(String.valueOf(testModelList.get(nowPosition).getId()));
                        leitner.setAnswer(String.valueOf(testModelList.get(nowPosition).getId()));
                        // The book id comes from the question's own model, not from this screen's
                        // bookID.
                        leitner.setBookId(testModelList.get(nowPosition).getBookID());
                        leitner.setLeitnerType(LeitnerType.TEST);
                        // When online, the entry is stored locally only after the server accepts
                        // it. When offline, it is stored locally at once and the toast follows.
                        if (Tools.isOnline(TestActivity.this)) {
                            addLeitnerToServer(leitner);
                        } else {
                            db.addNewLeitner(leitner);
                            Toast.makeText(TestActivity.this, getResources().getString(R.string.add_test_to_leitner_toast), Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Sends the entry to the server with Ion and, on a done response, stores it locally. The catid
     * sent follows the Leitner type: HIGHLIGHT gives 1, TEST 3, DESCRIPTIVE 4, and any other type
     * 2. The only caller here builds TEST entries, so catid is 3.
     */
    private void addLeitnerToServer(Leitner leitner) {
        // Starts at 2, the value kept by types the switch does not list.
        int type = Integer.parseInt("2");
        switch (leitner.getLeitnerType()) {
            case HIGHLIGHT:
                type = 1;
                break;
            case TEST:
                type = 3;
                break;
            case DESCRIPTIVE:
                type = 4;
                break;
        }
        String leitType;
        // answertrue is sent as "1" when isiKnow is true and "0" otherwise.
        if (leitner.isiKnow())
            leitType = "1";
        else
            leitType = "0";
        // The request is asynchronous, so the database write and toast happen in the callback
        // after this method has returned.
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/addLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("id", "0")
                .setBodyParameter("bookid", String.valueOf(leitner.getBookId()))
                .setBodyParameter("lid", String.valueOf(1))
                .setBodyParameter("catid", String.valueOf(type))
                .setBodyParameter("level", String.valueOf(leitner.getLevel()))
                .setBodyParameter("title", leitner.getQuestion())
                .setBodyParameter("description", leitner.getAnswer())
                .setBodyParameter("answertrue", leitType)
                .setBodyParameter("tag", leitner.getTags())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result ends with nothing saved. A result without done is logged
                        // with the exception message. A done value of false saves nothing.
                        if (result != null) {
                            if (result.get("done") != null) {
                                if (result.get("done").getAsBoolean()) {
                                    if (result.get("data") != null) {
                                        // data.id becomes the entry's server id. When data is
                                        // absent the entry is saved without one.
                                        int id = result.get("data").getAsJsonObject().get("id").getAsInt();
                                        leitner.setServerId(id);
                                    }
                                    // Sync is set to 2 only on this path. The offline path in
                                    // onClick stores the entry with whatever sync a new Leitner
                                    // has.
                                    leitner.setSync(2);
                                    db.addNewLeitner(leitner);
                                    Toast.makeText(TestActivity.this, getResources().getString(R.string.add_test_to_leitner_toast), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Tools.log("retriveHighlights", "onCompleted: " + (e != null ? e.getMessage() : null));
                            }
                        }
                    }
                });
    }

    /**
     * Marks that the screen has been left, so the next onResume is treated as a return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ON_RESUME = true;
    }

    /**
     * On a return in review mode, rebuilds the ended-test layout. The navigation buttons are
     * hidden, the workbook button is shown, the guideline is set to 0, the time text is replaced
     * and the adapter is refreshed. Nothing here runs while the test is still in progress.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (ON_RESUME) {
            if (END_TEST) {
        finishParent.setVisibility(View.INVISIBLE);
        nextQuestionParent.setVisibility(View.INVISIBLE);
        backQuestionParent.setVisibility(View.INVISIBLE);
        workbookParent.setVisibility(View.VISIBLE);
                // Pins the guideline at 0. setAnim stopped moving it once END_TEST was set, so it
                // would otherwise keep its last position.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide1.getLayoutParams();
        params.guidePercent = 0;
        guide1.setLayoutParams(params);

        timeRemain.setText(getResources().getString(R.string.finish_exam) + " ");

        // On the first return after the test ends, the view goes back to question 1. Later returns
        // keep the current view unless the workbook chose a question.
        // scrollToPosition fires no scroll-state change, so nowPosition is set here as well.
        if (!WORKBOOK_VISIBLE) {
            questionNumberText.setText("/1");
            testRecyclerView.scrollToPosition(0);
            nowPosition = 0;
        }
        // -1 means the workbook chose no question. Otherwise its index from 0 is shown, so 4 shows
        // "/5". This check runs after the first-return reset, so a chosen question wins over it.
        if (TestWorkbookActivity.QUESTION_POSITION != -1) {
            questionNumberText.setText("/" + String.valueOf(TestWorkbookActivity.QUESTION_POSITION + 1));
            testRecyclerView.scrollToPosition(TestWorkbookActivity.QUESTION_POSITION);
            nowPosition = TestWorkbookActivity.QUESTION_POSITION;
        }

        // Set after both checks, so only the first review return falls back to question 1.
        WORKBOOK_VISIBLE = true;

        testAdapter.notifyDataSetChanged();
    }
        }
    }

    /**
     * Acts like the back arrow in onClick: the workbook after the test, and a confirm-then-close
     * during it. super is not called, so the system back never closes the screen on its own.
     */
    @Override
    public void onBackPressed() {
        if (END_TEST) {

            Intent intent = new Intent(TestActivity.this, TestWorkbookActivity.class);
            intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
            intent.putExtra("TEST_SAVED", TestWorkbookActivity.TEST_SAVED);
            intent.putExtra("BOOK_ID", bookID);
            intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
            intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
            intent.putExtra("TEST_TIME", getIntent().getFloatExtra("TEST_TIME", -1));
            intent.putExtra("finalTest", getIntent().getBooleanExtra("finalTest", false));
            intent.putExtra("finalTestPercent", getIntent().getStringExtra("finalTestPercent"));

            startActivityForResult(intent, 1234);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.exit_exam_progress_msg));
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Close dialog
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every destroy of a final test, including a user exit mid-test, but not on a
        // config change such as a rotation, which rebuilds the screen.
        if (getIntent().getBooleanExtra("finalTest", false) && !isChangingConfigurations()) {
            // Scores each question. A selected position of -1 counts as unanswered, a match with
            // the correct position as correct, and anything else as incorrect. For 20 questions
            // with 12 right, 5 wrong and 3 blank, the counts are 12, 5 and 3.
            for (int i = 0; i < testModelList.size(); i++)
                if (testModelList.get(i).getSelectedPosition() == -1)
                    withoutAnswerCount++;
                else if (testModelList.get(i).getSelectedPosition() == testModelList.get(i).getCorrectPosition())
                    correctAnswerCount++;
                else
                    incorrectAnswerCount++;

            // Every key ends in bookID, so each book keeps only its latest final-test result. Each
            // value is written with its own edit and apply.
            shared.edit().putBoolean("finalTestDone" + bookID, true).apply();
            shared.edit().putInt("finalTestCorrect" + bookID, correctAnswerCount).apply();
            shared.edit().putInt("finalTestIncorrect" + bookID, incorrectAnswerCount).apply();
            shared.edit().putInt("finalTestEmpty" + bookID, withoutAnswerCount).apply();
            shared.edit().putFloat("finalTestTime" + bookID, getIntent().getFloatExtra("TEST_TIME", -1)).apply();
            shared.edit().putInt("finalTestCount" + bookID, getIntent().getIntExtra("TEST_COUNT", -1)).apply();

            // Called after the local save, so the result is kept in preferences even if the
            // request fails.
            saveAzmoon();
        }
    }

    /**
     * Builds a Retrofit client with a lenient Gson converter on each call and sends the final-test
     * result asynchronously through Api.saveTest. The book id, time and count are read from this
     * screen's intent. The three counters must already have been filled by onDestroy.
     */
    private void saveAzmoon() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Retrofit needs the base URL to end with a slash so that the relative paths in Api
        // resolve under it.
        Retrofit retro = new Retrofit.Builder()
                .baseUrl("https://exam-service.example/api/v2/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();


        Api api = retro.create(Api.class);

        // Logs the values sent below, in the same order.
        Tools.log("finalTestLog",
                Tools.getMacAddr(TestActivity.this) + " " +
                String.valueOf(getIntent().getIntExtra("BOOK_ID", -1)) + " " +
                String.valueOf(getIntent().getFloatExtra("TEST_TIME", -1)) + " " +
                String.valueOf(getIntent().getIntExtra("TEST_COUNT", -1)) + " " +
                String.valueOf(correctAnswerCount) + " " +
                String.valueOf(incorrectAnswerCount) + " " +
                String.valueOf(withoutAnswerCount) + " " +
                getIntent().getStringExtra("TEST_RANGE"));

        // The arguments are positional and must match the parameter order of Api.saveTest. The
        // fixed "1", "token", "0" and "" values are sent as they stand.
        api.saveTest("1", Tools.getMacAddr(TestActivity.this),
                "token",
                String.valueOf(getIntent().getIntExtra("BOOK_ID", -1)),
                "1",
                String.valueOf(getIntent().getFloatExtra("TEST_TIME", -1)),
                String.valueOf(getIntent().getIntExtra("TEST_COUNT", -1)),
                String.valueOf(correctAnswerCount),
                String.valueOf(incorrectAnswerCount),
                String.valueOf(withoutAnswerCount),
                "0",
                getIntent().getStringExtra("TEST_RANGE"),
                "")
                .enqueue(new Callback<SaveTagResponse>() {
                    @Override
                    public void onResponse(Call<SaveTagResponse> call, Response<SaveTagResponse> response) {
                        // body() is null for a non-success HTTP code or an empty body, so
                        // finalTestSave is set only for a success with a parsed body.
                        SaveTagResponse body = response.body();
                        if (body != null) {
                            Tools.log("finalTestLog", "retrofit onResponse" + body.getDone());
                            Tools.log("finalTestLog", "retrofit onResponse" + body.getMsg());

                            shared.edit().putBoolean("finalTestSave" + bookID, true).apply();
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveTagResponse> call, Throwable t) {
                        // Network or conversion failures are only logged. Nothing retries, and
                        // finalTestSave stays unset for this book.
                        Tools.log("finalTestLog", "retrofit " + t.getMessage());
                    }
                });
    }

    /**
     * Only request 1234 with RESULT_OK sets END_TEST, and any other result leaves it unchanged.
     * Android delivers this before onResume, so the review layout there already sees the flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1234)
            if (resultCode == RESULT_OK) {
                END_TEST = true;
            }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
