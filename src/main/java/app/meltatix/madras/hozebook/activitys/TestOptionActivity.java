package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.DescriptiveTestModel;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Exam builder, opened by TestChooseTypeActivity once the book's questions are in the local
 * database. The user picks which questions to draw (the whole book, one term or a page range) and
 * how many; the time follows from the count and the book's seconds per question. A book that is
 * not bought gets only the trial: the questions of its free pages, in fixed order, since the test
 * screens ignore TYPE for such a book. "testType" picks the test screen: TestActivity reads
 * TEST_TIME as float minutes, TestDescriptiveActivity as int minutes.
 */
public class TestOptionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Pages a reader who has not bought the book may open (DetailsBookActivity.checkEmpty).
     */
    static final int FREE_PAGES = 3;
    /**
     * Seconds per question when the book row has no usable timesecond (its default is "-1").
     */
    static final int DEFAULT_SECONDS = 60;

    DatabaseManager db;
    Book obj;
    int bookID = -1;
    Boolean descriptive = false, sold = false;
    /**
     * TYPE extra of the test screens: ALL_TERMS, TERM1, TERM2 or BETWEEN_PAGE.
     */
    String type = "ALL_TERMS";
    String range = "";
    /**
     * count is the number of questions asked. It starts at 10 and refresh() clamps it into
     * 1..available, so a range holding 4 questions starts at 4.
     */
    int startPage = 0, endPage = 0, allCount = 0, available = 0, count = 10;
    AppCompatImageView back;
    TextView title, rangeText, countText, timeText;
    RadioGroup rangeGroup;
    LinearLayout pageRangeParent;
    EditText startPageEdit, endPageEdit;
    SeekBar countSeekBar;
    RelativeLayout startTestParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_option);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        init();
    }

    private void init() {
        bookID = getIntent().getIntExtra("id", -1);
        // Comparing against the literal keeps a missing extra from throwing. Any other or absent
        // testType picks the multiple-choice screen.
        descriptive = "descriptiveTestExam".equals(getIntent().getStringExtra("testType"));
        db = new DatabaseManager(this);
        obj = db.getBook(bookID);
        sold = db.isSell(bookID);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        rangeText = findViewById(R.id.rangeText);
        countText = findViewById(R.id.countText);
        timeText = findViewById(R.id.timeText);
        rangeGroup = findViewById(R.id.rangeGroup);
        pageRangeParent = findViewById(R.id.pageRangeParent);
        startPageEdit = findViewById(R.id.startPageEdit);
        endPageEdit = findViewById(R.id.endPageEdit);
        countSeekBar = findViewById(R.id.countSeekBar);
        startTestParent = findViewById(R.id.startTestParent);

        title.setText((descriptive ? "آزمون تشریحی | " : "آزمون تستی | ") + obj.getName());

        // The page range starts as the span of pages the stored questions cover.
        List<Integer> pages = new ArrayList<>();
        if (descriptive) {
            for (DescriptiveTestModel model : db.readFromDescriptiveTest(bookID))
                pages.add(model.getPage());
        } else {
            for (TestModel model : db.readFromTest(bookID))
                pages.add(model.getPage());
        }
        // allCount is every stored question of the book, whatever its page, and is what ALL_TERMS
        // offers.
        allCount = pages.size();
        // With no stored questions startPage and endPage stay 0, and refresh() then reports that
        // there is no question.
        if (allCount > 0) {
            startPage = pages.get(0);
            endPage = pages.get(0);
            // A min/max scan, so the stored order does not matter. Pages 12, 5 and 30 give 5 to
            // 30.
            for (int page : pages) {
                startPage = Math.min(startPage, page);
                endPage = Math.max(endPage, page);
            }
        }

        if (sold) {
            rangeGroup.setVisibility(View.VISIBLE);
        } else {
            // Trial: the free pages, numbered like the reader does (from startpage when set).
            rangeGroup.setVisibility(View.GONE);
            int first = 1;
            // Only a positive number is taken. An empty, zero or non-numeric startpage leaves the
            // trial on pages 1 to 3.
            if (obj.getStartPage() != null && obj.getStartPage().matches("\\d+") && Integer.parseInt(obj.getStartPage()) > 0)
                first = Integer.parseInt(obj.getStartPage());
            startPage = first;
            // FREE_PAGES counts the first page too, so a startpage of 7 gives pages 7 to 9.
            endPage = first + FREE_PAGES - 1;
            type = "BETWEEN_PAGE";
        }
        // These setText calls come before setListeners(), so they do not trigger the page watcher.
        // refresh() runs once explicitly below.
        startPageEdit.setText(String.valueOf(startPage));
        endPageEdit.setText(String.valueOf(endPage));

        setListeners();
        refresh();
    }

    private void setListeners() {
        back.setOnClickListener(this);
        startTestParent.setOnClickListener(this);

        rangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, including -1 when the group is cleared, falls back to the whole
                // book.
                if (checkedId == R.id.term1Radio)
                    type = "TERM1";
                else if (checkedId == R.id.term2Radio)
                    type = "TERM2";
                else if (checkedId == R.id.betweenPageRadio)
                    type = "BETWEEN_PAGE";
                else
                    type = "ALL_TERMS";
                refresh();
            }
        });

        TextWatcher pageWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refresh();
            }
        };
        startPageEdit.addTextChangedListener(pageWatcher);
        endPageEdit.addTextChangedListener(pageWatcher);

        // The bar runs from 0, so progress + 1 is the number of questions. Only drags count:
        // refresh() sets the count itself when the range changes.
        countSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With no questions the bar is disabled and count stays at 1.
                if (fromUser && available > 0) {
                    count = progress + 1;
                    showCount();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Counts the questions the chosen range holds and fits the count bar to them. ALL_TERMS counts
     * every stored question of the book: the test screens draw it with term 3, which the
     * sizeOfSelection helpers would read as a literal term.
     */
    private void refresh() {
        if (type.equals("BETWEEN_PAGE")) {
            // An empty or half-typed field keeps the last valid page, so the range does not jump
            // while the user edits.
            startPage = readPage(startPageEdit, startPage);
            endPage = readPage(endPageEdit, endPage);
            available = descriptive ?
                    db.sizeOfSelectionDescriptiveTest("PAGES", bookID, startPage, endPage, -1) :
                    db.sizeOfSelectionTest("PAGES", bookID, startPage, endPage, -1);
            range = "صفحه " + startPage + " تا " + endPage + (sold ? "" : " (آزمایشی)");
        } else if (type.equals("ALL_TERMS")) {
            available = allCount;
            range = "کل کتاب";
        } else {
            // Every type other than TERM1 that reaches this branch is read as term 2.
            int term = type.equals("TERM1") ? 1 : 2;
            available = descriptive ?
                    db.sizeOfSelectionDescriptiveTest("TERM", bookID, -1, -1, term) :
                    db.sizeOfSelectionTest("TERM", bookID, -1, -1, term);
            range = term == 1 ? "نوبت اول" : "نوبت دوم";
        }
        // A trial reader never sees the page fields, so the free pages set in init() stay fixed.
        pageRangeParent.setVisibility(type.equals("BETWEEN_PAGE") && sold ? View.VISIBLE : View.GONE);
        rangeText.setText(range);

        // With count 10 and 4 questions this gives 4. With none it gives 1, which onClick never
        // sends because of its empty check.
        count = Math.max(1, Math.min(count, available));
        // Max is available - 1 because progress 0 means one question, so 4 questions give progress
        // 0 to 3.
        countSeekBar.setMax(Math.max(available - 1, 0));
        countSeekBar.setProgress(count - 1);
        // A single question leaves nothing to choose, so the bar is only enabled for two or more.
        countSeekBar.setEnabled(available > 1);
        showCount();
    }

    private int readPage(EditText edit, int fallback) {
        String text = edit.getText().toString().trim();
        // At most six digits, so parseInt cannot overflow. Longer or signed input keeps the
        // fallback.
        return text.matches("\\d{1,6}") ? Integer.parseInt(text) : fallback;
    }

    private void showCount() {
        if (available == 0) {
            countText.setText(getResources().getString(R.string.test_option_no_question));
            timeText.setText("");
        } else {
            countText.setText(count + " پرسش از " + available);
            timeText.setText("زمان آزمون: " + minutes() + " دقیقه");
        }
    }

    /**
     * The book's seconds per question, as DetailsBookActivity times the final exam.
     */
    private int secondsPerQuestion() {
        String seconds = obj.getTimesecond();
        if (seconds != null && seconds.matches("\\d+") && Integer.parseInt(seconds) > 0)
            return Integer.parseInt(seconds);
        return DEFAULT_SECONDS;
    }

    /**
     * Whole minutes, rounded up: the report cards keep the time as an int (WorkbookTestModel,
     * tbl_workbooks), so a fractional float would not read back.
     */
    private int minutes() {
        // The float divisor avoids integer division before rounding. For example, 7 questions at
        // 45 s are 315 s, which is 5.25 and becomes 6 minutes.
        return (int) Math.ceil(count * secondsPerQuestion() / 60f);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump intercepts view inflation only for contexts wrapped this way.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        if (view == back) {
            finish();
        } else if (view == startTestParent) {
            // The test screens are never started for an empty selection.
            if (available == 0) {
                Snackbar snackbar = Snackbar.make(startTestParent, getResources().getString(R.string.test_option_no_question), Snackbar.LENGTH_LONG);
                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
                return;
            }
            Intent intent = new Intent(this, descriptive ? TestDescriptiveActivity.class : TestActivity.class);
            intent.putExtra("id", bookID);
            intent.putExtra("BOOK_ID", bookID);
            intent.putExtra("TYPE", type);
            intent.putExtra("TEST_COUNT", count);
            intent.putExtra("START_PAGE", startPage);
            intent.putExtra("END_PAGE", endPage);
            intent.putExtra("TEST_RANGE", range);
            if (descriptive)
                intent.putExtra("TEST_TIME", minutes());
            else
                intent.putExtra("TEST_TIME", (float) minutes());
            startActivity(intent);
            // Closing here lets the test's end lead back to the report cards of
            // TestChooseTypeActivity.
            finish();
        }
    }
}
