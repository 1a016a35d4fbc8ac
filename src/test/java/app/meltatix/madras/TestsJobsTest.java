/*
 * Drives the app's test flows end to end under Robolectric. Each test signs in, opens a book's
 * details from the MainMenu store and enters the test hub (TestChooseTypeActivity). From there it
 * runs multiple-choice or descriptive tests and checks the workbook screens, the results the stub
 * server stores, and the report-card fragments. Screens are started by taking the next started
 * Intent in next() and building it with Robolectric, so each step depends on the click before it
 * having started that activity. Server replies and background loads arrive asynchronously, so
 * await(), yes(), next() and row() poll with Start.settle between checks.
 */
package app.meltatix.madras;

import static app.meltatix.madras.AccountJobsTest.call;
import static app.meltatix.madras.AccountJobsTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.meltatix.madras.buybook.DetailsBookActivity;
import app.meltatix.madras.hozebook.MainMenu;
import app.meltatix.madras.hozebook.activitys.TestActivity;
import app.meltatix.madras.hozebook.activitys.TestChooseTypeActivity;
import app.meltatix.madras.hozebook.activitys.TestDescriptiveActivity;
import app.meltatix.madras.hozebook.activitys.TestDescriptiveWorkbookActivity;
import app.meltatix.madras.hozebook.activitys.TestOptionActivity;
import app.meltatix.madras.hozebook.activitys.TestWorkbookActivity;
import app.meltatix.madras.hozebook.fragments.WorkbookTestDescriptiveFragment;
import app.meltatix.madras.hozebook.fragments.WorkbookTestFragment;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import stubserver.StubServer;
import views.AnswerBottomSheet;

/** Tests and workbooks: the jobs from a book's details through the test screens and report cards. */
@RunWith(RobolectricTestRunner.class)
public class TestsJobsTest {
    /**
     * One number serves as both the sign-in phone and the "mac" parameter of every direct server
     * call, so the app's data and the results read back belong to the same user.
     */
    private static final String PHONE = "09120000001";
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = AccountJobsTest.setUpApp();
        // The host's part for the test screens' countdown bar (NOTES.md).
        ValueAnimator.setDurationScale(0);
        // scores() reads the token that sign-in leaves under "token" in this file, and the guest
        // test rewrites the login flags here.
        prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        AccountJobsTest.signIn(context, PHONE, AccountJobsTest.THIS_DEVICE);
    }

    @Test
    public void multipleChoiceTest() throws Exception {
        // The plan "rrw-" means two right, one wrong and one empty, which gives the 2/1/1 counts
        // asserted below.
        Activity hub = hub(2);
        TestWorkbookActivity workbook = multipleChoice(hub, "rrw-");
        assertEquals("2", text(workbook, R.id.correctAnswerNum));
        assertEquals("1", text(workbook, R.id.incorrectAnswerNum));
        assertEquals("1", text(workbook, R.id.withoutAnswerNum));

        // Saving is asynchronous; the static TEST_SAVED flag is polled before the stored results
        // are read back.
        workbook.findViewById(R.id.saveTestParent).performClick();
        await(() -> TestWorkbookActivity.TEST_SAVED);
        // Type 1 is the multiple-choice kind; book 2 receives exactly one saved result here.
        JsonArray saved = scores(2, 1);
        assertEquals(1, saved.size());
        JsonObject score = saved.get(0).getAsJsonObject();
        assertEquals(2, score.get("azmoon_true").getAsInt());
        assertEquals(1, score.get("azmoon_false").getAsInt());
        assertEquals(1, score.get("azmoon_none").getAsInt());
        // The question total counts the empty answer too: 2 + 1 + 1 = 4.
        assertEquals(4, score.get("azmoon_questions").getAsInt());
    }

    @Test
    public void aQuestionPickedInTheWorkbookIsTheOneAddedToLeitner() throws Exception {
        // The workbook sends the user back to question 3; the menu's add-to-Leitner takes that question.
        hub(2).findViewById(R.id.testExam).performClick();
        // The test is started by hand rather than through multipleChoice() because its controller
        // is needed later to hand it the workbook's result.
        next(TestOptionActivity.class).get().findViewById(R.id.startTestParent).performClick();
        ActivityController<TestActivity> test = next(TestActivity.class);
        answer(test.get(), "rrw-", key(2));
        TestWorkbookActivity workbook = finish(test);
        // Row position 2 is the third question; tapping its answer ends the workbook with a result
        // that points back to it.
        row(workbook.findViewById(R.id.answerRecyclerView), 2).findViewById(R.id.answerParent).performClick();
        // Delivering the workbook's intent and result code fakes the return to the test screen,
        // and restart().resume() brings that screen back so it can move to the chosen question.
        shadowOf(test.get()).receiveResult(workbook.getIntent(), shadowOf(workbook).getResultCode(), null);
        test.restart().resume();
        Start.settle(300);
        // The question is read back by its text because the server's id for it is needed to look
        // up the Leitner card.
        String picked = text(row(test.get().findViewById(R.id.testRecyclerView), 2), R.id.questionText);
        test.get().findViewById(R.id.menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.addToLeitner, 0);
        // If no question's text matches, id stays -1 and the wait below checks for card -1.
        int id = -1;
        for (JsonElement q : call("getBookTest/2").getAsJsonArray("test")) {
            if (q.getAsJsonObject().get("question").getAsString().equals(picked)) id = q.getAsJsonObject().get("id").getAsInt();
        }
        // A copy is needed because the lambda can capture only an effectively final variable.
        int card = id;
        await(() -> new DatabaseManager(context).getTestLeitner(card) != null);
    }

    @Test
    @Config(qualifiers = "fa")      // the users' locale: Persian digits, ۴٫۵ for 4.5
    public void descriptiveTest() throws Exception {
        Activity hub = hub(2);
        hub.findViewById(R.id.descriptiveExam).performClick();
        next(TestOptionActivity.class).get().findViewById(R.id.startTestParent).performClick();
        TestDescriptiveActivity test = next(TestDescriptiveActivity.class).get();
        RecyclerView rv = test.findViewById(R.id.testRecyclerView);
        // The "+ i" digits stay ASCII, which is what the assertion on the first row expects.
        for (int i = 0; i < 2; i++) ((EditText) row(rv, i).findViewById(R.id.yourAnswerEdit)).setText("پاسخ من " + i);

        test.findViewById(R.id.finishParent).performClick();
        // Confirming this dialog turns the rows into answer views that show the typed text.
        yes(R.string.show_exam_answer_msg);
        View first = row(rv, 0);
        assertEquals("پاسخ من 0", ((TextView) first.findViewById(R.id.yourAnswerText)).getText().toString());
        // Tapping the answer opens an AnswerBottomSheet, which is found among the activity's
        // fragments after the settle.
        first.findViewById(R.id.answerParent).performClick();
        Start.settle(300);
        AnswerBottomSheet sheet = fragment(test, AnswerBottomSheet.class);
        assertEquals("اسمیه با اسم و فعلیه با فعل آغاز می‌شود.", text(sheet.getView(), R.id.answerText));
        sheet.dismiss();

        // The seek bar counts tenths of a point, so 15 gives 1.5 and the later 30 gives 3. Their
        // sum, 4.5, is the expected score, and the maximums 2 + 3 make the final 5.
        score(test, 15);            // 1.5 of 2
        // nextBS moves the scoring sheet on to the second question.
        test.findViewById(R.id.nextBS).performClick();
        Start.settle(300);
        score(test, 30);            // 3 of 3
        test.findViewById(R.id.finishTextParentBS).performClick();
        yes(R.string.finish_exam_msg);
        TestDescriptiveWorkbookActivity workbook = next(TestDescriptiveWorkbookActivity.class).get();
        // Under the fa qualifier the score is still expected with Latin digits and a dot.
        assertEquals("4.5", text(workbook, R.id.yourScoreText));
        assertEquals("5", text(workbook, R.id.finalScoreNum));

        workbook.findViewById(R.id.saveTestParent).performClick();
        await(() -> TestDescriptiveWorkbookActivity.TEST_SAVED);
        // Type 2 is the descriptive kind.
        JsonObject saved = scores(2, 2).get(0).getAsJsonObject();
        assertEquals(4.5, saved.get("azmoon_result").getAsDouble(), 0.001);
        assertEquals(5, saved.get("azmoon_final").getAsInt());

        // A fresh details-to-hub chain is opened so the report fragment loads the saved result;
        // its list and chart fill asynchronously.
        View report = fragment((FragmentActivity) hub(2), WorkbookTestDescriptiveFragment.class).getView();
        RecyclerView list = report.findViewById(R.id.descriptiveTestAnswerRV);
        PieChart chart = report.findViewById(R.id.chart);
        await(() -> list.getAdapter().getItemCount() == 1 && chart.getData() != null);
        assertEquals("4.5", text(row(list, 0), R.id.correctAnswerNum));
        // The chart's first slice holds the score itself, 4.5.
        assertEquals(4.5f, ((PieEntry) chart.getData().getDataSet().getEntries().get(0)).getValue(), 0);
    }

    @Test
    public void reportCardsListBothTestsWithTheChartTotals() throws Exception {
        Activity hub = hub(2);
        // "rrw-" gives 2 right, 1 wrong and 1 empty, and "rwww" gives 1 right, 3 wrong and 0
        // empty, so the chart totals come to 3, 4 and 1.
        for (String plan : new String[]{"rrw-", "rwww"}) {
            multipleChoice(hub, plan).findViewById(R.id.saveTestParent).performClick();
            await(() -> TestWorkbookActivity.TEST_SAVED);
        }
        WorkbookTestFragment report = fragment((FragmentActivity) hub(2), WorkbookTestFragment.class);
        RecyclerView list = report.getView().findViewById(R.id.testAnswerRV);
        PieChart chart = report.getView().findViewById(R.id.chart);
        await(() -> list.getAdapter().getItemCount() == 2 && chart.getData() != null);
        float[] totals = {3, 4, 1};     // right, wrong, empty over both tests
        for (int i = 0; i < 3; i++) {
            assertEquals(totals[i], ((PieEntry) chart.getData().getDataSet().getEntries().get(i)).getValue(), 0);
        }

        // Opened as a guest, then a login and a return: the list shows both rows.
        prefs.edit().putBoolean("login", false).putBoolean("asGuest", true).commit();
        details(2).findViewById(R.id.d_azmoonbtn).performClick();
        ActivityController<TestChooseTypeActivity> cards = next(TestChooseTypeActivity.class);
        // Signing in again while the hub stays open means that only the pause and resume below can
        // make it reload.
        AccountJobsTest.signIn(context, PHONE, AccountJobsTest.THIS_DEVICE);
        cards.pause().resume();
        RecyclerView relisted = fragment(cards.get(), WorkbookTestFragment.class).getView().findViewById(R.id.testAnswerRV);
        // The adapter may be missing until the reload, so it is null-checked before its count is
        // read.
        await(() -> relisted.getAdapter() != null && relisted.getAdapter().getItemCount() == 2);
        // isShown() confirms that the second row is actually laid out and visible, not merely
        // counted.
        assertTrue(row(relisted, 1).isShown());

        // Turned (recreated) before the answer comes, the stand-in held meanwhile: the late answer to
        // the old report cards makes no crash.
        DetailsBookActivity details = details(2);
        // Locking the object that StubServer.start() returns keeps the server's reply waiting
        // until the block ends, so the hub is recreated before the report cards' answer arrives.
        synchronized (StubServer.start()) {
            details.findViewById(R.id.d_azmoonbtn).performClick();
            next(TestChooseTypeActivity.class).recreate();
        }
        // The long settle lets the late reply land on the destroyed instance; the test passes if
        // nothing throws.
        Start.settle(2000);
    }

    @Test
    public void reportCardsHideTheLoaderWhenTheServerRefuses() throws Exception {
        // Signing in with no context as device "other" gives a second token, with which this
        // user's devices can be managed.
        String other = AccountJobsTest.signIn(null, PHONE, "other");
        // The details screen is opened while this device is still signed in, so the catalogue and
        // book load normally.
        DetailsBookActivity details = details(2);
        // This device removed from the other one before the report cards are opened.
        for (JsonElement d : call("getUserMobile", "mac", PHONE, "token", other).getAsJsonArray("msg")) {
            if (d.getAsJsonObject().get("mobilemodel").getAsString().equals(AccountJobsTest.THIS_DEVICE))
                call("ForceLogOut", "mac", PHONE, "token", other, "id", d.getAsJsonObject().get("id").getAsString());
        }
        details.findViewById(R.id.d_azmoonbtn).performClick();
        FragmentActivity cards = next(TestChooseTypeActivity.class).get();
        View report = fragment(cards, WorkbookTestFragment.class).getView();
        View descriptive = fragment(cards, WorkbookTestDescriptiveFragment.class).getView();
        // Both fragments must hide their loader even though neither list gets any data.
        await(() -> report.findViewById(R.id.loaderParent).getVisibility() == View.GONE
                && descriptive.findViewById(R.id.loaderParent).getVisibility() == View.GONE);
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")      // a screen the workbook scrolls on
    public void finalExamRunsOnceAndCountsWrongAnswers() throws Exception {
        // Book 3 is bought first; its test button then leads to the final-exam confirmation
        // instead of the hub.
        DetailsBookActivity details = details(3);
        details.findViewById(R.id.d_kharid_ketab_btn).performClick();
        await(() -> new DatabaseManager(context).isSell(3));
        details.findViewById(R.id.d_azmoonbtn).performClick();
        yes(R.string.start_exam_msg);
        ActivityController<TestActivity> test = next(TestActivity.class);
        // A rotation mid-test rebuilds the screen and saves no final-test result.
        Configuration turned = new Configuration(test.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        test.configurationChange(turned).visible();     // Robolectric rebuilds the screen but leaves showing it to the host
        Start.settle(300);
        // No completion flag for book 3 may exist after the rebuild.
        assertFalse(prefs.contains("finalTestDone3"));
        // "rw" against book 3's key gives one right and one wrong out of two questions.
        answer(test.get(), "rw", key(3));
        TestWorkbookActivity workbook = finish(test);
        assertEquals("1", text(workbook, R.id.correctAnswerNum));
        assertEquals("1", text(workbook, R.id.incorrectAnswerNum));
        View scroll = workbook.findViewById(R.id.mainScrollView);
        Start.settle(500);              // past the screen's own scroll to the top
        scroll.scrollTo(0, 10000);      // to the bottom and back: a final test keeps the save bar hidden
        // On the short qualifier screen the workbook must really scroll; otherwise the hidden save
        // bar would prove nothing.
        assertTrue(scroll.getScrollY() > 0);
        Start.settle(500);
        scroll.scrollTo(0, 0);
        // Even after scrolling back to the top, the save bar stays hidden for a final test.
        assertEquals(View.GONE, workbook.findViewById(R.id.buttonParent).getVisibility());

        // Leaving the workbook asks for confirmation, and confirming also finishes the test screen
        // underneath.
        workbook.onBackPressed();
        yes(R.string.exit_exam_progress_msg);
        assertTrue(test.get().isFinishing());
        test.destroy();
        // The final-test result is saved in the background, so the "finalTestSave3" flag is polled
        // before the server is queried.
        await(() -> prefs.getBoolean("finalTestSave3", false));
        JsonObject saved = scores(3, 1).get(0).getAsJsonObject();
        assertEquals(1, saved.get("azmoon_true").getAsInt());
        assertEquals(1, saved.get("azmoon_false").getAsInt());

        // Leaving the final exam starts the hub, whose report shows the percentage once loaded.
        View report = fragment(next(TestChooseTypeActivity.class).get(), WorkbookTestFragment.class).getView();
        await(() -> text(report, R.id.testResult).length() > 0);
        // One right, one wrong: (1 - 1/3) / 2 = 33.33 %.
        assertEquals("نتیجه آزمون: 33.33 درصد", text(report, R.id.testResult));

        while (shadowOf(details).getNextStartedActivity() != null) ;
        details.findViewById(R.id.d_azmoonbtn).performClick();
        Intent again = shadowOf(details).getNextStartedActivity();
        assertEquals(TestChooseTypeActivity.class.getName(), again.getComponent().getClassName());
        // A second visit carries the finalTest extra instead of starting a new exam.
        assertTrue(again.getBooleanExtra("finalTest", false));
        // The intent is built directly to check that such a hub hides both test buttons and leaves
        // only the report.
        Activity onlyReport = Robolectric.buildActivity(TestChooseTypeActivity.class, again).setup().get();
        assertEquals(View.GONE, onlyReport.findViewById(R.id.testExam).getVisibility());
        assertEquals(View.GONE, onlyReport.findViewById(R.id.testExam2).getVisibility());
    }

    @Test
    public void aFinalExamWithNoFirstTermQuestionsStillOpensItsMenu() throws Exception {
        // The final exam asks the first term; this book's questions all belong to the second.
        DetailsBookActivity details = details(3);
        details.findViewById(R.id.d_kharid_ketab_btn).performClick();
        await(() -> new DatabaseManager(context).isSell(3));
        details.findViewById(R.id.d_azmoonbtn).performClick();
        // The questions must be stored locally before their term can be rewritten.
        await(() -> !new DatabaseManager(context).readFromTest(3).isEmpty());
        // Moves every book 3 question to term 2, leaving the first-term final exam with none.
        new DatabaseManager(context).getWritableDatabase().execSQL("UPDATE tbl_tests SET term = ? WHERE book_id = ?", new Object[]{2, 3});
        yes(R.string.start_exam_msg);
        TestActivity test = next(TestActivity.class).get();
        // The exam opens with zero questions instead of failing.
        assertEquals("0", text(test, R.id.allQuestionText));
        test.findViewById(R.id.menu).performClick();
        // The menu still opens, only without its add-to-Leitner item.
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.addToLeitner));
    }

    /** A book's details, opened from its card in MainMenu's store once the catalogue is in. */
    private DetailsBookActivity details(int book) throws Exception {
        // The store is searched through the decor view because the card is found by the book's
        // name, not by an id.
        View store = Robolectric.buildActivity(MainMenu.class).setup().get().getWindow().getDecorView();
        View[] card = new View[1];
        // A one-slot array lets the lambda keep the match. The wait needs both the book's name in
        // the local database and a view showing that name.
        await(() -> new DatabaseManager(context).getBook(book).getName() != null
                && (card[0] = find(store, new DatabaseManager(context).getBook(book).getName())) != null);
        while (!(card[0].getParent() instanceof RecyclerView)) card[0] = (View) card[0].getParent();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // a device is up longer than the card's double-click guard
        card[0].findViewById(R.id.card_view).performClick();
        return next(DetailsBookActivity.class).get();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly; views
     * that are not groups skip the loop through its condition.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Opens a book's hub, through its details, with the test button.
     */
    private Activity hub(int book) throws Exception {
        details(book).findViewById(R.id.d_azmoonbtn).performClick();
        return next(TestChooseTypeActivity.class).get();
    }

    /** A multiple-choice test from the hub, one letter a question: r right, w wrong, - empty. */
    private TestWorkbookActivity multipleChoice(Activity hub, String plan) throws Exception {
        hub.findViewById(R.id.testExam).performClick();
        next(TestOptionActivity.class).get().findViewById(R.id.startTestParent).performClick();
        ActivityController<TestActivity> test = next(TestActivity.class);
        answer(test.get(), plan, key(2));
        return finish(test);
    }

    /**
     * Fails early unless the screen's question count equals the plan's length.
     */
    private static void answer(Activity test, String plan, Map<String, Integer> key) throws Exception {
        RecyclerView rv = test.findViewById(R.id.testRecyclerView);
        int[] options = {R.id.optionParent1, R.id.optionParent2, R.id.optionParent3, R.id.optionParent4};
        assertEquals(String.valueOf(plan.length()), text(test, R.id.allQuestionText));
        for (int i = 0; i < plan.length(); i++) {
            View row = row(rv, i);
            // Unboxing throws if a question's text is missing from the key.
            int right = key.get(text(row, R.id.questionText));
            // Options are numbered from 1: right - 1 is the right option's slot, and right % 4 is
            // the next slot, wrapping around. With right = 2 that is slot 2 (option 3), and with
            // right = 4 it is slot 0 (option 1), so it never hits the right option.
            if (plan.charAt(i) != '-') row.findViewById(options[plan.charAt(i) == 'r' ? right - 1 : right % 4]).performClick();
        }
    }

    /**
     * The test screen is paused and stopped as if the workbook covered it, while its controller
     * stays alive for later use.
     */
    private static TestWorkbookActivity finish(ActivityController<TestActivity> test) throws Exception {
        test.get().findViewById(R.id.finishParent).performClick();
        yes(R.string.finish_exam_msg);
        TestWorkbookActivity workbook = next(TestWorkbookActivity.class).get();
        test.pause().stop();
        return workbook;
    }

    /**
     * The score dialog is taken as the latest one shown, so it must be the one this click opened.
     */
    private static void score(Activity test, int progress) {
        test.findViewById(R.id.scoreParent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.scoreSeekBar)).setProgress(progress);
        dialog.findViewById(R.id.submitScoreText).performClick();
    }

    /**
     * Scrolling and settling make the position bound; an unbound holder comes back null and the
     * .itemView call throws.
     */
    private static View row(RecyclerView rv, int position) throws Exception {
        rv.scrollToPosition(position);
        Start.settle(200);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The next screen the app starts of this type, created as the system would. */
    private static <T extends Activity> ActivityController<T> next(Class<T> type) throws Exception {
        for (int t = 0; t < 100; t++) {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i == null) Start.settle(100);
            else if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()))
                return Robolectric.buildActivity(type, i).setup();
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Answers yes to the app's confirmation that asks this message. */
    private static void yes(int message) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(message);
        for (int t = 0; t < 100; t++, Start.settle(100)) {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                TextView asked = shown.get(i).findViewById(android.R.id.message);
                if (shown.get(i).isShowing() && asked != null && asked.getText().toString().contains(text)) {
                    shown.get(i).findViewById(android.R.id.button1).performClick();
                    Start.settle(300);
                    return;
                }
            }
        }
        fail("not asked: " + text);
    }

    /**
     * Waits at most 150 settles of 100 ms, then checks once more so a late change still passes.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        for (int t = 0; t < 150 && !condition.getAsBoolean(); t++) Start.settle(100);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Looks up through the decor view so that views outside the content layout are found too.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Question text → right option, as the stand-in serves the book's test. */
    private static Map<String, Integer> key(int book) throws Exception {
        Map<String, Integer> key = new HashMap<>();
        for (JsonElement q : call("getBookTest/" + book).getAsJsonArray("test")) {
            key.put(q.getAsJsonObject().get("question").getAsString(), q.getAsJsonObject().get("true_answer").getAsInt());
        }
        return key;
    }

    /** The user's results for a book that the stand-in keeps (1 multiple-choice, 2 descriptive). */
    private JsonArray scores(int book, int type) throws Exception {
        return call("GetUserAzmoon", "mac", PHONE, "token", prefs.getString("token", ""), "bookid", String.valueOf(book),
                "azmoon_type", String.valueOf(type)).getAsJsonObject("msg").getAsJsonArray("azmoon");
    }
}
