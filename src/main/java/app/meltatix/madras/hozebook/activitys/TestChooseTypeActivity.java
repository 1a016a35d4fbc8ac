/*
 * Lets the user start a descriptive or a multiple-choice exam for one book and shows the exam
 * report tabs for that book. The book id arrives as the "id" intent extra; init loads the Book
 * from DatabaseManager, chooses which start buttons to show from its has_tashrihi and has_test
 * strings, and hands the two resulting flags to TestWorkbookAdapter, which feeds the ViewPager and
 * TabLayout. A start click deletes the book's stored questions when online, downloads fresh ones
 * through Ion and saves them row by row before opening TestOptionActivity; when offline it opens
 * TestOptionActivity only if stored rows already exist. The dialog field is shared by onClick and
 * the two download callbacks, which dismiss the dialog that onClick showed.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.TestWorkbookAdapter;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.DescriptiveTestModel;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.hozebook.tools.DisableSwipeBehavior;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick handles all five clickable views (both pairs of exam buttons and back), picking
 * the branch by comparing the clicked view against the fields by reference.
 */
public class TestChooseTypeActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences shared ;
    RelativeLayout descriptiveExam ,descriptiveExam2, testExam ,testExam2 ;
    /**
     * Copied from the "finalTestPercent" intent extra on every init; it is null when the caller
     * did not send that extra, and being static it outlives this instance.
     */
    public static String finalTestPercent ;
    ProgressDialog dialog ;
    DatabaseManager db ;
    /**
     * Stays -1 when the intent has no "id" extra; every database call and download URL in this
     * class uses this value.
     */
    int bookID = -1 ;
    /**
     * Filled only by the offline multiple-choice branch of onClick and never cleared, so only
     * whether it is non-empty matters.
     */
    List<TestModel> list = new ArrayList<>() ;
    /**
     * Same role as list, for descriptive questions read from the local database while offline.
     */
    List<DescriptiveTestModel> descriptiveList = new ArrayList<>() ;
    AppCompatImageView back ;

    Book obj ;
    /**
     * Read from the "finalTest" extra in init; when true the title switches to the final-exam text
     * and both multiple-choice buttons are hidden.
     */
    public  static  boolean finalTest ;
    TextView title ,testResult ,testMessage  ;
    RelativeLayout testResultParent ;
    ConstraintLayout buttonParent ;
    Guideline guide1 , guide2 ;
    /**
     * Set to true in onPause; nothing else in this class reads it.
     */
    Boolean ON_RESUME = false ;
    Boolean BUTTON_PARENT_VISIBLE  = true;
    /**
     * Derived once in init from the Book's string fields and then passed to TestWorkbookAdapter,
     * which decides how many report pages exist.
     */
    Boolean  hasDescriptionTest = false,  hasTest = false;
    TestWorkbookAdapter testWorkbookAdapter ;
    ViewPager viewPager ;
    TabLayout  tabLayout ;
    /**
     * Sets the layout and system bar styling, then delegates all view lookup and wiring to init,
     * so views are only touched after setContentView has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_type_choose);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // From API 26 the navigation bar is made transparent and the light-navigation-bar flag is
        // set, so its icons are drawn dark over a light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        init();

    }

    /**
     * Must run after setContentView, since every findViewById here would otherwise return null; it
     * ends by styling tabs and attaching listeners, so the tabs must already be set up with the
     * ViewPager first.
     */
    private void init(){
        shared = getSharedPreferences("Prefs",MODE_PRIVATE) ;
        descriptiveExam = findViewById(R.id.descriptiveExam) ;
        testExam = findViewById(R.id.testExam) ;

        descriptiveExam2 = findViewById(R.id.descriptiveExam2) ;
        testExam2 = findViewById(R.id.testExam2) ;

        buttonParent = findViewById(R.id.buttonParent) ;
        title = findViewById(R.id.title) ;
        testResult = findViewById(R.id.testResult) ;
        testMessage = findViewById(R.id.testMessage) ;
        testResultParent = findViewById(R.id.testResultParent) ;
        // The same "id" extra is read again for db.getBook and later when building intents, so all
        // of these agree on one book id.
        bookID = getIntent().getIntExtra("id" , -1) ;
        db = new DatabaseManager(this) ;
        obj = db.getBook(getIntent().getIntExtra("id" , -1)) ;
        finalTest = getIntent().getBooleanExtra("finalTest" , false) ;
        finalTestPercent = getIntent().getStringExtra("finalTestPercent") ;
        // One dialog is created here and reused for every download; onClick configures its message
        // each time before showing it.
        dialog = new ProgressDialog(this) ;
        back = findViewById(R.id.back) ;
        guide1 = findViewById(R.id.guide1) ;
        guide2 = findViewById(R.id.guide2) ;

        // The flags are compared to the literal string "true", not parsed as booleans. Example:
        // has_tashrihi "true" and has_test "false" skip this branch and the next, land in the
        // third, hide buttonParent and show only descriptiveExam2.
        if (obj.getHas_tashrihi().equals("true") && obj.getHas_test().equals("true")){
            buttonParent.setVisibility(View.VISIBLE) ;

            // When both exam kinds exist, the buttons inside buttonParent are used instead, so
            // both single-exam "2" buttons are hidden.
            descriptiveExam2.setVisibility(View.GONE); ;
            testExam2.setVisibility(View.GONE); ;

            hasDescriptionTest = true ;
            hasTest = true ;

        }else if (obj.getHas_test().equals("true")){
            // Only multiple-choice questions exist, so the combined button group is hidden and the
            // stand-alone testExam2 button is shown alone.
            buttonParent.setVisibility(View.GONE) ;
            descriptiveExam2.setVisibility(View.GONE); ;
            testExam2.setVisibility(View.VISIBLE); ;

            hasDescriptionTest = false ;
            hasTest = true ;

        }
        else if (obj.getHas_tashrihi().equals("true")){
            buttonParent.setVisibility(View.GONE) ;
            // Only descriptive questions exist, so descriptiveExam2 is the one visible start
            // button.
            descriptiveExam2.setVisibility(View.VISIBLE); ;
            testExam2.setVisibility(View.GONE); ;

            hasDescriptionTest = true ;
            hasTest = false ;

        }
        else {
            // Neither exam exists: every start button is hidden and both flags are false, so the
            // adapter receives no exam kind.
            buttonParent.setVisibility(View.GONE) ;

            descriptiveExam2.setVisibility(View.GONE); ;
            testExam2.setVisibility(View.GONE); ;

            hasDescriptionTest = false ;
            hasTest = false ;
        }
        // Applied after the visibility chain above, so it overrides it: a final test always hides
        // both multiple-choice buttons whatever has_test says.
        if (finalTest){
            title.setText("کارنامه آزمون پایان دوره | "+obj.getName());
            testExam.setVisibility(View.GONE);
            testExam2.setVisibility(View.GONE);
        }
        else
            title.setText("آزمون ساز | "+obj.getName());

        tabLayout = findViewById(R.id.tabLayout) ;
        viewPager = findViewById(R.id.viewPager) ;
        // The adapter receives bookID and both flags; setupWithViewPager then creates one tab per
        // page the adapter reports, so tab labels can only be set after this call.
        testWorkbookAdapter = new TestWorkbookAdapter(getSupportFragmentManager() , bookID , hasDescriptionTest , hasTest) ;
        viewPager.setAdapter(testWorkbookAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // getTabAt returns null when the adapter created fewer pages than the index asked for; the
        // resulting exception is caught and logged instead of stopping init.
        try {
            if (hasDescriptionTest && hasTest) {
                tabLayout.getTabAt(0).setText(getResources().getString(R.string.exam_des_report));
                tabLayout.getTabAt(1).setText(getResources().getString(R.string.exam_mul_report));
                // With both exam kinds, tab 0 is the descriptive report and tab 1 the
                // multiple-choice report, and the pager opens on index 1.
                viewPager.setCurrentItem(1);
            } else if (hasDescriptionTest)
                tabLayout.getTabAt(0).setText(getResources().getString(R.string.exam_des_report));
            else if (hasTest)
                tabLayout.getTabAt(0).setText(getResources().getString(R.string.exam_mul_report));
        }catch (Exception ex){

            // Only the exception text is logged; titles keep whatever the adapter supplied.
            Tools.log("Error" , ex.toString());
        }

        // Runs after setupWithViewPager so the tab views whose TextViews get the typeface already
        // exist.
        changeTabsFont();

        // Listeners are attached last, after the book and its flags are loaded, so a click never
        // runs with db or bookID unset.
        setListeners();
    }

    /**
     * Each button is registered even when hidden, because a GONE view cannot receive clicks
     * anyway.
     */
    private void setListeners(){
        descriptiveExam.setOnClickListener(this);
        testExam.setOnClickListener(this);
        back.setOnClickListener(this);
        testExam2.setOnClickListener(this);
        descriptiveExam2.setOnClickListener(this);
    }

    /**
     * Downloads multiple-choice questions for bookID. onClick has already cleared this book's
     * stored rows and shown the dialog, and the Ion callback writes each returned question to the
     * database before deciding whether to open TestOptionActivity.
     */
    private void addTest(){
        Ion.with(this)
                .load(Tools.getMainAddress()+"api/v2/getBookTest/" + bookID)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request reaches the callback with a null result, which falls to
                        // the outer else. The done check compares the JSON text of the element, so
                        // only a JSON boolean true matches; a string "true" would print with
                        // quotes and fail.
                        if (result != null)
                            if (result.get("done").toString().equals("true")){
                                // Holds the outcome of the last addTableTest call only; with an
                                // empty "test" array the loop never runs and flag stays false,
                                // which shows the download error snackbar.
                                Boolean flag = false;
                                Tools.log("TAG" , "SIZE_OF_TABLE : " + result.getAsJsonArray("test").size() +" -- " + bookID) ;
                                // Each server object is mapped field by field onto a TestModel; a
                                // missing key would make object.get return null before the getter
                                // call.
                                for (int i = 0 ;i<result.getAsJsonArray("test").size() ;i++){
                                    TestModel testModel = new TestModel();
                                    JsonObject object = result.getAsJsonArray("test").get(i).getAsJsonObject() ;
                                    testModel.setId(object.get("id").getAsInt());
                                    testModel.setQuestionText(object.get("question").getAsString());
                                    testModel.setOption1(object.get("answer_1").getAsString());
                                    testModel.setOption2(object.get("answer_2").getAsString());
                                    testModel.setOption3(object.get("answer_3").getAsString());
                                    testModel.setOption4(object.get("answer_4").getAsString());
                                    // true_answer is stored as an integer position; TestModel
                                    // receives it unchanged.
                                    testModel.setCorrectPosition(object.get("true_answer").getAsInt());
                                    testModel.setPage(object.get("page").getAsInt());
                                    testModel.setTerm(object.get("term").getAsInt());
                                    // The book id comes from this activity, not from the response,
                                    // so rows are stored under the id that onClick just cleared.
                                    testModel.setBookID(bookID);
                                    Tools.log("termIdTest" , ""+object.get("term").getAsInt());
                                    // Each row is inserted as it is read; rows saved before a
                                    // failing insert stay in the table.
                                    flag = db.addTableTest(testModel);
                                }
                                // On success TestOptionActivity is opened with testType
                                // "testExam", the same key used by the offline path.
                                if (flag){
                                    Tools.log("ADD_TEST" , "TRUE");
                                    Intent intent = new Intent(TestChooseTypeActivity.this,TestOptionActivity.class);
                                    // Forwards the id from this activity's own intent, which
                                    // equals bookID since both read the same extra.
                                    intent.putExtra("id",TestChooseTypeActivity.this.getIntent().getIntExtra("id",-1));
                                    intent.putExtra("testType","testExam");
                                    startActivity(intent);
                                }else{
                                    // The snackbar is attached to testExam's view tree;
                                    // Snackbar.make looks up a suitable parent from that view.
                                    Snackbar snackbar = Snackbar.make(testExam, getResources().getString(R.string.exam_download_ques_problem),
                                            Snackbar.LENGTH_LONG);
                                    View sbView = snackbar.getView();
                                    // Forces right-to-left layout on the snackbar so its text and
                                    // action align for the app's right-to-left strings.
                                    ViewCompat.setLayoutDirection(sbView,ViewCompat.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();
                                    // Behavior can only be swapped once the snackbar view has
                                    // layout params inside its parent, so this waits for the first
                                    // global layout.
                                    snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                                    if (params instanceof CoordinatorLayout.LayoutParams) {
                                                        ((CoordinatorLayout.LayoutParams) params).setBehavior(new DisableSwipeBehavior());
                                                        snackbar.getView().setLayoutParams(params);
                                                    }
                                                    // The listener removes itself, so the behavior swap
                                                    // runs on the first layout pass only instead of on
                                                    // every later layout.
                                                    snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                }
                                            });
                                }
                                // The dialog is closed in every outcome of the callback, otherwise
                                // the non-cancelable dialog from onClick would block the screen.
                                if (dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                    dialog.hide();
                                }
                            }else{
                                // The server answered but done was not true; nothing was stored,
                                // and the user only sees the server-problem toast.
                                Toast.makeText(TestChooseTypeActivity.this,getResources().getString(R.string.toast_server_problem),Toast.LENGTH_LONG).show();
                                if (dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                    dialog.hide();
                                }
                            }
                        else{
                            // Null result, typically a network or parse failure reported through
                            // e, which is not inspected here.
                            Toast.makeText(TestChooseTypeActivity.this,getResources().getString(R.string.toast_server_problem),Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                                dialog.hide();
                            }
                        }
                    }
                });
    }

    /**
     * Descriptive counterpart of addTest: same request pattern, reading the "tashrihi" array and
     * saving each row with addDescriptiveTableTest.
     */
    private void addDescriptiveTest(){
        Ion.with(this)
                .load(Tools.getMainAddress()+"api/v2/getBookTashrihi/" + bookID)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (result != null)
                            if (result.get("done").toString().equals("true")){
                                // As in addTest, this ends up holding only the last insert's
                                // result and stays false for an empty array.
                                Boolean flag = false ;
                                for (int i = 0 ;i<result.getAsJsonArray("tashrihi").size() ;i++){
                                    DescriptiveTestModel testModel = new DescriptiveTestModel();
                                    JsonObject object = result.getAsJsonArray("tashrihi").get(i).getAsJsonObject() ;
                                    testModel.setId(object.get("id").getAsInt());
                                    testModel.setQuestionText(object.get("question").getAsString());
                                    // Descriptive questions carry a written answer text instead of
                                    // four options and a correct position.
                                    testModel.setAnswerText(object.get("answer").getAsString());
                                    testModel.setPage(object.get("page").getAsInt());
                                    testModel.setTerm(object.get("term").getAsInt());
                                    // barom is read as a float and stored as the question's score.
                                    testModel.setScore(object.get("barom").getAsFloat());
                                    testModel.setBookID(bookID);
                                    // Rows go to the descriptive table that onClick emptied for
                                    // this book just before the request.
                                    flag = db.addDescriptiveTableTest(testModel);
                                }

                                // The opened activity gets testType "descriptiveTestExam", the
                                // same value the offline descriptive path sends.
                                if (flag){
                                    Intent intent = new Intent(TestChooseTypeActivity.this,TestOptionActivity.class);
                                    intent.putExtra("id",TestChooseTypeActivity.this.getIntent().getIntExtra("id",-1));
                                    intent.putExtra("testType","descriptiveTestExam");
                                    startActivity(intent);
                                }else{
                                    // The same anchor, RTL direction and swipe-disabling listener
                                    // as the multiple-choice error path.
                                    Snackbar snackbar = Snackbar.make(testExam, getResources().getString(R.string.exam_download_ques_problem),
                                            Snackbar.LENGTH_LONG);
                                    View sbView = snackbar.getView();
                                    ViewCompat.setLayoutDirection(sbView,ViewCompat.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();
                                    snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                                    if (params instanceof CoordinatorLayout.LayoutParams) {
                                                        ((CoordinatorLayout.LayoutParams) params).setBehavior(new DisableSwipeBehavior());
                                                        snackbar.getView().setLayoutParams(params);
                                                    }
                                                    snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                }
                                            });
                                }
                                // Closed on every branch of this callback, mirroring addTest.
                                if (dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                    dialog.hide();
                                }
                            }else{
                                Toast.makeText(TestChooseTypeActivity.this,getResources().getString(R.string.toast_server_problem),Toast.LENGTH_LONG).show();
                                if (dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                    dialog.hide();
                                }
                            }
                        else{
                            Toast.makeText(TestChooseTypeActivity.this,getResources().getString(R.string.toast_server_problem),Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                                dialog.hide();
                            }
                        }

                    }
                });
    }

    /**
     * Loads vazir.ttf from assets on each call and applies it to every TextView found two levels
     * below the TabLayout; it expects tabs to exist already.
     */
    private void changeTabsFont() {
        Typeface vazirTypeface = Typeface.createFromAsset(getAssets(), "vazir.ttf");
        ViewGroup vg = null;
        // Both passes fetch child 0 of tabLayout, so the same tab views are walked twice and
        // receive the same typeface.
        for (int j = 0; j < 2; j++) {
            if (j == 0) {
                vg = (ViewGroup) tabLayout.getChildAt(0);
            } else {
                vg = (ViewGroup) tabLayout.getChildAt(0);
            }
            // The first child of tabLayout is treated as a ViewGroup whose children are the
            // individual tab views; the casts would throw if that layout differed.
            int tabsCount = vg.getChildCount();
            for (int i = 0; i < tabsCount; i++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);
                int tabChildCount = vgTab.getChildCount();
                for (int j1 = 0; j1 < tabChildCount; j1++) {
                    View tabViewChild = vgTab.getChildAt(j1);
                    // Only TextView children of a tab are changed; icons or other views inside the
                    // tab are left as they are.
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(vazirTypeface);
                    }
                }
            }
        }
    }

    /**
     * Wrapping the base context routes view inflation through ViewPump, and it must happen here
     * because attachBaseContext runs before onCreate inflates any layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The two descriptive buttons run identical code, and so do the two multiple-choice buttons;
     * only which button is visible differs, as set in init.
     */
    @Override
    public void onClick(View view) {
        // Online: clears stored descriptive rows for this book, shows the blocking dialog and
        // downloads again. Offline: falls back to rows saved by an earlier download.
        if (view == descriptiveExam){
            if (Tools.isOnline(this)){
                // Deleting before the request means a failed download leaves this book with no
                // stored descriptive questions at all.
                db.deleteFromTableDescriptiveTestWithBookID(bookID);
                dialog.setMessage(getResources().getString(R.string.progress_message));
                // Non-cancelable so the user cannot dismiss it while the callback is pending; only
                // the callbacks close it.
                dialog.setCancelable(false);
                dialog.show();
                addDescriptiveTest();
            }else{
                // Rows are appended to descriptiveList; because it is not cleared, a later offline
                // click adds them again, but only whether the size is above zero decides the
                // outcome.
                descriptiveList.addAll(db.readFromDescriptiveTest(bookID));
                if (descriptiveList.size() > 0){
                    Intent intent = new Intent(TestChooseTypeActivity.this,TestOptionActivity.class);
                    intent.putExtra("id",TestChooseTypeActivity.this.getIntent().getIntExtra("id",-1));
                    intent.putExtra("testType","descriptiveTestExam");
                    startActivity(intent);
                }else{
                    // Shown when offline with nothing stored: the message asks for a network
                    // connection to download the exam.
                    Snackbar snackbar = Snackbar.make(testExam, getResources().getString(R.string.download_exam_need_net),
                            Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    ViewCompat.setLayoutDirection(sbView,ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                    snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                    if (params instanceof CoordinatorLayout.LayoutParams) {
                                        ((CoordinatorLayout.LayoutParams) params).setBehavior(new DisableSwipeBehavior());
                                        snackbar.getView().setLayoutParams(params);
                                    }
                                    snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                }
            }

        }else if (view == testExam){
            // Multiple-choice path: same online and offline split as the descriptive one, using
            // the test table and addTest.
            if (Tools.isOnline(this)){
                db.deleteFromTableTestWithBookID(bookID);
                dialog.setMessage(getResources().getString(R.string.progress_message));
                dialog.setCancelable(false);
                dialog.show();
                addTest();
            }else{
                // Uses list, which keeps earlier offline reads; only whether it is non-empty
                // matters here.
                list.addAll(db.readFromTest(bookID));
                if (list.size() > 0){
                    Intent intent = new Intent(TestChooseTypeActivity.this,TestOptionActivity.class);
                    intent.putExtra("id",TestChooseTypeActivity.this.getIntent().getIntExtra("id",-1));
                    intent.putExtra("testType","testExam");
                    startActivity(intent);
                }else{
                    Snackbar snackbar = Snackbar.make(testExam, getResources().getString(R.string.download_exam_need_net),
                            Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    ViewCompat.setLayoutDirection(sbView,ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                    snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                    if (params instanceof CoordinatorLayout.LayoutParams) {
                                        ((CoordinatorLayout.LayoutParams) params).setBehavior(new DisableSwipeBehavior());
                                        snackbar.getView().setLayoutParams(params);
                                    }
                                    snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                }
            }
        }else if (view == testExam2){
            // testExam2 is the stand-alone multiple-choice button shown when the book has no
            // descriptive exam; its handling matches testExam.
            if (Tools.isOnline(this)){
                db.deleteFromTableTestWithBookID(bookID);
                dialog.setMessage(getResources().getString(R.string.progress_message));
                dialog.setCancelable(false);
                dialog.show();
                addTest();
            }else{
                list.addAll(db.readFromTest(bookID));
                if (list.size() > 0){
                    Intent intent = new Intent(TestChooseTypeActivity.this,TestOptionActivity.class);
                    intent.putExtra("id",TestChooseTypeActivity.this.getIntent().getIntExtra("id",-1));
                    intent.putExtra("testType","testExam");
                    startActivity(intent);
                }else{
                    // The error snackbar is still anchored to testExam, even though this click
                    // came from testExam2.
                    Snackbar snackbar = Snackbar.make(testExam, getResources().getString(R.string.download_exam_need_net),
                            Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    ViewCompat.setLayoutDirection(sbView,ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                    snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                    if (params instanceof CoordinatorLayout.LayoutParams) {
                                        ((CoordinatorLayout.LayoutParams) params).setBehavior(new DisableSwipeBehavior());
                                        snackbar.getView().setLayoutParams(params);
                                    }
                                    snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                }
            }
        }

        else if (view == descriptiveExam2){
            // descriptiveExam2 is the stand-alone descriptive button; it clears, downloads or
            // reads the same descriptive table as descriptiveExam.
            if (Tools.isOnline(this)){
                db.deleteFromTableDescriptiveTestWithBookID(bookID);
                dialog.setMessage(getResources().getString(R.string.progress_message));
                dialog.setCancelable(false);
                dialog.show();
                addDescriptiveTest();
            }else{
                descriptiveList.addAll(db.readFromDescriptiveTest(bookID));
                if (descriptiveList.size() > 0){
                    Intent intent = new Intent(TestChooseTypeActivity.this,TestOptionActivity.class);
                    intent.putExtra("id",TestChooseTypeActivity.this.getIntent().getIntExtra("id",-1));
                    intent.putExtra("testType","descriptiveTestExam");
                    startActivity(intent);
                }else{
                    // As with testExam2, the snackbar anchors on testExam rather than the clicked
                    // view.
                    Snackbar snackbar = Snackbar.make(testExam, getResources().getString(R.string.download_exam_need_net),
                            Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    ViewCompat.setLayoutDirection(sbView,ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                    snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                    if (params instanceof CoordinatorLayout.LayoutParams) {
                                        ((CoordinatorLayout.LayoutParams) params).setBehavior(new DisableSwipeBehavior());
                                        snackbar.getView().setLayoutParams(params);
                                    }
                                    snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                }
            }
        }

        else if (view == back){
            // Closes this activity and returns to whichever screen started it.
            finish();
        }
    }

    /**
     * Marks that the activity has been paused at least once, as when TestOptionActivity is opened
     * on top of it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ON_RESUME = true ;
    }
}
