/*
 * Shows the outcome of a finished workbook test: it takes the list of answered TestModel items
 * passed in the launching intent, tallies unanswered, correct and incorrect answers, and shows
 * those counts above a list of the answers. From here the user can go back to a question, save the
 * result to the server, or leave after confirming. init builds everything once, then setListener
 * wires the buttons to onClick, which routes each tap by view identity. The public static fields
 * QUESTION_POSITION, TEST_SAVED and listener carry the chosen question, the save state and the
 * finish callback across instances and to other classes, and the activity reports back through
 * setResult(RESULT_OK) before finishing.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import app.meltatix.madras.hozebook.interfaces.FinishListener;
import app.meltatix.madras.hozebook.interfaces.ScrollViewListener;
import app.meltatix.madras.hozebook.interfaces.questionSelectListener;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.hozebook.tools.DisableSwipeBehavior;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import views.ScrollViewExt;

/**
 * Serves as the click listener for its own views, so the single onClick below must compare the
 * tapped view against each field wired in setListener.
 */
public class TestWorkbookActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fed once in init from the WORKBOOK_ANSWER extra; the same list object is handed to
     * AnswerAdapter, so changing its contents and then notifying the adapter is how the rows get
     * updated.
     */
    List<TestModel> testModelList = new ArrayList<>();
    /**
     * Starts from the TEST_SAVED intent extra and becomes true only after the server confirms a
     * save; onClick reads it to avoid posting the same result twice. Being static, its value
     * outlives this instance.
     */
    public static Boolean TEST_SAVED = false;
    /**
     * -1 means no question was picked; an answer-row tap stores the adapter position here before
     * the activity finishes, so whoever handles the result can read it.
     */
    public static int QUESTION_POSITION = -1;

    /**
     * The three tallies are filled once in init, and together they always equal
     * testModelList.size(), because each item is counted in exactly one of them.
     */
    int incorrectAnswerCount = 0;
    int correctAnswerCount = 0;
    int withoutAnswerCount = 0;

    TextView incorrectAnswerNum, correctAnswerNum, withoutAnswerNum;
    Guideline guideButtons1;
    ConstraintLayout buttonParent;
    AppCompatImageView back;
    RelativeLayout viewQuestionParent, saveTestParent, viewQuestionParent2;
    SharedPreferences shared;
    /**
     * Holds the intended state of the button bar, so the fade-out and scale-in animations start
     * only when the state flips, not on every scroll event.
     */
    Boolean BUTTON_PARENT_VISIBLE = true;
    /**
     * Called when the user confirms leaving in onBackPressed; it may be unset, so each use is
     * null-checked.
     */
    public static FinishListener listener;

    /**
     * A non-cancelable progress dialog shown while saveTest waits for the server; the request
     * callback dismisses it.
     */
    ProgressDialog dialog;

    public DatabaseManager db;

    RecyclerView answerRecyclerView;
    AnswerAdapter answerAdapter;

    ScrollViewExt mainScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_workbook);

        // setStatusBarColor is only available from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));

        }
        // From O on, the navigation bar is made transparent, and the light-bar flag asks for dark
        // navigation icons to be drawn over the light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        init();
    }

    private void init() {

        // Reset because the field is static and would otherwise still hold a position picked
        // during an earlier visit.
        QUESTION_POSITION = -1;

        // The adapter's listener is static, so it is replaced here to send row taps to this
        // instance; it records the position and finishes with RESULT_OK, the same result the
        // view-question buttons return but with a position set.
        AnswerAdapter.listener = new questionSelectListener() {
            @Override
            public void onClick(int position) {
                QUESTION_POSITION = position;
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        Intent intent = getIntent();
        TEST_SAVED = intent.getBooleanExtra("TEST_SAVED", false);

        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        db = new DatabaseManager(this);

        dialog = new ProgressDialog(this);

        answerRecyclerView= findViewById(R.id.answerRecyclerView);
        // The adapter holds the same list reference that is filled a few lines below.
        answerAdapter = new AnswerAdapter(this,testModelList);
        answerRecyclerView.setAdapter(answerAdapter);
        answerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the list scrolls as part of mainScrollView, which is the view
        // whose scroll position drives the button bar.
        answerRecyclerView.setNestedScrollingEnabled(false);

        testModelList.clear();
        // The extra must be present: a missing extra yields null, and addAll then throws a
        // NullPointerException. The cast is unchecked, so the extra must actually hold TestModel
        // items.
        testModelList.addAll((List<TestModel>) getIntent().getSerializableExtra("WORKBOOK_ANSWER"));
        answerAdapter.notifyDataSetChanged();

        guideButtons1 = (Guideline) findViewById(R.id.guideButtons1);
        buttonParent = (ConstraintLayout) findViewById(R.id.buttonParent);
        back = (AppCompatImageView) findViewById(R.id.back);
        viewQuestionParent = (RelativeLayout) findViewById(R.id.viewQuestionParent);
        saveTestParent = (RelativeLayout) findViewById(R.id.saveTestParent);
        viewQuestionParent2 = (RelativeLayout) findViewById(R.id.viewQuestionParent2);
        mainScrollView = (ScrollViewExt) findViewById(R.id.mainScrollView);
        // In a final test the floating button bar is hidden for good and the second view-question
        // button is shown instead.
        if (getIntent().getBooleanExtra("finalTest", false)) {
            buttonParent.setVisibility(View.GONE);
            viewQuestionParent2.setVisibility(View.VISIBLE);
        }
        // Hides the button bar once the content is scrolled to its very bottom and shows it again
        // as soon as it is not.
        mainScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
                // Final tests keep the button bar hidden whatever the scroll position.
                if (getIntent().getBooleanExtra("finalTest", false)) return;

                // We take the last son in the scrollview
                View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
                // Distance between the bottom of the last child and the bottom edge of the visible
                // area. Example: child bottom 2400, view height 1800, scrollY 600 gives 0, so the
                // bar fades out; at scrollY 500 it is 100, so the bar comes back.
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                // if diff is zero, then the bottom has been reached
                if (diff == 0) {
                    // The flag is cleared before the animation starts, so repeated scroll events
                    // at the bottom do not restart the fade; the view is set to GONE only when the
                    // fade ends, so the fade is visible.
                    if(BUTTON_PARENT_VISIBLE) {
                        BUTTON_PARENT_VISIBLE = false;
                        Animation fadeOutAnim = AnimationUtils.loadAnimation(TestWorkbookActivity.this, R.anim.fade_out_250ms);
                        buttonParent.startAnimation(fadeOutAnim);
                        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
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
                }else{
                    // The bar is made visible at once and scales in. Setting the flag first stops
                    // this from retriggering while the user keeps scrolling.
                    if(BUTTON_PARENT_VISIBLE == false){
                        BUTTON_PARENT_VISIBLE = true;
                        Animation popUpArrowAnim = AnimationUtils.loadAnimation(TestWorkbookActivity.this, R.anim.scale_in);
                        buttonParent.startAnimation(popUpArrowAnim);
                        buttonParent.setVisibility(View.VISIBLE);
                    }
                }
            }

        });





        // An item whose selected position is -1 counts as unanswered, and any other value is
        // compared with the correct position. Example: 10 items, with 2 at -1, 6 matching and 2
        // not, gives 2 without answer, 6 correct and 2 incorrect.
        for (int i = 0; i < testModelList.size(); i++) {
            if (testModelList.get(i).getSelectedPosition() == -1) {
                withoutAnswerCount++;
            } else {
                if (testModelList.get(i).getSelectedPosition() == testModelList.get(i).getCorrectPosition()) {
                    correctAnswerCount++;
                } else {
                    incorrectAnswerCount++;
                }
            }
        }

        incorrectAnswerNum = (TextView) findViewById(R.id.incorrectAnswerNum);
        correctAnswerNum = (TextView) findViewById(R.id.correctAnswerNum);
        withoutAnswerNum = (TextView) findViewById(R.id.withoutAnswerNum);
        // Appending "" turns the int into a String, so setText takes it as text rather than
        // through its resource-id overload.
        incorrectAnswerNum.setText(incorrectAnswerCount + "");
        correctAnswerNum.setText(correctAnswerCount + "");
        withoutAnswerNum.setText(withoutAnswerCount + "");

        // Scrolls to the top 350 ms later on the main thread, so the scroll is applied after the
        // list filled above has been laid out rather than before.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScrollView.scrollTo(0, 0);
            }
        }, 350);

        setListener();
    }

    private void setListener() {
        viewQuestionParent.setOnClickListener(this);
        viewQuestionParent2.setOnClickListener(this);
        saveTestParent.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * Shows the progress dialog, then posts the tallies and test details from the intent as form
     * parameters, and handles the JSON reply asynchronously.
     */
    private void saveTest() {
        dialog.setMessage(getResources().getString(R.string.save_exam_progress_msg));
        dialog.setCancelable(false);
        dialog.show();

        String mac = Tools.getMacAddr(this);
        String score = "0";
        // Missing extras fall back to their defaults, so they are sent as the text "-1.0" for the
        // time and "-1" for the question count; TEST_RANGE has no default and stays null when
        // absent.
        String time = String.valueOf(getIntent().getFloatExtra("TEST_TIME", -1f));
        String type = "1";
        String soal = String.valueOf(getIntent().getIntExtra("TEST_COUNT", -1));
        String rights = String.valueOf(correctAnswerCount);
        String wrongs = String.valueOf(incorrectAnswerCount);
        String nones = String.valueOf(withoutAnswerCount);
        String mahdoode = getIntent().getStringExtra("TEST_RANGE");
        Tools.log("TAG", "BOOK ID : " + getIntent().getIntExtra("BOOK_ID", -1));
        Ion.with(this).load(Tools.getMainAddress() + "api/v2/SaveAzmoon")
                .setBodyParameter("term", "1")
                .setBodyParameter("mac", mac)
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("bookid", String.valueOf(getIntent().getIntExtra("BOOK_ID", -1)))
                .setBodyParameter("azmoon_type", type)
                .setBodyParameter("azmoon_time", time)
                .setBodyParameter("azmoon_questions", soal)
                .setBodyParameter("azmoon_true", rights)
                .setBodyParameter("azmoon_false", wrongs)
                .setBodyParameter("azmoon_none", nones)
                .setBodyParameter("azmoon_result", score)
                .setBodyParameter("azmoon_mahdoode", mahdoode)
                .setBodyParameter("azmoon_date", "")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result means the request or JSON parsing failed, so the
                        // server-problem message is shown. A non-null reply must contain "done",
                        // because get returns null otherwise and toString would throw. Only a JSON
                        // boolean true prints as true; a quoted string would print with quotes and
                        // not match. A reply that is not true shows nothing and only dismisses the
                        // dialog.
                        if (result != null) {
                            if (result.get("done").toString().equals("true")) {
                                final Snackbar snackbar = Snackbar.make(saveTestParent, getResources().getString(R.string.exam_saved), Snackbar.LENGTH_SHORT);
                                View sbView = snackbar.getView();
                                // Lays out the snackbar content right to left.
                                ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                                // Once the snackbar has been laid out, its CoordinatorLayout
                                // behavior is replaced with DisableSwipeBehavior so it cannot be
                                // swiped away; the listener then removes itself, so this runs only
                                // once. Parents other than CoordinatorLayout are left alone.
                                snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {

                                                ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                                if (params instanceof CoordinatorLayout.LayoutParams) {
                                                    ((CoordinatorLayout.LayoutParams) params).setBehavior(
                                                            new DisableSwipeBehavior()
                                                    );
                                                    snackbar.getView().setLayoutParams(params);
                                                }
                                                snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                        }
                                );
                                // After this, pressing save shows the already-saved message
                                // instead of posting again.
                                TEST_SAVED = true;
                            }
                        } else {
                            final Snackbar snackbar = Snackbar.make(saveTestParent, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_SHORT);
                            View sbView = snackbar.getView();
                            ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                            snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {

                                            ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                            if (params instanceof CoordinatorLayout.LayoutParams) {
                                                ((CoordinatorLayout.LayoutParams) params).setBehavior(
                                                        new DisableSwipeBehavior()
                                                );
                                                snackbar.getView().setLayoutParams(params);
                                            }
                                            snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                    }
                            );
                        }
                        // Reached on both the success and failure paths, so the dialog is closed
                        // whatever the reply.
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Returns RESULT_OK without setting a position, so QUESTION_POSITION stays at -1 unless an
        // answer row set it.
        if (view == viewQuestionParent || view == viewQuestionParent2) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else if (view == saveTestParent) {
            // Checks run in order: logged in, then not yet saved, then online. Only when all three
            // hold is a request sent; each failed check shows its own non-swipeable snackbar.
            if (Tools.login(this)) {
                if (!TEST_SAVED) {
                    if (Tools.isOnline(this))
                        saveTest();
                    else
                    {
                        final Snackbar snackbar = Snackbar.make(saveTestParent, getResources().getString(R.string.snack_no_net), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                        snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {

                                        ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                        if (params instanceof CoordinatorLayout.LayoutParams) {
                                            ((CoordinatorLayout.LayoutParams) params).setBehavior(
                                                    new DisableSwipeBehavior()
                                            );
                                            snackbar.getView().setLayoutParams(params);
                                        }
                                        snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                        );
                    }
                } else {
                    final Snackbar snackbar = Snackbar.make(saveTestParent, getResources().getString(R.string.exam_saved), Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                    snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {

                                    ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                    if (params instanceof CoordinatorLayout.LayoutParams) {
                                        ((CoordinatorLayout.LayoutParams) params).setBehavior(
                                                new DisableSwipeBehavior()
                                        );
                                        snackbar.getView().setLayoutParams(params);
                                    }
                                    snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                    );
                }
            } else {
                final Snackbar snackbar = Snackbar.make(saveTestParent, getResources().getString(R.string.snack_login_first), Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
                snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                if (params instanceof CoordinatorLayout.LayoutParams) {
                                    ((CoordinatorLayout.LayoutParams) params).setBehavior(
                                            new DisableSwipeBehavior()
                                    );
                                    snackbar.getView().setLayoutParams(params);
                                }
                                snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                );
            }
        } else if (view == back) {
            // The back icon goes through the same confirmation dialog as the system back key.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation; only the positive button closes this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.exit_exam_progress_msg));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a final test, TestChooseTypeActivity is started with the book id, the
                // final-test flag and the percent extra before this screen and the listener's
                // activity are finished. Otherwise only the listener is told and this activity
                // finishes.
                if (getIntent().getBooleanExtra("finalTest", false)) {
                    Tools.log("aminonBackPressed", "finalTest");
                    Intent intent = new Intent(TestWorkbookActivity.this, TestChooseTypeActivity.class);
                    intent.putExtra("id", getIntent().getIntExtra("BOOK_ID", -1));
                    intent.putExtra("finalTest", true);
                    intent.putExtra("finalTestPercent", getIntent().getStringExtra("finalTestPercent"));
                    startActivity(intent);
                    if (listener != null)
                        listener.finishActivity();
                    finish();
                } else {
                    Tools.log("aminonBackPressed", "NofinalTest");
                    if (listener != null)
                        listener.finishActivity();
                    finish();
                }
            }
        });
        // Declining just closes the dialog and leaves the result screen as it was.
        builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
            dialog.dismiss();
            dialog.cancel();

        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
