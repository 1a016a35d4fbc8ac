/*
 * Runs a timed written-answer exam. It loads a question list from the local database according to
 * intent extras, shows one question per page in a horizontally snapping RecyclerView, and counts
 * down the allotted time while a guideline shrinks as a time bar. Paging comes from two sources:
 * swipes, where the scroll listener reads the page from the snapped view, and back/next buttons,
 * which change nowPosition and scroll; both update the counter and the visible controls. Ending
 * the exam by timeout, the finish button or the menu sets the static END_TEST flag, rewinds to the
 * first question and reveals the answer panel with its seek bar and self-scoring. The list then
 * goes to TestDescriptiveWorkbookActivity, and on return onResume reads that activity's static
 * QUESTION_POSITION and TEST_SAVED to switch into review mode; the static flags and listener hooks
 * shared with the adapter, the workbook screen and ScoreDialog are reset in init on every launch.
 */
package app.meltatix.madras.hozebook.activitys;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.DescriptiveTestAdapter;
import app.meltatix.madras.hozebook.interfaces.ChangePageListener;
import app.meltatix.madras.hozebook.interfaces.FinishListener;
import app.meltatix.madras.hozebook.interfaces.FinishTestListener;
import app.meltatix.madras.hozebook.interfaces.ScoreSubmitListener;
import app.meltatix.madras.hozebook.interfaces.ShowAnswerListener;
import app.meltatix.madras.hozebook.models.DescriptiveTestModel;
import app.meltatix.madras.hozebook.tools.DisableSwipeBehavior;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.snackbar.Snackbar;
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

import views.AnswerBottomSheet;
import views.ScoreDialog;

/**
 * Every button click goes through the single onClick below, which tells the buttons apart by
 * comparing view identity with the fields set up in init.
 */
public class TestDescriptiveActivity extends AppCompatActivity implements View.OnClickListener {

    NestedScrollView mainNestedParent;
    Guideline guide1;
    RelativeLayout backQuestionParent, nextQuestionParent, finishParent, workbookParent;
    RelativeLayout timeRemainParent;
    View timeSeekBar;
    TextView title, timeRemain, finishText, questionNumberText, allQuestionText, answerPageNumber;
    /**
     * One list instance is shared by reference with the adapter, so testGetData fills it with
     * addAll rather than replacing it. The same instance is later handed to the workbook screen as
     * a Serializable extra.
     */
    List<DescriptiveTestModel> testModelList = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    PagerSnapHelper pagerSnapHelper;
    DescriptiveTestAdapter testAdapter;
    RecyclerView testRecyclerView;
    SeekBar answerSeekBar;
    AnswerBottomSheet answerBottomSheet;
    CardView answerParent;
    PopupMenu popupMenu;
    /**
     * Index of the question on screen. It is written by the scroll listener, the back/next
     * buttons, the exam-end paths and onResume, and read by the score dialog callback, the menu
     * and the Leitner entry to pick the current question.
     */
    int nowPosition = 0;
    /**
     * Width is zero until the first layout pass, so init fills this from a posted runnable.
     */
    int timeSeekBarWidth = 0;
    AppCompatImageView menu, back, backBS, nextBS;
    RelativeLayout scoreParent;
    TextView finishTextBS, scoreText;
    RelativeLayout finishTextParentBS;
    DatabaseManager db;
    /**
     * Static, so these flags outlive a single activity instance and are readable from other
     * classes. END_TEST becomes true once the exam has ended. WORKBOOK_VISIBLE becomes true once
     * the user has come back from the workbook. TEST_SAVED copies the workbook's saved flag and
     * locks score editing.
     */
    public static Boolean END_TEST = false, WORKBOOK_VISIBLE = false, TEST_SAVED = false;
    int bookID = -1;
    /**
     * Static hooks fired on page changes and at exam end. Each call site null-checks them because
     * this class never assigns them.
     */
    public static ChangePageListener changePageListener;
    public static FinishTestListener finishTestListener;
    /**
     * Mirror the current visibility of the floating back, next and finish buttons so the scroll
     * listener animates only on real transitions. The initial values match the first page: back
     * hidden, next shown, finish hidden.
     */
    Boolean BACK_QUESTION_VISIBLE = false, NEXT_QUESTION_VISIBLE = true, FINISH_VISIBLE = false;
    /**
     * Set by onPause, so onResume can tell a return to this screen apart from the first start.
     */
    Boolean ON_RESUME = false;
    /**
     * Kept so onDestroy can cancel the countdown.
     */
    CountDownTimer countDownTimer;

    /**
     * Colours the status bar on API 21 and up, and on API 26 and up makes the navigation bar
     * transparent with light-bar icons. It then builds the whole screen through init.
     */
    @SuppressLint("WrongThread")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_descriptive_test);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (Build.VERSION.SDK_INT >= 26) {
            Window w = getWindow();
            w.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR only exists from API 26, hence the separate
            // version guard.
            w.getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        init();
    }

    /**
     * The order here matters. Views are looked up before testGetData because it writes
     * questionNumberText and allQuestionText. The adapter is attached before the data arrives and
     * is refreshed by testGetData. The answer seek bar's maximum can only be set after the list is
     * filled.
     */
    private void init() {
        // Reset the static flags because a previous exam run would otherwise leave them true for
        // this one.
        END_TEST = false;
        WORKBOOK_VISIBLE = false;
        TEST_SAVED = false;
        db = new DatabaseManager(this);
        // Missing extra yields -1, which is then passed to every database lookup as is.
        bookID = getIntent().getIntExtra("id", -1);
        menu = findViewById(R.id.menu);
        back = findViewById(R.id.back);
        answerBottomSheet = new AnswerBottomSheet();

        mainNestedParent = findViewById(R.id.mainNestedParent);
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
        finishText = findViewById(R.id.finishText);
        answerSeekBar = findViewById(R.id.answerSeekBar);
        answerPageNumber = findViewById(R.id.answerPageNumber);
        answerParent = findViewById(R.id.answerParent);

        // The runnable runs after layout, when getWidth returns the real size instead of zero.
        timeRemainParent.post(() -> timeSeekBarWidth = timeRemainParent.getWidth());

        // The same isSell check later picks which database query fills the list in testGetData.
        if (db.isSell(bookID)) {
            title.setText("آزمون تشریحی");
        } else {
            title.setText("آزمون تشریحی - آزمایشی");
        }
        testRecyclerView = findViewById(R.id.testRecyclerView);
        testAdapter = new DescriptiveTestAdapter(this, testModelList);
        // reverseLayout true puts position 0 at the right edge, so later questions lie to its
        // left; indices still count from 0.
        linearLayoutManager = new LinearLayoutManager(TestDescriptiveActivity.this, LinearLayoutManager.HORIZONTAL, true);
        testRecyclerView.setAdapter(testAdapter);
        testRecyclerView.setLayoutManager(linearLayoutManager);

        // Snaps to exactly one question per page. The scroll listener relies on findSnapView to
        // learn which question is shown.
        pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(testRecyclerView);

        // Besides loading the questions, this also starts the countdown and the time-bar
        // animation.
        testGetData();

        // A maximum of size minus one makes progress equal the question index; with 10 questions
        // the bar runs 0..9.
        answerSeekBar.setMax(testModelList.size() - 1);
        answerSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The thumb tint is applied only from API 16 (JELLY_BEAN), where SeekBar.getThumb is
            // available.
            answerSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.gold), PorterDuff.Mode.SRC_IN);
        }

        backBS = findViewById(R.id.backBS);
        nextBS = findViewById(R.id.nextBS);
        scoreParent = findViewById(R.id.scoreParent);
        scoreText = findViewById(R.id.scoreText);
        finishTextBS = findViewById(R.id.finishTextBS);
        finishTextParentBS = findViewById(R.id.finishTextParentBS);
        // Starts hidden because the first page has no previous question.
        backBS.setVisibility(View.GONE);

        // Runs on every scroll state change, not just when settling, and rebuilds all
        // page-dependent UI from the currently snapped view.
        testRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When no view is snapped, position stays 0 and the rest of the method treats the
                // pager as being on the first question.
                int position = 0;
                View centerView = pagerSnapHelper.findSnapView(linearLayoutManager);
                if (centerView != null) {
                    position = linearLayoutManager.getPosition(centerView);
                    // Counter shows the one-based page, e.g. index 2 gives "/3"; the total is in
                    // allQuestionText.
                    questionNumberText.setText("/" + (position + 1));
                    if (changePageListener != null) {
                        changePageListener.changePage();
                    }
                }
                // Only a real page change scrolls the outer view back to the top, hides the
                // keyboard and refreshes the score label. A score of 0 is treated as not yet
                // scored and shows the grey placeholder.
                if (position != nowPosition) {
                    mainNestedParent.smoothScrollTo(0, 0);
                    Tools.hideKeyboardFrom(TestDescriptiveActivity.this, testRecyclerView);
                    if (testModelList.get(position).getYourScore() == 0) {
                        scoreText.setText("نمرۀ شما");
                        scoreText.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        scoreText.setText(testModelList.get(position).getYourScore() + " نمره");
                        scoreText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
                // Label pairs the total with the one-based index; 10 questions at index 3 gives
                // "…10/4".
                answerPageNumber.setText("سوال " + testModelList.size() + "/" + (position + 1));
                // If the value actually changes, the seek bar listener below also fires and
                // scrolls to the same index.
                answerSeekBar.setProgress(position);

                // The floating buttons are managed only while the exam is running and before
                // review mode. The end paths and onResume hide them directly.
                if (!WORKBOOK_VISIBLE && !END_TEST) {
                    // First page: fade out back, bring next back in, and fade out finish if it was
                    // showing.
                    if (position == 0) {
                        if (BACK_QUESTION_VISIBLE) {
                            BACK_QUESTION_VISIBLE = false;
                            // The flag flips immediately, but the view becomes INVISIBLE only when
                            // the fade ends, so the fade is seen and repeated scroll events do not
                            // restart it.
                            Animation animation = AnimationUtils.loadAnimation(TestDescriptiveActivity.this, R.anim.fade_out_250ms);
                            backQuestionParent.startAnimation(animation);
                            animation.setAnimationListener(new Animation.AnimationListener() {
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
                        // Finish is handled only inside this branch because it is made visible
                        // only after next has been hidden.
                        if (!NEXT_QUESTION_VISIBLE) {
                            NEXT_QUESTION_VISIBLE = true;
                            Animation animation = AnimationUtils.loadAnimation(TestDescriptiveActivity.this, R.anim.scale_in);
                            nextQuestionParent.startAnimation(animation);
                            nextQuestionParent.setVisibility(View.VISIBLE);
                            if (FINISH_VISIBLE) {
                                FINISH_VISIBLE = false;
                                Animation animation2 = AnimationUtils.loadAnimation(TestDescriptiveActivity.this, R.anim.fade_out_250ms);
                                finishParent.startAnimation(animation2);
                                animation2.setAnimationListener(new Animation.AnimationListener() {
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
                        // Last page: back scales in, next fades out, and finish scales in only
                        // from next's onAnimationEnd, so the two never animate on top of each
                        // other.
                        if (!BACK_QUESTION_VISIBLE) {
                            BACK_QUESTION_VISIBLE = true;
                            Animation animation = AnimationUtils.loadAnimation(TestDescriptiveActivity.this, R.anim.scale_in);
                            backQuestionParent.startAnimation(animation);
                            backQuestionParent.setVisibility(View.VISIBLE);
                        }
                        if (NEXT_QUESTION_VISIBLE) {
                            NEXT_QUESTION_VISIBLE = false;
                            Animation animation = AnimationUtils.loadAnimation(TestDescriptiveActivity.this, R.anim.fade_out_250ms);
                            nextQuestionParent.startAnimation(animation);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    nextQuestionParent.setVisibility(View.INVISIBLE);
                                    // Re-checked at animation end because another scroll event may
                                    // have changed the flag while the fade ran.
                                    if (!FINISH_VISIBLE) {
                                        FINISH_VISIBLE = true;
                                        Animation animation2 = AnimationUtils.loadAnimation(TestDescriptiveActivity.this, R.anim.scale_in);
                                        finishParent.startAnimation(animation2);
                                        finishParent.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    } else {
                        // Any middle page shows both back and next and hides finish.
                        if (!BACK_QUESTION_VISIBLE) {
                            BACK_QUESTION_VISIBLE = true;
                            Animation animation = AnimationUtils.loadAnimation(TestDescriptiveActivity.this, R.anim.scale_in);
                            backQuestionParent.startAnimation(animation);
                            backQuestionParent.setVisibility(View.VISIBLE);
                        }
                        if (!NEXT_QUESTION_VISIBLE) {
                            NEXT_QUESTION_VISIBLE = true;
                            Animation animation = AnimationUtils.loadAnimation(TestDescriptiveActivity.this, R.anim.scale_in);
                            nextQuestionParent.startAnimation(animation);
                            nextQuestionParent.setVisibility(View.VISIBLE);
                            if (FINISH_VISIBLE) {
                                FINISH_VISIBLE = false;
                                Animation animation2 = AnimationUtils.loadAnimation(TestDescriptiveActivity.this, R.anim.fade_out_250ms);
                                finishParent.startAnimation(animation2);
                                animation2.setAnimationListener(new Animation.AnimationListener() {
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
                // The bottom-sheet navigation follows the same first, last and middle rule in
                // every mode. With a single question, index 0 matches the first branch, so the
                // first-page layout is used.
                if (position == 0) {
                    finishTextParentBS.setVisibility(View.GONE);
                    nextBS.setVisibility(View.VISIBLE);
                    backBS.setVisibility(View.GONE);
                } else if (position == testModelList.size() - 1) {
                    finishTextParentBS.setVisibility(View.VISIBLE);
                    nextBS.setVisibility(View.GONE);
                    backBS.setVisibility(View.VISIBLE);
                } else {
                    finishTextParentBS.setVisibility(View.GONE);
                    nextBS.setVisibility(View.VISIBLE);
                    backBS.setVisibility(View.VISIBLE);
                }
                // Updated last, so the comparison above still sees the previous page.
                nowPosition = position;
                Tools.log("TAG", "NOW POS : " + nowPosition);
            }
        });

        // Fires for user drags and for programmatic setProgress calls. It jumps straight to the
        // chosen question and refreshes the counter, answer label and score label.
        answerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                answerPageNumber.setText("سوال " + testModelList.size() + "/" + (progress + 1));
                // nowPosition is not written in this listener.
                testRecyclerView.scrollToPosition(progress);
                questionNumberText.setText("/" + (progress + 1));
                if (testModelList.get(progress).getYourScore() == 0) {
                    scoreText.setText("نمرۀ شما");
                    scoreText.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    scoreText.setText(testModelList.get(progress).getYourScore() + " نمره");
                    scoreText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Static adapter hook. It packs the question and answer into arguments and shows the
        // bottom sheet, reusing the one AnswerBottomSheet created in init each time.
        DescriptiveTestAdapter.listener = new ShowAnswerListener() {
            @Override
            public void showAnswer(String question, String answer) {
                Bundle bundle = new Bundle();
                bundle.putString("ANSWER", answer);
                bundle.putString("QUESTION", question);
                answerBottomSheet.setArguments(bundle);
                answerBottomSheet.show(getSupportFragmentManager(), answerBottomSheet.getTag());
            }
        };

        // Lets the workbook screen close this exam screen.
        TestDescriptiveWorkbookActivity.listener = new FinishListener() {
            @Override
            public void finishActivity() {
                TestDescriptiveActivity.this.finish();
            }
        };

        // ScoreDialog reports the chosen score, which is stored on the question at nowPosition.
        // nowPosition therefore has to still point at the page the dialog was opened from.
        ScoreDialog.listener = new ScoreSubmitListener() {
            @Override
            public void scoreNumber(float number) {
                testModelList.get(nowPosition).setYourScore(number);
                scoreText.setText(number + " نمره");
                scoreText.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        };

        setListeners();
    }

    /**
     * Routes every clickable control to onClick; a control not registered here never reaches that
     * dispatcher.
     */
    private void setListeners() {
        backQuestionParent.setOnClickListener(this);
        nextQuestionParent.setOnClickListener(this);
        finishParent.setOnClickListener(this);
        workbookParent.setOnClickListener(this);
        menu.setOnClickListener(this);
        back.setOnClickListener(this);
        backBS.setOnClickListener(this);
        nextBS.setOnClickListener(this);
        scoreParent.setOnClickListener(this);
        finishTextParentBS.setOnClickListener(this);
    }

    /**
     * timerTime is in milliseconds and ticks arrive about once a second. Each tick formats the
     * remaining time as minutes:seconds with a zero-padded second; 125000 ms gives 2 minutes and 5
     * seconds, shown as "2:05".
     */
    private void setTimer(int timerTime) {
        countDownTimer = new CountDownTimer(timerTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the exam has ended by another path, ticks are ignored so the end-of-exam
                // label is not overwritten.
                if (!END_TEST) {
                    long second = (millisUntilFinished % 60000) / 1000;
                    if (second < 10) {
                        timeRemain.setText((millisUntilFinished / 60000) + ":" + "0" + second);
                    } else {
                        timeRemain.setText((millisUntilFinished / 60000) + ":" + second);
                    }
                }
            }

            // Timeout end sequence. It sets END_TEST, rewinds to the first question, rebinds the
            // adapter, collapses the time bar and swaps the floating buttons for the answer panel.
            @Override
            public void onFinish() {
                END_TEST = true;

                // The end title is posted with a 100 ms delay rather than set directly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishText.setText("پایان آزمون");
                    }
                }, 100);

                // The rewind sets nowPosition itself because scrollToPosition jumps without a
                // settling scroll. The outer scroll reset is queued for 350 ms, after the jump.
                nowPosition = 0;
                testRecyclerView.scrollToPosition(0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainNestedParent.scrollTo(0, 0);
                    }
                }, 350);
                questionNumberText.setText("/1");
                // Rebinds every page after END_TEST is set, so each item is drawn again under the
                // ended state.
                testAdapter.notifyDataSetChanged();
                if (finishTestListener != null) {
                    finishTestListener.finish();
                }

                timeRemain.setText("پایان زمان آزمون");
                // A guidePercent of 0 collapses the time bar completely.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide1.getLayoutParams();
                params.guidePercent = 0;
                guide1.setLayoutParams(params);
                answerParent.setVisibility(View.VISIBLE);
                finishParent.setVisibility(View.GONE);
                backQuestionParent.setVisibility(View.GONE);
                nextQuestionParent.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Animates the guideline from 1 to 0 over the same duration as the countdown, so the bar
     * empties as time runs out. ValueAnimator's default easing makes the shrink slower at both
     * ends than in the middle, though it still passes 0.5 at half time.
     */
    private void setAnim(int time) {
        ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
        anim.setDuration(time);
        anim.addUpdateListener(valueAnimator -> {
            float progress = (float) anim.getAnimatedValue();
            // After the exam ends the animator keeps running but no longer moves the guideline,
            // which stays at the 0 set by the end path.
            if (!END_TEST) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide1.getLayoutParams();
                params.guidePercent = progress;
                guide1.setLayoutParams(params);
            }
        });
        anim.start();
    }

    /**
     * Sold books get a random pick chosen by the TYPE extra: ALL_TERMS asks for term 3, TERM1 and
     * TERM2 for terms 1 and 2, and BETWEEN_PAGE for a page range. Any other book gets the
     * non-random page-range query. -1 fills arguments a query does not use. Once loaded, it
     * refreshes the adapter and labels and starts the timer and the time-bar animation.
     */
    private void testGetData() {
        if (db.isSell(bookID)) {
            // For sold books the TYPE extra must be present, since equals is called on it. A value
            // matching none of the four cases leaves the list empty.
            if (getIntent().getStringExtra("TYPE").equals("ALL_TERMS")) {
                Tools.log("TEST_TYPE", "ALL_TERMS");
                testModelList.addAll(db.createdDescriptiveTest("TERM", bookID, getIntent().getIntExtra("TEST_COUNT", -1), -1, -1, 3));
            } else if (getIntent().getStringExtra("TYPE").equals("BETWEEN_PAGE")) {
                int START_PAGE = getIntent().getIntExtra("START_PAGE", 0);
                int END_PAGE = getIntent().getIntExtra("END_PAGE", 0);
                // START_PAGE and END_PAGE default to 0 when absent, and the term argument is -1
                // because this query filters by pages.
                testModelList.addAll(db.createdDescriptiveTest("PAGES", bookID, getIntent().getIntExtra("TEST_COUNT", -1), START_PAGE, END_PAGE, -1));
            } else if (getIntent().getStringExtra("TYPE").equals("TERM1")) {
                testModelList.addAll(db.createdDescriptiveTest("TERM", bookID, getIntent().getIntExtra("TEST_COUNT", -1), -1, -1, 1));
            } else if (getIntent().getStringExtra("TYPE").equals("TERM2")) {
                testModelList.addAll(db.createdDescriptiveTest("TERM", bookID, getIntent().getIntExtra("TEST_COUNT", -1), -1, -1, 2));
            }
        } else {
            int START_PAGE = getIntent().getIntExtra("START_PAGE", 0);
            int END_PAGE = getIntent().getIntExtra("END_PAGE", 0);
            testModelList.addAll(db.createdDescriptiveTestWithoutRandom("PAGES", bookID, getIntent().getIntExtra("TEST_COUNT", -1), START_PAGE, END_PAGE, -1));
        }
        testAdapter.notifyDataSetChanged();
        questionNumberText.setText("/1");
        allQuestionText.setText("" + testModelList.size());
        Tools.log("TAG", "LIST SIZE : " + testModelList.size());
        // TEST_TIME is in minutes, converted to milliseconds; 15 becomes 900000. The timer and the
        // animator get the same duration so they finish together.
        setTimer(getIntent().getIntExtra("TEST_TIME", -1) * 60000);
        setAnim(getIntent().getIntExtra("TEST_TIME", -1) * 60000);
    }

    /**
     * Wraps the base context with ViewPump so views inflated by this activity pass through
     * ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Dispatches on which registered view was clicked. Several branches behave differently
     * depending on END_TEST and WORKBOOK_VISIBLE.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Floating back works only while the exam runs. nowPosition is decremented before the
        // smooth scroll, and the outer scroll reset and keyboard hide follow 100 ms later.
        if (v == backQuestionParent) {
            if (!END_TEST) {
                if (nowPosition > 0) {
                    --nowPosition;
                    testRecyclerView.smoothScrollToPosition(nowPosition);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainNestedParent.smoothScrollTo(0, 0);
                            Tools.hideKeyboardFrom(TestDescriptiveActivity.this, testRecyclerView);
                        }
                    }, 100);
                    if (changePageListener != null) {
                        changePageListener.changePage();
                    }
                    questionNumberText.setText("/" + (nowPosition + 1));
                }
            }
        } else if (v == nextQuestionParent) {
            // The keyboard is hidden first and the advance happens 250 ms later. The bounds check
            // runs inside the delayed runnable, so quick repeated taps each re-check the current
            // nowPosition before moving.
            if (!END_TEST) {
                Tools.hideKeyboardFrom(this, testRecyclerView);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (nowPosition < testModelList.size() - 1) {
                            ++nowPosition;
                            testRecyclerView.smoothScrollToPosition(nowPosition);
                            if (changePageListener != null) {
                                changePageListener.changePage();
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainNestedParent.smoothScrollTo(0, 0);
                                }
                            }, 250);
                            questionNumberText.setText("/" + (nowPosition + 1));
                        }
                    }
                }, 250);
            }
        } else if (v == finishParent) {
            // While the exam runs, a confirmation ends it with the same sequence as the timeout,
            // also resetting the answer seek bar and the bottom-sheet buttons. After the end, a
            // confirmation opens the workbook instead.
            if (!END_TEST) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TestDescriptiveActivity.this);
                builder.setMessage(getResources().getString(R.string.show_exam_answer_msg));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        END_TEST = true;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishText.setText("پایان آزمون");
                            }
                        }, 100);

                        nowPosition = 0;
                        testRecyclerView.scrollToPosition(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainNestedParent.scrollTo(0, 0);
                            }
                        }, 350);
                        // The extra bottom-sheet resets here put the controls into the first-page
                        // layout that matches the rewind to index 0.
                        backBS.setVisibility(View.GONE);
                        questionNumberText.setText("/1");
                        testAdapter.notifyDataSetChanged();
                        if (finishTestListener != null) {
                            finishTestListener.finish();
                        }

                        timeRemain.setText("پایان زمان آزمون");
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide1.getLayoutParams();
                        params.guidePercent = 0;
                        guide1.setLayoutParams(params);
                        answerParent.setVisibility(View.VISIBLE);
                        answerPageNumber.setText("سوال 1/" + testModelList.size());
                        answerSeekBar.setProgress(0);
                        finishParent.setVisibility(View.GONE);
                        backQuestionParent.setVisibility(View.GONE);
                        nextQuestionParent.setVisibility(View.GONE);
                        finishTextParentBS.setVisibility(View.GONE);
                        nextBS.setVisibility(View.VISIBLE);
                    }
                });
                builder.setNegativeButton("خیر", (dialog, which) -> {
                    dialog.dismiss();
                    dialog.cancel();
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Exam already over: after confirmation the workbook screen is opened, leaving
                // this activity on the back stack.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.finish_exam_msg));
                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TestDescriptiveActivity.this, TestDescriptiveWorkbookActivity.class);
                        // ArrayList is Serializable, but its elements must be too for the extra to
                        // be written.
                        intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
                        intent.putExtra("BOOK_ID", bookID);
                        intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
                        intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
                        intent.putExtra("TEST_TIME", getIntent().getIntExtra("TEST_TIME", -1));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("خیر", (dialog, which) -> {
                    dialog.dismiss();
                    dialog.cancel();
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } else if (v == workbookParent) {
            // Opens the workbook without confirmation and passes along the workbook's own static
            // TEST_SAVED value.
            Intent intent = new Intent(this, TestDescriptiveWorkbookActivity.class);
            intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
            intent.putExtra("TEST_SAVED", TestDescriptiveWorkbookActivity.TEST_SAVED);
            intent.putExtra("BOOK_ID", bookID);
            intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
            intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
            intent.putExtra("TEST_TIME", getIntent().getIntExtra("TEST_TIME", -1));
            startActivity(intent);
        } else if (v == back) {
            // Before review mode, the back button asks whether to leave the exam. In review mode
            // it goes straight back to the workbook.
            if (!WORKBOOK_VISIBLE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TestDescriptiveActivity.this);
                builder.setMessage(getResources().getString(R.string.exit_exam_progress_msg));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TestDescriptiveActivity.this.finish();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                    dialog.dismiss();
                    dialog.cancel();
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                Intent intent = new Intent(TestDescriptiveActivity.this, TestDescriptiveWorkbookActivity.class);
                intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
                intent.putExtra("TEST_SAVED", TestDescriptiveWorkbookActivity.TEST_SAVED);
                intent.putExtra("BOOK_ID", bookID);
                intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
                intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
                intent.putExtra("TEST_TIME", getIntent().getIntExtra("TEST_TIME", -1));
                startActivity(intent);
            }
        } else if (v == menu) {
            // The menu is rebuilt on each tap. The workbook entry shows only in review mode, where
            // it also replaces the finish entry. While the exam runs the finish entry is retitled,
            // and the Leitner entry is removed when the current question is already stored there.
            popupMenu = new PopupMenu(this, menu);
            popupMenu.getMenuInflater().inflate(R.menu.test_popup_menu, popupMenu.getMenu());
            MenuItem workbookTest = popupMenu.getMenu().findItem(R.id.workbookTest);
            workbookTest.setVisible(false);
            if (!END_TEST) {
                MenuItem finish = popupMenu.getMenu().findItem(R.id.finishTest);
                finish.setTitle("مشاهده جواب");
            }
            if (WORKBOOK_VISIBLE) {
                MenuItem finish = popupMenu.getMenu().findItem(R.id.finishTest);
                finish.setVisible(false);
                workbookTest.setVisible(true);
            }
            // Looks up by the current question's id, so the menu reflects the page at nowPosition.
            if (db.getDescriptiveLeitner(testModelList.get(nowPosition).getId()) != null) {
                popupMenu.getMenu().removeItem(R.id.addToLeitner);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Same two behaviours as the finish button: end the exam while running, or
                    // open the workbook after the end.
                    if (item.getItemId() == R.id.finishTest) {
                        if (!END_TEST) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TestDescriptiveActivity.this);
                            builder.setMessage(getResources().getString(R.string.show_answer));
                            builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same end sequence as the timeout path, plus the bottom-sheet
                                    // resets.
                                    END_TEST = true;

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishText.setText("پایان آزمون");
                                        }
                                    }, 100);

                                    nowPosition = 0;
                                    testRecyclerView.scrollToPosition(0);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainNestedParent.scrollTo(0, 0);
                                        }
                                    }, 350);
                                    questionNumberText.setText("/1");
                                    testAdapter.notifyDataSetChanged();
                                    if (finishTestListener != null) {
                                        finishTestListener.finish();
                                    }

                                    timeRemain.setText("پایان زمان آزمون");
                                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide1.getLayoutParams();
                                    params.guidePercent = 0;
                                    guide1.setLayoutParams(params);
                                    answerParent.setVisibility(View.VISIBLE);
                                    finishParent.setVisibility(View.GONE);
                                    backQuestionParent.setVisibility(View.GONE);
                                    nextQuestionParent.setVisibility(View.GONE);
                                    finishTextParentBS.setVisibility(View.GONE);
                                    nextBS.setVisibility(View.VISIBLE);
                                }
                            });
                            builder.setNegativeButton("خیر", (dialog, which) -> {
                                dialog.dismiss();
                                dialog.cancel();
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TestDescriptiveActivity.this);
                            builder.setMessage(getResources().getString(R.string.finish_exam_msg));
                            builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(TestDescriptiveActivity.this, TestDescriptiveWorkbookActivity.class);
                                    intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
                                    intent.putExtra("BOOK_ID", bookID);
                                    intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
                                    intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
                                    intent.putExtra("TEST_TIME", getIntent().getIntExtra("TEST_TIME", -1));
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("خیر", ((dialog, which) -> {
                                dialog.dismiss();
                                dialog.cancel();
                            }));
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    } else if (item.getItemId() == R.id.exitTest) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TestDescriptiveActivity.this);
                        builder.setMessage(getResources().getString(R.string.exit_exam_progress_msg));
                        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TestDescriptiveActivity.this.finish();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                            dialog.dismiss();
                            dialog.cancel();
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else if (item.getItemId() == R.id.workbookTest) {
                        Intent intent = new Intent(TestDescriptiveActivity.this, TestDescriptiveWorkbookActivity.class);
                        intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
                        intent.putExtra("TEST_SAVED", TestDescriptiveWorkbookActivity.TEST_SAVED);
                        intent.putExtra("BOOK_ID", bookID);
                        intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
                        intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
                        intent.putExtra("TEST_TIME", getIntent().getIntExtra("TEST_TIME", -1));
                        startActivity(intent);
                    } else if (item.getItemId() == R.id.addToLeitner) {
                        Leitner upsert_leitner = new Leitner();
                        // Locale.US keeps the timestamp in ASCII digits whatever the device
                        // locale.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        String date = format.format(new Date());
                        upsert_leitner.setRegDate(date);
                        upsert_leitner.setUpdateDate(date);
                        upsert_leitner.setQuestion(String.valueOf(testModelList.get(nowPosition).getId()));
                        upsert_leitner.setAnswer(String.valueOf(testModelList.get(nowPosition).getId()));
                        upsert_leitner.setBookId(testModelList.get(nowPosition).getBookID());
                        upsert_leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                        if (Tools.isOnline(TestDescriptiveActivity.this)) {
                            addLeitnerToServer(upsert_leitner);
                        } else {
                            db.addNewLeitner(upsert_leitner);
                            Toast.makeText(TestDescriptiveActivity.this, getResources().getString(R.string.add_descriptive_to_leitner_toast), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Returning true marks every menu click as handled.
                    return true;
                }
            });
            popupMenu.show();
        } else if (v == backBS) {
            // Bottom-sheet back has no END_TEST check, so it works in every mode, and it does not
            // reset the outer scroll.
            if (nowPosition > 0) {
                --nowPosition;
                testRecyclerView.smoothScrollToPosition(nowPosition);
                if (changePageListener != null) {
                    changePageListener.changePage();
                }
                questionNumberText.setText("/" + (nowPosition + 1));
            }
        } else if (v == nextBS) {
            // The advance runs 150 ms later. It also swaps next for the finish text on reaching
            // the last question, without waiting for the scroll listener.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (nowPosition < testModelList.size() - 1) {
                        ++nowPosition;
                        testRecyclerView.smoothScrollToPosition(nowPosition);
                        Tools.log("NOW_POSISTION", "" + nowPosition);
                        if (changePageListener != null) {
                            changePageListener.changePage();
                        }
                        questionNumberText.setText("/" + (nowPosition + 1));
                        if (nowPosition == testModelList.size() - 1) {
                            finishTextParentBS.setVisibility(View.VISIBLE);
                            nextBS.setVisibility(View.GONE);
                        } else {
                            finishTextParentBS.setVisibility(View.GONE);
                            nextBS.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 150);
        } else if (v == scoreParent) {
            // Once the test is saved, the score is locked and a snackbar explains why. Otherwise
            // ScoreDialog opens with the question's full score and the score given so far.
            if (TEST_SAVED) {
                Snackbar snackbar = Snackbar.make(v, "آزمون ذخیره شده است و امکان عوض کردن نمره نیست", Snackbar.LENGTH_LONG);
                // Forces right-to-left layout on the snackbar view.
                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
                // Runs once after the snackbar is laid out. It swaps in a behaviour that blocks
                // swipe-to-dismiss when the parent is a CoordinatorLayout, then removes itself so
                // it does not repeat on later layouts.
                snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                        if (params instanceof CoordinatorLayout.LayoutParams) {
                            ((CoordinatorLayout.LayoutParams) params).setBehavior(new DisableSwipeBehavior());
                            snackbar.getView().setLayoutParams(params);
                        }
                        // removeOnGlobalLayoutListener exists only from API 16; older versions use
                        // the older method name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            snackbar.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            } else {
                ScoreDialog scoreDialog = new ScoreDialog(this, this, testModelList.get(nowPosition).getScore(), testModelList.get(nowPosition).getYourScore());
                scoreDialog.show();
            }
        } else if (v == finishTextParentBS) {
            // In review mode this goes straight to the workbook. Before that, it asks for
            // confirmation first.
            if (WORKBOOK_VISIBLE) {
                Intent intent = new Intent(this, TestDescriptiveWorkbookActivity.class);
                intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
                intent.putExtra("TEST_SAVED", TestDescriptiveWorkbookActivity.TEST_SAVED);
                intent.putExtra("BOOK_ID", bookID);
                intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
                intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
                intent.putExtra("TEST_TIME", getIntent().getIntExtra("TEST_TIME", -1));
                startActivity(intent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(TestDescriptiveActivity.this);
                builder.setMessage(getResources().getString(R.string.finish_exam_msg));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TestDescriptiveActivity.this, TestDescriptiveWorkbookActivity.class);
                        intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
                        intent.putExtra("BOOK_ID", bookID);
                        intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
                        intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
                        intent.putExtra("TEST_TIME", getIntent().getIntExtra("TEST_TIME", -1));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), ((dialog, which) -> {
                    dialog.dismiss();
                    dialog.cancel();
                }));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Posts the record to the server as form fields. Only a response with done set to true leads
     * to storing the returned server id, saving the record locally and showing the toast.
     */
    private void addLeitnerToServer(Leitner leitner) {
        // Category id the server expects for each leitner type
        String type = "2";
        // Types not listed keep the default chosen above.
        switch (leitner.getLeitnerType()) {
            case TEST:
                type = "3";
                break;
            case HIGHLIGHT:
                type = "1";
                break;
            case DESCRIPTIVE:
                type = "4";
                break;
        }

        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/addLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("id", "0")
                .setBodyParameter("bookid", String.valueOf(leitner.getBookId()))
                .setBodyParameter("lid", "1")
                .setBodyParameter("catid", type)
                .setBodyParameter("level", String.valueOf(leitner.getLevel()))
                .setBodyParameter("title", leitner.getQuestion())
                .setBodyParameter("description", leitner.getAnswer())
                .setBodyParameter("answertrue", leitner.isiKnow() ? "1" : "0")
                .setBodyParameter("tag", leitner.getTags())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result, a missing done field and done false all skip the local
                        // save. The log line is written only when the result exists but has no
                        // done field.
                        if (result != null) {
                            if (result.get("done") != null) {
                                if (result.get("done").getAsBoolean()) {
                                    if (result.get("data") != null) {
                                        // Reads the id from the data object; without data, the
                                        // record's server id is left as it was.
                                        int serverId = result.get("data").getAsJsonObject().get("id").getAsInt();
                                        leitner.setServerId(serverId);
                                    }
                                    leitner.setSync(2);
                                    db.addNewLeitner(leitner);
                                    Toast.makeText(TestDescriptiveActivity.this, getResources().getString(R.string.add_descriptive_to_leitner_toast), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Tools.log("retriveHighlights", "onCompleted: " + (e != null ? e.getMessage() : null));
                            }
                        }
                    }
                });
    }

    /**
     * Any pause, including leaving for the workbook, sets the flag, so every later onResume runs
     * the return logic.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ON_RESUME = true;
    }

    /**
     * Cancels the countdown so ticks stop touching this activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * On a return after the exam has ended, it reapplies the ended UI and switches the
     * bottom-sheet finish text to the report-card label. It then either jumps to the question
     * chosen in the workbook or rewinds to the first question, and enters review mode.
     */
    @Override
    @SuppressLint({"WrongThread", "ClickableViewAccessibility"})
    protected void onResume() {
        super.onResume();
        if (ON_RESUME) {
            if (END_TEST) {
                finishParent.setVisibility(View.INVISIBLE);
                nextQuestionParent.setVisibility(View.INVISIBLE);
                backQuestionParent.setVisibility(View.INVISIBLE);
                finishText.setText("پایان آزمون");
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide1.getLayoutParams();
                params.guidePercent = 0;
                guide1.setLayoutParams(params);
                timeRemain.setText("پایان زمان آزمون");
                finishTextBS.setText("مشاهدۀ کارنامه");
                // -1 means the workbook reported no question. Any other value is used as a list
                // index after 150 ms, with the bottom-sheet buttons set by the same first, last
                // and middle rule as the scroll listener.
                if (TestDescriptiveWorkbookActivity.QUESTION_POSITION != -1) {
                    WORKBOOK_VISIBLE = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nowPosition = TestDescriptiveWorkbookActivity.QUESTION_POSITION;
                            questionNumberText.setText("/" + String.valueOf(nowPosition + 1));
                            testRecyclerView.smoothScrollToPosition(nowPosition);
                            Tools.log("nowPosition", "" + nowPosition);
                            if (nowPosition == 0) {
                                finishTextParentBS.setVisibility(View.GONE);
                                nextBS.setVisibility(View.VISIBLE);
                                backBS.setVisibility(View.GONE);
                            } else if (nowPosition == testModelList.size() - 1) {
                                finishTextParentBS.setVisibility(View.VISIBLE);
                                nextBS.setVisibility(View.GONE);
                                backBS.setVisibility(View.VISIBLE);
                            } else {
                                finishTextParentBS.setVisibility(View.GONE);
                                nextBS.setVisibility(View.VISIBLE);
                                backBS.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 150);
                }
                // Reads WORKBOOK_VISIBLE after the branch above may have set it, so the rewind
                // runs only when no question was chosen and review mode was not already active.
                if (!WORKBOOK_VISIBLE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            questionNumberText.setText("/1");
                            testRecyclerView.scrollToPosition(0);
                            nowPosition = 0;
                            backBS.setVisibility(View.GONE);
                            scoreText.setText(testModelList.get(0).getYourScore() + " نمره");
                            finishTextParentBS.setVisibility(View.GONE);
                            nextBS.setVisibility(View.VISIBLE);
                        }
                    }, 150);
                }
                // Copies the saved state one way only; once true it stays true for this launch.
                if (TestDescriptiveWorkbookActivity.TEST_SAVED) {
                    TEST_SAVED = true;
                }
                // Any return after the exam has ended puts the screen into review mode, which
                // changes what back, menu and finish do.
                WORKBOOK_VISIBLE = true;
            }
        }
    }

    /**
     * super is never called, so system back does not close the screen directly. Before review mode
     * it shows the exit confirmation; in review mode it reopens the workbook, like the back
     * button.
     */
    @Override
    public void onBackPressed() {
        if (!WORKBOOK_VISIBLE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TestDescriptiveActivity.this);
            builder.setMessage(getResources().getString(R.string.exit_exam_progress_msg));
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TestDescriptiveActivity.this.finish();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                dialog.dismiss();
                dialog.cancel();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            Intent intent = new Intent(TestDescriptiveActivity.this, TestDescriptiveWorkbookActivity.class);
            intent.putExtra("WORKBOOK_ANSWER", (Serializable) testModelList);
            intent.putExtra("TEST_SAVED", TestDescriptiveWorkbookActivity.TEST_SAVED);
            intent.putExtra("BOOK_ID", bookID);
            intent.putExtra("TEST_COUNT", getIntent().getIntExtra("TEST_COUNT", -1));
            intent.putExtra("TEST_RANGE", getIntent().getStringExtra("TEST_RANGE"));
            intent.putExtra("TEST_TIME", getIntent().getIntExtra("TEST_TIME", -1));
            startActivity(intent);
        }
    }
}
