/*
 * Shows the detail screen for one book or course, loaded by getBook from the "id" intent extra,
 * and drives buying, downloading, viewing, final exams and sample-exam PDFs for it. onCreate fills
 * the views from that Book and picks labels by three things: whether it is a plain book, whether
 * it is free, and whether isSell already reports it as owned. It also loads the cover through
 * Picasso, saves a copy, and assigns static listeners on ReadBookActivity, DialogDownload and
 * DownloadDialogFile so those components call back into this screen. The main action buttons
 * arrive at onClick, which branches on view id. Purchases go either through the Bazar billing
 * helper followed by setBookForUser, or through buyBook, whose paid branch returns via
 * onActivityResult to updateMyBooks, getMybooks and dlpics2. The dialog fields and flags such as
 * OPEN_TOZIH, ON_RESUME and canCloseLargeImage are shared state read and written by these
 * callbacks.
 */
package app.meltatix.madras.buybook;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.api.Api;
import app.meltatix.madras.api.GetDataFromNDK;
import app.meltatix.madras.hozebook.activitys.LoginWithSMSActivity;
import app.meltatix.madras.hozebook.activitys.MoreBookActivity;
import app.meltatix.madras.hozebook.activitys.PayBookActivity;
import app.meltatix.madras.hozebook.activitys.SoalatMotedavel;
import app.meltatix.madras.hozebook.activitys.TestActivity;
import app.meltatix.madras.hozebook.activitys.TestChooseTypeActivity;
import app.meltatix.madras.hozebook.adapter.RecyclerViewAdapterMain;
import app.meltatix.madras.hozebook.interfaces.DownloadExamListener;
import app.meltatix.madras.hozebook.interfaces.DownloadListener;
import app.meltatix.madras.hozebook.interfaces.fullDownloadListener;
import app.meltatix.madras.hozebook.interfaces.onCreateListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.hozebook.tools.DisableSwipeBehavior;
import app.meltatix.madras.hozebook.tools.Font;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.responses.SaveTagResponse;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.util.DownloadManager;
import app.meltatix.madras.util.IabHelper;
import app.meltatix.madras.util.IabResult;
import app.meltatix.madras.util.ManageStorage;
import app.meltatix.madras.util.Purchase;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.thin.downloadmanager.ThinDownloadManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import views.loadingDialog;

/**
 * Implements View.OnClickListener so that one switch in onClick serves the buy, view, re-download,
 * exam, description-toggle and report buttons registered near the end of onCreate; the cover,
 * overlay, category and back views get their own anonymous listeners instead.
 */
public class DetailsBookActivity extends AppCompatActivity implements View.OnClickListener {

    static final int RC_REQUEST = 1;
    CardView term2Card, term1Card, imageParentCardView, seeBookCard, azmoonCard;
    RecyclerView rv, rvmarja;
    RelativeLayout bookCategoryParent, d_moshahedeketab, moshahedeKetab, azmoon, takhfif, btnKharid, largeImageParent, errorParent, buyParent, llCash, updateNeedParent, btnRedownload, reportError;
    Guideline guide1, guide2, buttonGuide1, buttonGuide2;
    /**
     * Static hooks that other screens may set. After a purchase is recorded (free branch of
     * buyBook, or a successful Bazar purchase), each one that is non-null gets
     * downloadCompleteListener called, so the screens holding them can refresh their own lists.
     */
    public static DownloadListener listener, myBooksListener;
    AppCompatImageView back, moshahedeIcon, kharidIcon, largeImage;
    TextView paye, name, title, cash, moshahedeKetabText, kharidText, feeText, toolbarTitle, tozih, examText, updateNeedText, notAllowedBookText;
    ImageView imgbook, tagdes, tagmusic, tagfree;
    /**
     * Time of the last accepted category tap in SystemClock.elapsedRealtime milliseconds; starts
     * at 0 so the first tap always passes the one-second check.
     */
    private long mLastClickTime = 0;
    boolean mIsPremium = false;
    /**
     * On the Bazar build this becomes the intent "id" as text, for example id 42 gives "42" and a
     * missing id gives "-1". It is the SKU passed to launchPurchaseFlow, the SKU checked in
     * mPurchaseFinishedListener, and the suffix of the "mac_sku" payload and factor strings.
     */
    String SKU_PREMIUM = "";
    String TAG = "TEST_TAG";
    /**
     * Becomes true only when the billing setup callback reports success; the buy button refuses to
     * start a Bazar purchase and shows an error snackbar while it is false, including the window
     * before setup finishes.
     */
    Boolean SET_HELPER = false;
    CardView downloadMaraje, boxSourc;
    /**
     * isBook is true when the item has neither the music nor the des flag and is not a video, and
     * it selects book versus course wording. canCloseLargeImage is cleared while the cover overlay
     * fades out so repeated taps or back presses do not restart the animation.
     */
    private boolean isBook = false, canCloseLargeImage = true;

    /**
     * Shared by all instances; supplies the billing key given to IabHelper and the endpoint path
     * appended to the main address in setBookForUser.
     */
    private static GetDataFromNDK ndk = new GetDataFromNDK();

    /**
     * Set in onPause, so onResume dismisses the shared progress dialog only when the user comes
     * back to this screen, not on the first resume after onCreate.
     */
    Boolean ON_RESUME = false;
    Boolean SHOW_BOOK = true;
    DatabaseManager db;
    // Picasso holds Targets only weakly, so the screen keeps the cover-saving Target alive.
    Target coverTarget;
    /**
     * The book or course shown here, read in onCreate from the intent id; nearly every handler
     * reads its fields, so it must be set before any listener can fire.
     */
    Book obj;
    LinearLayout nemooneSoalatAzmoon, nemooneSoal;
    /**
     * dialog is the shared progress dialog dismissed by the reader, exam and update callbacks;
     * dialog2 covers the post-payment list refresh; dialog3 covers buyBook; progressDialog covers
     * the final-exam server checks.
     */
    ProgressDialog dialog, dialog2, dialog3, progressDialog;
    LinearLayout ll;
    View shadowDividerView;
    ScrollView scrollView;
    loadingDialog loadDialog;

    /**
     * Billing helper created only on the Bazar build; it receives activity results in
     * onActivityResult and is disposed in onDestroy.
     */
    IabHelper mHelper;

    int id;
    int downloadId;
    ThinDownloadManager downloadManager = new ThinDownloadManager();
    TextView txt_paye, openTozih, noBookDataText;
    /**
     * Static hook assigned in onCreate; whichever download code calls it hides the "content
     * updated" banner on this screen.
     */
    public static DownloadListener dlBookListener;
    /**
     * heightTozih is the full wrapped height of the description, measured once before it is
     * collapsed; the expand animation grows to it and the collapse animation shrinks from it.
     */
    int heightTozih = 0, oldHeightTozih = 0;
    /**
     * Toggle state of the description: false while collapsed to 230 dp, true while expanded to
     * heightTozih.
     */
    Boolean OPEN_TOZIH = false;
    /**
     * Cover size handed to the related-books adapter, derived from the screen width in onCreate.
     */
    int imagesizex, imagesizey;
    ArrayList<String> names = new ArrayList<>();
    /**
     * Page arrays rebuilt by checkEmpty from info.json. Each entry is inserted at index 0, so the
     * list ends up in reverse page order.
     */
    public ArrayList<int[]> pages = new ArrayList<>();
    /**
     * The "Prefs" store that holds the login flag, the token and the per-book final exam keys such
     * as finalTestDone plus the book id.
     */
    SharedPreferences shared;

    /**
     * Builds the whole screen in one pass: window colours, billing setup, view lookups, the Book
     * load, label and layout choices, cover loading, click wiring, the attachments check, text
     * sizes and the static callbacks. checkAllowBuy runs last because it overrides visibilities
     * set earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_book);

        // Status bar colouring needs API 21; older devices keep the theme's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // From API 26 the navigation bar is made transparent and the light-navigation flag is set
        // so its icons draw dark over the light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));

            getWindow().getDecorView().setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // Billing is set up only on the Bazar build. startSetup is asynchronous, so SET_HELPER
        // stays false until its callback reports success; a failure is logged and leaves purchases
        // disabled. An exception from the constructor or startSetup is logged and also leaves
        // SET_HELPER false.
        if (Font.isBazarVersion()) {
            try {
                mHelper = new IabHelper(this, ndk.getKey());
                Tools.log(TAG, "Starting setup.");
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Tools.log(TAG, "Setup finished.");
                        if (!result.isSuccess()) {
                            Tools.log(TAG, "Problem setting up In-app Billing: " + result);
                            SET_HELPER = false;
                            return;
                        } else {
                            SET_HELPER = true;
                        }
                    }
                });
            } catch (Exception e) {
                Tools.log(TAG, "ERROR : " + e.toString());
            }


            SKU_PREMIUM = String.valueOf(getIntent().getIntExtra("id", -1));
        }


        // All four progress dialogs are created before any listener can run, so later callbacks
        // can call isShowing or dismiss on them.
        dialog = new ProgressDialog(this);
        dialog2 = new ProgressDialog(this);
        dialog3 = new ProgressDialog(this);
        progressDialog = new ProgressDialog(this);
        noBookDataText = findViewById(R.id.noBookDataText);
        // Without a login the noBookDataText view is hidden.
        if (!Tools.login(this)) {
            noBookDataText.setVisibility(View.GONE);
        }

        largeImage = findViewById(R.id.largeImage);
        largeImageParent = findViewById(R.id.largeImageParent);
        // Tapping the open overlay closes it. canCloseLargeImage is cleared before
        // hideLargeImageParent so further taps during the 250 ms fade are ignored until
        // onAnimationEnd sets it again.
        largeImageParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (largeImageParent.getVisibility() == View.VISIBLE && canCloseLargeImage) {
                    canCloseLargeImage = false;
                    hideLargeImageParent();
                }
            }
        });
        imageParentCardView = (CardView) findViewById(R.id.imageParentCardView);
        // Tapping the small cover opens the full-size overlay with a 250 ms fade-in and darkens
        // the status bar to match; it does nothing while the overlay is already visible.
        imageParentCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (largeImageParent.getVisibility() != View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(DetailsBookActivity.this, R.anim.fade_in_250);
                    largeImageParent.startAnimation(animation);
                    largeImageParent.setVisibility(View.VISIBLE);
                    Tools.setDarkStatusBar(DetailsBookActivity.this, getResources().getColor(R.color.colorToolbarWithAlpha));
                }

            }
        });
        takhfif = findViewById(R.id.btn_takhfif);

        bookCategoryParent = findViewById(R.id.bookCategoryParent);
        bookCategoryParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();    // ignore repeated clicks within a second

                // Opens the list of more books filtered by this book's paye and sath, passing the
                // category name for the title.
                Intent intent = new Intent(DetailsBookActivity.this, MoreBookActivity.class);
                intent.putExtra("paye", obj.getPaye());
                intent.putExtra("sath", obj.getSath());
                intent.putExtra("payeName", obj.getCategory_name());
                startActivity(intent);
            }
        });
        back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        takhfif.setVisibility(View.GONE);
        dialog = new ProgressDialog(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Related-book covers are a fixed fraction of screen width: for a 1080 px wide display,
        // 1080 / 3.56 = 303.37, truncated to 303, and the height is 303 × 1.4 = 424.2, truncated
        // to 424.
        double radio = width / 3.56;
        imagesizex = (int) radio;
        imagesizey = (int) (imagesizex * 1.4);


        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        db = new DatabaseManager(DetailsBookActivity.this);

        toolbarTitle = (TextView) findViewById(R.id.title);
        name = (TextView) this.findViewById(R.id.d_namebook);
        title = (TextView) this.findViewById(R.id.d_titlebook);
        cash = (TextView) this.findViewById(R.id.d_cash);
        paye = (TextView) this.findViewById(R.id.d_payebook);
        tozih = (TextView) this.findViewById(R.id.d_tozih);
        openTozih = (TextView) this.findViewById(R.id.openTozih);
        downloadMaraje = (CardView) findViewById(R.id.downloadmaraje);
        boxSourc = (CardView) findViewById(R.id.boxmarja);


        ll = (LinearLayout) findViewById(R.id.linier);
        llCash = (RelativeLayout) findViewById(R.id.llCash);
        buyParent = (RelativeLayout) findViewById(R.id.buyParent);
        errorParent = (RelativeLayout) findViewById(R.id.errorParent);
        feeText = (TextView) findViewById(R.id.feeText);

        imgbook = (ImageView) this.findViewById(R.id.d_imgketab);
        tagmusic = (ImageView) this.findViewById(R.id.d_tagmusic);
        tagdes = (ImageView) this.findViewById(R.id.d_tagdes);
        tagfree = (ImageView) this.findViewById(R.id.d_tagfree);
        btnKharid = findViewById(R.id.d_kharid_ketab_btn);
        btnRedownload = findViewById(R.id.btnReDownload);
        reportError = findViewById(R.id.reportError);

        guide1 = findViewById(R.id.guide1);
        guide2 = findViewById(R.id.guide2);
        buttonGuide1 = findViewById(R.id.buttonGuide1);
        buttonGuide2 = findViewById(R.id.buttonGuide2);
        azmoon = findViewById(R.id.d_azmoonbtn);
        nemooneSoalatAzmoon = findViewById(R.id.d_nemmoonesoalatazmoon);
        nemooneSoal = findViewById(R.id.d_nemoonesoalat);

        moshahedeKetab = findViewById(R.id.d_moshahedeketab);
        moshahedeKetabText = findViewById(R.id.moshahedeKetab);
        kharidText = findViewById(R.id.kharidText);
        kharidIcon = findViewById(R.id.kharidIcon);
        moshahedeIcon = findViewById(R.id.moshahedeIcon);

        scrollView = findViewById(R.id.scroolviewditails);
        shadowDividerView = findViewById(R.id.shadowDividerView);


        txt_paye = (TextView) findViewById(R.id.txt_paye);
        examText = (TextView) findViewById(R.id.examText);
        notAllowedBookText = findViewById(R.id.notAllowedBookText);

        // Defaults to -1 only when the intent has no extras at all; Bundle.getInt returns 0 when
        // extras exist but lack "id".
        int newID = -1;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            newID = extras.getInt("id");
        }
        obj = db.getBook(newID);

        // Caps the title width at 40% of the screen, for example 1080 / 2.5 = 432 px, so a long
        // name wraps instead of pushing the other header views aside.
        name.setMaxWidth(((int) (Tools.getWidth(this) / 2.5)));

        // A plain book has music 0, des 0 and an isvideo that is null or not "1". For example
        // music 0, des 0 and isvideo "0" gives isBook true, while des 1 gives a course.
        if (obj.getMusic() == 0 && obj.getDes() == 0 && (!(obj.getIsvideo() != null) || !obj.getIsvideo().equals("1"))) {
            isBook = true;
        } else {
            isBook = false;
        }

        updateNeedParent = findViewById(R.id.updateNeedParent);
        updateNeedText = findViewById(R.id.updateNeedText);
        // Buy-button label and update-banner text use book wording or course wording depending on
        // isBook.
        if (isBook) {
            kharidText.setText(getResources().getString(R.string.buy_book));
            updateNeedText.setText("محتوای این کتاب به‌روز شده است");
        } else {
            kharidText.setText(getResources().getString(R.string.buy_course));
            updateNeedText.setText("محتوای این دوره به‌روز شده است");
        }
        Tools.log("NEED_UPDATE", "" + obj.getNeed_update() + " ::");
        // The "content updated" banner shows only when need_update is exactly the string "1".
        if (obj.getNeed_update().equals("1")) {
            updateNeedParent.setVisibility(View.VISIBLE);
        } else {
            updateNeedParent.setVisibility(View.GONE);
        }
        // When a download reports completion through dlBookListener, the update banner is hidden
        // because the local copy is now current.
        dlBookListener = new DownloadListener() {
            @Override
            public void downloadCompleteListener() {
                updateNeedParent.setVisibility(View.GONE);
            }
        };
        if (obj != null) {
            Tools.log("IS_BOOK", isBook + "");
            // The toolbar title format is chosen with the same book-or-course test as isBook,
            // written directly on the music, des and isvideo fields.
            if (obj.getMusic() == 1 || obj.getDes() == 1 || obj.getIsvideo().equals("1")) {
                toolbarTitle.setText(String.format(getResources().getString(R.string.course_detaile_title), obj.getName()));
            } else {
                toolbarTitle.setText(String.format(getResources().getString(R.string.book_detaile_title), obj.getName()));
            }

            name.setText(obj.getName());
            tozih.setText(obj.getAbout());
            title.setText(obj.getTitle() + " | " + obj.getSath_name() + " | " + obj.getCategory_name());
            txt_paye.setText(getResources().getString(R.string.courses) + " " + obj.getCategory_name());
            // Descriptions over 200 characters start collapsed with a "more" toggle and a fade
            // shadow. The resize is posted so it runs after layout, when getHeight returns the
            // full wrapped height that becomes heightTozih; only then is the height fixed to 230
            // dp.
            if (tozih.getText().toString().length() > 200) {
                openTozih.setVisibility(View.VISIBLE);
                shadowDividerView.setVisibility(View.VISIBLE);


                tozih.post(new Runnable() {
                    @Override
                    public void run() {
                        heightTozih = tozih.getHeight();
                        int dpValueShort = 230; // collapsed height in dp
                        // 230 dp in pixels for the current density, for example 690 px at density
                        // 3.0.
                        int shortHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValueShort, getResources().getDisplayMetrics());
                        ViewGroup.LayoutParams params = tozih.getLayoutParams();
                        params.height = shortHeight;
                        tozih.setLayoutParams(params);
                    }
                });
            } else {
                // Short descriptions wrap their content, so the toggle and shadow are not needed.
                openTozih.setVisibility(View.GONE);
                shadowDividerView.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = tozih.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tozih.setLayoutParams(params);
            }
            // An empty about text hides the description and its toggle; a null about leaves the
            // description visible.
            if (obj.getAbout() != null && obj.getAbout().equals("")) {
                tozih.setVisibility(View.GONE);
                openTozih.setVisibility(View.GONE);
            } else {
                tozih.setVisibility(View.VISIBLE);
            }
            // The item counts as free when cash is null, the text "null", "0" or empty. It then
            // shows the free label and tag, and the buy button reads as a download button.
            if (obj.getCash() == null || obj.getCash().equals("null") || obj.getCash().equals("0") || obj.getCash().equals("")) {
                cash.setText(getResources().getString(R.string.free));

                tagfree.setVisibility(View.VISIBLE);
                if (isBook) {
                    kharidText.setText(getResources().getString(R.string.download_book));
                } else {
                    kharidText.setText(getResources().getString(R.string.download_course));
                }
            } else {
                tagfree.setVisibility(View.GONE);
                // The pattern "0,000" groups thousands but also pads to four digits, so it is used
                // only above 999: 25000 becomes "25,000", while 500 keeps its raw text instead of
                // becoming "0,500". cash must parse as an integer on this path.
                DecimalFormat formatter = new DecimalFormat("0,000");

                if (Integer.valueOf(obj.getCash()) > 999) {
                    cash.setText(formatter.format(Integer.valueOf(obj.getCash())) + getResources().getString(R.string.currency));
                } else {
                    cash.setText(obj.getCash() + getResources().getString(R.string.currency));
                }
            }
            // The music and des tags stay visible only for items that have those flags set.
            if (obj.getMusic() == 0) {
                tagmusic.setVisibility(View.GONE);
            }
            if (obj.getDes() == 0) {
                tagdes.setVisibility(View.GONE);
            }

        }
        // Owned items get the re-download label, the view label for a book or a course, and guide1
        // and guide2 moved to 50% and 0% of the parent. Items not owned get the guides at 75% and
        // 25%, and the price row is shown.
        if (db.isSell(newID)) {
            kharidText.setText(getResources().getString(R.string.re_download));
            kharidIcon.setImageResource(R.drawable.dlbookicon);
            if (isBook) {
                moshahedeKetabText.setText(getResources().getString(R.string.show_book));
            } else {
                moshahedeKetabText.setText(getResources().getString(R.string.show_course));
            }

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide1.getLayoutParams();
            params.guidePercent = (float) 0.5;
            ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) guide2.getLayoutParams();
            params2.guidePercent = (float) 0.0;
            guide1.setLayoutParams(params);
            guide2.setLayoutParams(params2);

        } else {
            ll.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide1.getLayoutParams();
            params.guidePercent = (float) 0.75;
            ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) guide2.getLayoutParams();
            params2.guidePercent = (float) 0.25;
            guide1.setLayoutParams(params);
            guide2.setLayoutParams(params2);
            llCash.setVisibility(View.VISIBLE);
        }

        Tools.log("ddddd", "paye: " + obj.getPaye());
        this.paye.setText(getResources().getString(R.string.paye) + obj.getPaye());
        // A placeholder image is set first; it is replaced below by the bundled resource or the
        // stored cover file.
        imgbook.setImageResource(R.drawable.bell);

        Tools.log("ddddd", "img: " + obj.getImagepath());
        final ManageStorage manageStorage = new ManageStorage(getApplicationContext());

        // getImage of 0 means no bundled drawable, so the cover comes from the saved "<name>.jpg"
        // picture file. decodeFile returns null when that file is missing, which leaves both image
        // views empty until Picasso loads.
        if (obj.getImage() == 0) {
            File imgFile = manageStorage.getPictureFile(obj.getName() + ".jpg");

            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgbook.setImageBitmap(myBitmap);
            largeImage.setImageBitmap(myBitmap);
        } else {
            imgbook.setImageResource(obj.getImage());
            largeImage.setImageResource(obj.getImage());
        }

        // Online, the same URL is loaded three times. The first load is a third of the screen
        // width into the small cover, the second is full width into the overlay, and the third is
        // a small copy into target, which writes it to storage for offline use. Height is width ×
        // 1.42, for example 360 × 511 and 1080 × 1533 on a 1080 px screen.
        if (Tools.isOnline(DetailsBookActivity.this)) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Stores the downloaded cover under the book's name, which is where the
                    // getImage() == 0 branch looks for it on a later visit.
                    manageStorage.createPictureFile(bitmap, obj.getName());
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }


            };

            Picasso.get().load(obj.getImagepath()).resize(Tools.getWidth(this) / 3, (int) (((double) (Tools.getWidth(this) / 3)) * 1.42)).centerCrop().into(imgbook);
            Picasso.get().load(obj.getImagepath()).resize(Tools.getWidth(this), (int) (((double) (Tools.getWidth(this))) * 1.42)).centerCrop().into(largeImage);
            coverTarget = target;
            Picasso.get().load(obj.getImagepath()).resize(Tools.getWidth(this) / 3, (int) (((double) (Tools.getWidth(this) / 3)) * 1.42)).centerCrop().into(target);
        }

        // Fills the horizontal row of related books; it reads obj, so it must run after the book
        // is loaded.
        setRecycleView();
        moshahedeKetab.setOnClickListener(this);
        btnKharid.setOnClickListener(this);
        btnRedownload.setOnClickListener(this);
        nemooneSoal.setOnClickListener(this);
        nemooneSoalatAzmoon.setOnClickListener(this);
        azmoon.setOnClickListener(this);
        downloadMaraje.setOnClickListener(this);
        reportError.setOnClickListener(this);
        openTozih.setOnClickListener(this);


        // readFromFile returns an empty string when the book folder is absent, and Gson parses
        // empty input to JsonNull, so the check is skipped for items not downloaded. For a
        // downloaded item whose info.json has a JSON-null attachments field, the attachments card
        // and its box are hidden.
        String json = readFromFile();
        JsonParser parser = new JsonParser();
        JsonElement element;

        if (!parser.parse(json).isJsonNull()) {
            element = parser.parse(json);
            JsonObject object = element.getAsJsonObject();
            if (object.get("attachments").isJsonNull()) {
                downloadMaraje.setVisibility(View.GONE);
                boxSourc.setVisibility(View.GONE);

            }
        }

        // Screens 360 dp wide or narrower get smaller text sizes so the header and button labels
        // fit.
        if (Tools.getScreenWidthDp(this) <= 360) {
            this.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            feeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            this.cash.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            this.kharidText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            this.moshahedeKetabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            this.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            feeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            feeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            this.kharidText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            this.moshahedeKetabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }


        // When the reader screen finishes creating, it calls this hook to close the progress
        // dialog that was left showing while it opened.
        ReadBookActivity.listener1 = new onCreateListener() {
            @Override
            public void createListener() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };

        // After DialogDownload reports a full download, this re-reads the downloaded info.json and
        // runs checkEmpty to rebuild pages and decide whether a fresh download is needed.
        DialogDownload.listener = new fullDownloadListener() {
            @Override
            public void listener() {
                String pathname = manageStorage.getBookFile(obj.getName(), "info.json").getAbsolutePath();
                String json = readFromFileForEmptyBook(pathname);
                checkEmpty(json);
            }
        };

        // When a sample-exam file of the given type finishes downloading, the PDF named after the
        // book is opened in an external viewer, but only if it exists and is non-empty. The
        // progress dialog is then closed 350 ms later.
        DownloadDialogFile.listener = new DownloadExamListener() {
            @Override
            public void downloadComplete(String type) {


                ManageStorage manageStorage = new ManageStorage(getApplicationContext());

                boolean hasNotiification = manageStorage.hasExamSampleFile(obj.getName(), type, obj.getName() + ".pdf");
                boolean hasNotiification1 = manageStorage.hasExamSampleFile(obj.getName(), type, obj.getName() + ".pdf");

                if (hasNotiification && hasNotiification1) {
                    File pdfFile = manageStorage.getExamSampleFile(obj.getName(), type, obj.getName() + ".pdf");

                    if (pdfFile.length() > 0) {


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri contentUri = FileProvider.getUriForFile(DetailsBookActivity.this, "app.meltatix.madras.provider", pdfFile);
                            intent.setDataAndType(contentUri, "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent intentx = Intent.createChooser(intent, "Open File");
                            try {
                                startActivity(intentx);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(DetailsBookActivity.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Uri path = Uri.fromFile(pdfFile);

                            Intent objIntent = new Intent(Intent.ACTION_VIEW);
                            objIntent.setDataAndType(path, "application/pdf");

                            try {
                                startActivity(objIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(DetailsBookActivity.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                            }
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog.hide();
                                }
                            }
                        }, 350);


                    }
                }
            }
        };

        // Items flagged with finaltest "1" label the exam button as a course exam.
        if (obj.finaltest != null && obj.finaltest.equals("1")) {
            examText.setText(getResources().getString(R.string.course_exam));
        }
        checkAllowBuy();

    }

    /**
     * Items whose allowbuy is "0" and that are not already owned show the not-allowed text. The
     * price row and buy area become invisible, and the description, toggle, shadow and error area
     * are removed. A null allowbuy, or an item already owned, leaves the screen as built.
     */
    private void checkAllowBuy() {
        if (obj.getAllowbuy() != null && obj.getAllowbuy().equals("0")) {
            if (!db.isSell(obj.getId())) {
                notAllowedBookText.setVisibility(View.VISIBLE);
                llCash.setVisibility(View.INVISIBLE);
                buyParent.setVisibility(View.INVISIBLE);
                tozih.setVisibility(View.GONE);
                shadowDividerView.setVisibility(View.GONE);
                openTozih.setVisibility(View.GONE);
                errorParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps the base context with ViewPump so its interceptors act on every view this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Shows books with the same paye and sath as the current one, from getBooksFromPS. The row
     * runs horizontally with reverse layout, so the first item sits at the end and the list
     * scrolls the other way. The adapter receives the cover size computed in onCreate.
     */
    void setRecycleView() {
        ArrayList<Book> books = new ArrayList<>();

        books = db.getBooksFromPS(obj.getPaye(), obj.getSath());

        rv = (RecyclerView) findViewById(R.id.recycler_view22);

        // Keeps the list from taking focus, so it does not pull the surrounding scroll view toward
        // itself.
        rv.setFocusable(false);
        rv.setHasFixedSize(true);

        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        RecyclerViewAdapterMain adapter = new RecyclerViewAdapterMain(this, books, imagesizex, imagesizey);
        rv.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setReverseLayout(true);

        rv.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
    }


    /**
     * Handles the buttons registered in onCreate by view id; ids without a case fall through and
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        Tools.log("TAG", "VIEW : " + v);
        switch (v.getId()) {
            case R.id.d_azmoonbtn:
                // The exam button works only when has_test or has_tashrihi is the string "true";
                // otherwise a snackbar says there is no exam.
                if (obj.getHas_test().equals("true") || obj.getHas_tashrihi().equals("true")) {

                    // Ordinary exams go straight to the test-type chooser with the same intent id.
                    // Only items with finaltest "1" take the final-exam path below.
                    if (!(obj.getFinaltest() != null && obj.getFinaltest().equals("1"))) {

                        Intent intent = new Intent(DetailsBookActivity.this, TestChooseTypeActivity.class);
                        intent.putExtra("id", getIntent().getIntExtra("id", -1));
                        startActivity(intent);


                    } else {

                        // The final exam requires, in order, a login, a network connection and
                        // ownership; each failed check shows its own snackbar. Progress is tracked
                        // with preference keys suffixed by the book id, so book 17 uses
                        // "finalTestDone17", "finalTestSave17" and so on.
                        if (Tools.login(this)) {
                            if (Tools.isOnline(this)) {
                                if (db.isSell(obj.id)) {
                                    progressDialog.setMessage(getResources().getString(R.string.progress_message));
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();

                                    // A finished exam whose result is already uploaded goes
                                    // straight to the chooser in final-exam mode with the pass
                                    // percentage. A finished exam not yet uploaded is sent to the
                                    // server first.
                                    if (shared.getBoolean("finalTestDone" + obj.id, false)) {

                                        if (shared.getBoolean("finalTestSave" + obj.id, false)) {

                                            Tools.log("finalTestSave", "inja");
                                            progressDialog.dismiss();
                                            Intent intent = new Intent(DetailsBookActivity.this, TestChooseTypeActivity.class);
                                            intent.putExtra("id", getIntent().getIntExtra("id", -1));
                                            intent.putExtra("finalTest", true);
                                            intent.putExtra("finalTestPercent", obj.acceptpercent);

                                            startActivity(intent);


                                        } else {
                                            // Lenient Gson lets the converter accept slightly
                                            // malformed JSON in the save response.
                                            Gson gson = new GsonBuilder()
                                                    .setLenient()
                                                    .create();

                                            Api api = new Retrofit.Builder()
                                                    .baseUrl("http://lessons-api.example/api/v2/")
                                                    .addConverterFactory(GsonConverterFactory.create(gson))
                                                    .build().create(Api.class);
                                            Tools.log("finalAzmoon", Tools.getMacAddr(DetailsBookActivity.this) + " " + String.valueOf(shared.getInt("finalTestCount" + obj.id, -1)) + " " + String.valueOf(shared.getFloat("finalTestTime" + obj.id, -1)) + " " + String.valueOf(shared.getInt("finalTestCorrect" + obj.id, -1)) + " " + String.valueOf(shared.getInt("finalTestIncorrect" + obj.id, -1)) + " " + String.valueOf(shared.getInt("finalTestEmpty" + obj.id, -1)));
                                            // Sends the stored score fields, each falling back to
                                            // -1 when missing, with the final-exam range label.
                                            // The chooser opens after any HTTP response, but only
                                            // a successful one sets finalTestSave, so an upload
                                            // that got an error response is retried on the next
                                            // tap. A network failure only closes the progress
                                            // dialog and leaves the user here.
                                            Call<SaveTagResponse> call = api.saveTest("1", Tools.getMacAddr(DetailsBookActivity.this), "token", String.valueOf(obj.id), "1", String.valueOf(shared.getFloat("finalTestTime" + obj.id, -1)), String.valueOf(shared.getInt("finalTestCount" + obj.id, -1)), String.valueOf(shared.getInt("finalTestCorrect" + obj.id, -1)), String.valueOf(shared.getInt("finalTestIncorrect" + obj.id, -1)), String.valueOf(shared.getInt("finalTestEmpty" + obj.id, -1)), "0", "آزمون نهایی", "");
                                            call.enqueue(new Callback<SaveTagResponse>() {
                                                @Override
                                                public void onResponse(Call<SaveTagResponse> call, Response<SaveTagResponse> response) {

                                                    if (response.isSuccessful()) {
                                                        Tools.log("saveFinalTest", "onResponse: " + (response.body() != null ? response.body().getMsg() : null));
                                                        Tools.log("saveFinalTest", "onResponse: " + (response.body() != null ? response.body().getDone() : null));
                                                        shared.edit().putBoolean("finalTestSave" + obj.id, true).apply();
                                                    } else {
                                                        Tools.log("saveFinalTest", "onResponse: is not seuccess");
                                                        Tools.log("saveFinalTest", "onResponse: " + response.message());
                                                    }
                                                    progressDialog.dismiss();
                                                    Intent intent = new Intent(DetailsBookActivity.this, TestChooseTypeActivity.class);
                                                    intent.putExtra("id", getIntent().getIntExtra("id", -1));
                                                    intent.putExtra("finalTest", true);
                                                    intent.putExtra("finalTestPercent", obj.acceptpercent);

                                                    startActivity(intent);

                                                }

                                                @Override
                                                public void onFailure(Call<SaveTagResponse> call, Throwable t) {
                                                    progressDialog.dismiss();
                                                    Tools.log("saveFinalTest", "onFailure: " + t.getMessage());

                                                }
                                            });

                                        }


                                    } else {


                                        // No finished exam yet: the server is asked for this
                                        // user's exam records for the book. If any exist, the
                                        // chooser opens in final-exam mode. Otherwise the
                                        // questions are fetched, stored locally and offered once
                                        // through a confirmation dialog.
                                        Ion.with(this)
                                                .load(Tools.getMainAddress() + "api/v2/GetUserAzmoon")
                                                .setBodyParameter("term", "1")
                                                .setBodyParameter("mac", Tools.getMacAddr(this))
                                                .setBodyParameter("token", shared.getString("token", ""))
                                                .setBodyParameter("bookid", String.valueOf(obj.id))
                                                .setBodyParameter("azmoon_type", "1")
                                                .setBodyParameter("azmoon_time", "0")
                                                .asJsonObject()
                                                .setCallback(new FutureCallback<JsonObject>() {
                                                    @Override
                                                    public void onCompleted(Exception e, JsonObject result) {
                                                        progressDialog.dismiss();

                                                        if (result != null) {
                                                            Tools.log("TAG", "RESULT2 : " + result.toString());

                                                            // Compares the JSON text of done, so only a boolean
                                                            // true matches; a string "true" prints with its
                                                            // quotes and fails the test.
                                                            if (result.get("done").toString().equals("true")) {
                                                                Tools.log("finalAzmoon", "done");
                                                                Tools.log("finalAzmoon", "size: " + result.getAsJsonObject("msg").getAsJsonArray("azmoon").size());
                                                                if (result.getAsJsonObject("msg").getAsJsonArray("azmoon").size() > 0) {
                                                                    Tools.log("finalAzmoon", "test > 0");
                                                                    Tools.log("finalAzmoon", "obj.acceptpercent == " + obj.acceptpercent);
                                                                    Intent intent = new Intent(DetailsBookActivity.this, TestChooseTypeActivity.class);
                                                                    intent.putExtra("id", getIntent().getIntExtra("id", -1));
                                                                    intent.putExtra("finalTest", true);
                                                                    intent.putExtra("finalTestPercent", obj.acceptpercent);

                                                                    startActivity(intent);
                                                                } else {
                                                                    Tools.log("finalAzmoon", "test < 0");
                                                                    Ion.with(DetailsBookActivity.this)
                                                                            .load(Tools.getMainAddress() + "api/v2/getBookTest/" + obj.id)
                                                                            .asJsonObject()
                                                                            .setCallback(new FutureCallback<JsonObject>() {
                                                                                @Override
                                                                                public void onCompleted(Exception e, JsonObject result) {
                                                                                    if (result != null) {
                                                                                        if (result.get("done").toString().equals("true")) {
                                                                                            boolean bln = false;
                                                                                            Tools.log("TAG", "SIZE OF TABLE : " + result.getAsJsonArray("test").size() + " -- " + obj.id);
                                                                                            // Each question becomes a TestModel tied to this
                                                                                            // book and is stored with addTableTest. bln keeps
                                                                                            // only the last insert's result, so an empty array
                                                                                            // leaves it false and leads to the error snackbar.
                                                                                            for (int i = 0; i < result.getAsJsonArray("test").size(); i++) {
                                                                                                TestModel model = new TestModel();
                                                                                                JsonObject json = result.getAsJsonArray("test").get(i).getAsJsonObject();
                                                                                                model.setId(json.get("id").getAsInt());
                                                                                                model.setQuestionText(json.get("question").getAsString());
                                                                                                model.setOption1(json.get("answer_1").getAsString());
                                                                                                model.setOption2(json.get("answer_2").getAsString());
                                                                                                model.setOption3(json.get("answer_3").getAsString());
                                                                                                model.setOption4(json.get("answer_4").getAsString());
                                                                                                model.setCorrectPosition(json.get("true_answer").getAsInt());
                                                                                                model.setPage(json.get("page").getAsInt());
                                                                                                model.setTerm(json.get("term").getAsInt());
                                                                                                model.setBookID(obj.id);
                                                                                                bln = db.addTableTest(model);
                                                                                                Tools.log("TAG", "BOOLEAN : " + bln);
                                                                                            }

                                                                                            if (bln) {

                                                                                                // The question count is read back from stored tests
                                                                                                // for this book, so the exam length reflects what
                                                                                                // was actually saved.
                                                                                                final int bookSize = db.readFromTest(obj.id).size();
                                                                                                Tools.log("finalAzmoon", String.valueOf(bookSize));
                                                                                                Tools.log("finalAzmoon", String.valueOf(obj.timesecond) + "  obj.timesecond");

                                                                                                AlertDialog.Builder builder = new AlertDialog.Builder(DetailsBookActivity.this);
                                                                                                builder.setMessage(getResources().getString(R.string.start_exam_msg) + getResources().getString(R.string.exam_just_once_msg));
                                                                                                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                                                                    @Override
                                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                                        Intent intent = new Intent(DetailsBookActivity.this, TestActivity.class);
                                                                                                        intent.putExtra("id", obj.id);
                                                                                                        intent.putExtra("BOOK_ID", obj.id);
                                                                                                        intent.putExtra("TEST_COUNT", bookSize);
                                                                                                        // Time limit in minutes is questions × seconds per
                                                                                                        // question / 60. For example, 20 questions at a
                                                                                                        // timesecond of "45" gives 900 / 60 = 15.0. The
                                                                                                        // multiplication is integer and only the division is
                                                                                                        // float.
                                                                                                        intent.putExtra("TEST_TIME", ((bookSize * (Integer.valueOf(obj.timesecond))) / 60f));
                                                                                                        intent.putExtra("TYPE", "TERM1");
                                                                                                        intent.putExtra("TEST_RANGE", "آزمون نهایی");
                                                                                                        intent.putExtra("finalTest", true);
                                                                                                        intent.putExtra("finalTestPercent", obj.acceptpercent);

                                                                                                        startActivity(intent);
                                                                                                    }
                                                                                                });
                                                                                                builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                                                                                                    dialog.dismiss();
                                                                                                    dialog.cancel();
                                                                                                });
                                                                                                builder.create().show();

                                                                                            } else {
                                                                                                // A duration of 0 is Snackbar.LENGTH_LONG.
                                                                                                Snackbar snackbar = Snackbar.make(moshahedeKetab, getResources().getString(R.string.get_questions_problem_msg), 0);
                                                                                                snackbar.getView();
                                                                                                ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                                                                                                snackbar.show();
                                                                                                // After the snackbar is laid out inside a
                                                                                                // CoordinatorLayout, its behavior is replaced by
                                                                                                // DisableSwipeBehavior so it cannot be swiped away.
                                                                                                // The listener removes itself after the first pass
                                                                                                // so the swap happens once.
                                                                                                snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                                                                                                        new

                                                                                                                ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                                                    @Override
                                                                                                                    public void onGlobalLayout() {
                                                                                                                        ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
                                                                                                                        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                                                                                                                            ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(new DisableSwipeBehavior());
                                                                                                                            snackbar.getView().setLayoutParams(layoutParams);
                                                                                                                        }
                                                                                                                        snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                                                                    }
                                                                                                                });
                                                                                            }
                                                                                            if (dialog != null && dialog.isShowing()) {
                                                                                                dialog.dismiss();
                                                                                                dialog.hide();
                                                                                            }
                                                                                        } else {
                                                                                            Toast.makeText(DetailsBookActivity.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                                                                                            if (dialog != null && dialog.isShowing()) {
                                                                                                dialog.dismiss();
                                                                                                dialog.hide();
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        Toast.makeText(DetailsBookActivity.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                                                                                        if (dialog != null && dialog.isShowing()) {
                                                                                            dialog.dismiss();
                                                                                            dialog.hide();
                                                                                        }
                                                                                    }
                                                                                }
                                                                            });
                                                                }
                                                            }
                                                        } else {
                                                            // A null result means the request failed or returned
                                                            // no JSON, and a server-problem snackbar is shown.
                                                            Snackbar snackbar = Snackbar.make(moshahedeKetab, getResources().getString(R.string.toast_server_problem), 0);
                                                            snackbar.getView();
                                                            ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                                                            snackbar.show();
                                                            snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                                                                    new

                                                                            ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                @Override
                                                                                public void onGlobalLayout() {
                                                                                    ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
                                                                                    if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                                                                                        ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(new DisableSwipeBehavior());
                                                                                        snackbar.getView().setLayoutParams(layoutParams);
                                                                                    }
                                                                                    snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                                }
                                                                            });
                                                        }


                                                    }
                                                });


                                    }

                                } else {
                                    // Owning the course is required before its final exam can
                                    // start.
                                    Snackbar snackbar = Snackbar.make(moshahedeKetab, getResources().getString(R.string.snack_course_doese_not_bought), Snackbar.LENGTH_LONG);
                                    snackbar.getView();
                                    ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();
                                    snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                                            new

                                                    ViewTreeObserver.OnGlobalLayoutListener() {
                                                        @Override
                                                        public void onGlobalLayout() {
                                                            ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
                                                            if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                                                                ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(new DisableSwipeBehavior());
                                                                snackbar.getView().setLayoutParams(layoutParams);
                                                            }
                                                            snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                        }
                                                    });
                                }
                            } else {
                                Snackbar snackbar = Snackbar.make(moshahedeKetab, getResources().getString(R.string.snack_enter_exam_need_net), Snackbar.LENGTH_LONG);
                                snackbar.getView();
                                ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                                snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                                        new

                                                ViewTreeObserver.OnGlobalLayoutListener() {
                                                    @Override
                                                    public void onGlobalLayout() {
                                                        ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
                                                        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                                                            ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(new DisableSwipeBehavior());
                                                            snackbar.getView().setLayoutParams(layoutParams);
                                                        }
                                                        snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                    }
                                                });
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(moshahedeKetab, getResources().getString(R.string.snack_enter_exam_need_login), Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                            snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                                    new

                                            ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
                                                    if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                                                        ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(new DisableSwipeBehavior());
                                                        snackbar.getView().setLayoutParams(layoutParams);
                                                    }
                                                    snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                }
                                            });
                            // The login action on the snackbar opens SMS login directly.
                            snackbar.setAction("ورود", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(DetailsBookActivity.this, LoginWithSMSActivity.class));
                                }
                            });
                            snackbar.setActionTextColor(getResources().getColor(R.color.green));
                        }
                    }

                } else {
                    Snackbar snackbar = Snackbar.make(azmoon, getResources().getString(R.string.snack_no_exam), Snackbar.LENGTH_LONG);
                    ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }
                break;
            case R.id.d_moshahedeketab:
                // Hands the current book to DownloadManager.downloadBook.
                DownloadManager.downloadBook(DetailsBookActivity.this, obj);
                break;
            case R.id.d_kharid_ketab_btn:
                // Ownership here is checked with the raw intent id. Owned items, when online, get
                // a confirmation to delete and download again. Items not owned need a network
                // connection and the "login" preference. On the Bazar build they then start the
                // billing flow if setup succeeded; on other builds they call buyBook.
                boolean sell = db.isSell(getIntent().getIntExtra("id", -1));
                if (sell) {
                    if (Tools.isOnline(this)) {
                        showLocationDialog();
                    } else {
                        Snackbar snackbar = Snackbar.make(moshahedeKetab, getResources().getString(R.string.snack_no_net), Snackbar.LENGTH_LONG);
                        snackbar.getView();
                        ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    }
                } else {
                    if (Tools.isOnline(this)) {
                        if (shared.getBoolean("login", false)) {
                            if (Font.isBazarVersion()) {
                                if (SET_HELPER) {
                                    try {
                                        // Request code 1 and a developer payload of "<mac>_<sku>";
                                        // the result arrives through onActivityResult and then
                                        // mPurchaseFinishedListener.
                                        mHelper.launchPurchaseFlow(DetailsBookActivity.this, SKU_PREMIUM, 1,
                                                mPurchaseFinishedListener, Tools.getMacAddr(DetailsBookActivity.this) + "_" + SKU_PREMIUM);
                                    } catch (Exception e1) {
                                        Tools.log("ERROR_TAG", e1.toString());
                                    }
                                } else {
                                    Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.snack_cafebazzar_problem), Snackbar.LENGTH_LONG);
                                    snackbar.getView();
                                    ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();
                                }
                            } else {
                                buyBook(v);
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.snack_download_book_login), Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                            snackbar.setAction(getResources().getString(R.string.login), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(DetailsBookActivity.this, LoginWithSMSActivity.class));

                                }
                            });
                            snackbar.setActionTextColor(getResources().getColor(R.color.green));
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.snack_no_net), Snackbar.LENGTH_LONG);
                        snackbar.getView();
                        ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    }
                }


                break;
            case R.id.openTozih:
                // Expanding animates the description height from 230 dp to heightTozih over 500 ms
                // with ease-in-out. Collapsing runs back from heightTozih to 230 dp with a linear
                // curve. The shadow is hidden while expanded and shown while collapsed, and the
                // toggle text switches between close and more.
                if (!OPEN_TOZIH) {
                    OPEN_TOZIH = true;
                    openTozih.setText(getResources().getString(R.string.close));
                    shadowDividerView.setVisibility(View.INVISIBLE);

                    int dpValueLong = 230; // collapsed height in dp
                    int longHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValueLong, getResources().getDisplayMetrics());

                    ValueAnimator animator = ValueAnimator.ofInt(longHeight, heightTozih);
                    animator.setDuration(500);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame writes the animated height into the layout params;
                            // setLayoutParams requests a new layout so the change shows.
                            int val = (Integer) animation.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = tozih.getLayoutParams();
                            layoutParams.height = val;
                            tozih.setLayoutParams(layoutParams);
                        }
                    });
                    animator.start();
                } else {
                    OPEN_TOZIH = false;
                    openTozih.setText(getResources().getString(R.string.more_explain));
                    shadowDividerView.setVisibility(View.VISIBLE);
                    int dpValue = 230; // collapsed height in dp
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
                    ValueAnimator animator = ValueAnimator.ofInt(heightTozih, height);
                    animator.setDuration(500);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int val = (Integer) animation.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = tozih.getLayoutParams();
                            layoutParams.height = val;
                            tozih.setLayoutParams(layoutParams);

                        }
                    });
                    animator.start();
                }
                break;
            // Re-downloading has the same network check and confirmation as tapping buy on an
            // owned item.
            case R.id.btnReDownload:
                if (Tools.isOnline(this)) {
                    showLocationDialog();
                } else {
                    Snackbar snackbar = Snackbar.make(moshahedeKetab, getResources().getString(R.string.snack_no_net), Snackbar.LENGTH_LONG);
                    snackbar.getView();
                    ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }
                break;
            // Opens the FAQ screen with the reportError flag set.
            case R.id.reportError:
                Intent intent = new Intent(DetailsBookActivity.this, SoalatMotedavel.class);
                intent.putExtra("reportError", true);
                startActivity(intent);
                break;
        }

    }

    /**
     * Asks before re-downloading. Confirming deletes the download folder named by the book id,
     * then starts a fresh download through DownloadManager. Cancelling does nothing beyond the
     * dialog closing itself.
     */
    private void showLocationDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.re_download_book_msg));
        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRecursive(String.valueOf(obj.getId()));
                DownloadManager.downloadBook(DetailsBookActivity.this, obj);
            }
        });
        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();


    }

    /**
     * Rebuilds pages from info.json text and, if the book folder exists but no pages came out,
     * starts a download again. Two layouts are read: an object with "pages" holding "array" and
     * "offset", or an array whose first element holds "array" and "offset".
     */
    void checkEmpty(String json) {

        // Cleared first so repeated download callbacks do not stack old entries.
        pages.clear();

        JsonParser parser = new JsonParser();
        if (parser.parse(json) instanceof JsonObject) {
            JsonObject object = parser.parse(json).getAsJsonObject();
            if (!object.getAsJsonObject("pages").get("array").toString().equals("[]")) {
                JsonObject arrayPages = object.getAsJsonObject("pages").getAsJsonObject("array");
                // The page count is the number of comma-separated parts in the offset's JSON text.
                // For example [0,12,30,55] gives 4.
                int pageCount = object.getAsJsonObject("pages").get("offset").toString().split(",").length;

                int edit_pages_by = 3;
                int page_count = pageCount;
                // Above three pages, only a logged-in owner gets every page; everyone else is
                // limited to the first three. With 10 pages and no purchase, page_count becomes 3.
                if (pageCount > edit_pages_by) {
                    db = new DatabaseManager(this);
                    if (Tools.login(this)) {
                        if (db.isSell(getIntent().getIntExtra("id", -1))) {
                            page_count = pageCount;
                        } else {
                            page_count = edit_pages_by;
                        }
                    } else {
                        page_count = edit_pages_by;
                    }
                }
                for (int i = 0; i < page_count; i++) {
                    try {
                        // Pages are keyed "1", "2" and so on. Each is copied into an int array and
                        // inserted at the front, so pages 1 to 3 end up as [p3, p2, p1]. A missing
                        // or malformed key stops the loop with the pages read so far.
                        JsonArray arr_json = arrayPages.getAsJsonArray((i + 1) + "");
                        Tools.log("pages", "arr_json : " + arr_json.toString());
                        int arrPage[] = new int[arr_json.size()];
                        for (int j = 0; j < arr_json.size(); j++) {
                            arrPage[j] = arr_json.get(j).getAsInt();
                        }
                        pages.add(0, arrPage);
                    } catch (Exception e) {
                        Tools.log("TAG", "ERROR : " + e.toString());
                        break;
                    }
                }
            }
        } else if (parser.parse(json) instanceof JsonArray) {
            JsonArray old_json = parser.parse(json).getAsJsonArray();
            if (!old_json.get(0).getAsJsonObject().get("array").toString().equals("[]")) {
                JsonObject oldPages = old_json.get(0).getAsJsonObject().getAsJsonObject("array");
                int oldPageCount = old_json.get(0).getAsJsonObject().get("offset").toString().split(",").length;
                int page_count = oldPageCount;
                int edit_pages_by = 3;
                if (oldPageCount > edit_pages_by) {
                    db = new DatabaseManager(this);
                    if (Tools.login(this)) {
                        if (db.isSell(getIntent().getIntExtra("id", -1))) {
                            page_count = oldPageCount;
                        } else {
                            page_count = edit_pages_by;
                        }
                    } else {
                        page_count = edit_pages_by;
                    }
                }
                // The older array layout follows the same limit and order but has no try block
                // around each page.
                for (int i = 0; i < page_count; i++) {
                    JsonArray arr_json = oldPages.getAsJsonArray((i + 1) + "");
                    int arrPage1[] = new int[arr_json.size()];
                    for (int j = 0; j < arr_json.size(); j++) {
                        arrPage1[j] = arr_json.get(j).getAsInt();
                    }
                    pages.add(0, arrPage1);
                }
            }
        }

        // A downloaded folder that yields no pages gets the view button recoloured green,
        // SHOW_BOOK set, and downloadBook called again.
        boolean exist = (new ManageStorage(getApplicationContext())).hasInDownloadDirectory(obj.getName());
        if (exist && pages.size() == 0) {
            moshahedeKetabText.setTextColor(getResources().getColor(R.color.green));
            moshahedeIcon.setColorFilter(getResources().getColor(R.color.green));
            moshahedeKetab.setBackgroundResource(R.drawable.buy_with_discount_bg);
            SHOW_BOOK = true;

            DownloadManager.downloadBook(DetailsBookActivity.this, obj);
        }


    }

    /**
     * Reads the file at pathname into one string, adding '\n' after each line. An IOException
     * returns whatever was read before it, which is an empty string when the file cannot be
     * opened.
     */
    private String readFromFileForEmptyBook(String pathname) {
        String ret = "";
        File sdcard = Environment.getExternalStorageDirectory();
        File file = new File(pathname);
        //Read text from file
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
        }

        ret = text.toString();
        return ret;
    }

    /**
     * Deletes the given path, here the book id as text, inside the download directory through
     * ManageStorage.
     */
    public void deleteRecursive(String path) {
        Tools.log("deleteRecursive","deleteRecursive");
        ManageStorage manageStorage = new ManageStorage(getApplicationContext());
        manageStorage.deleteInDownloadDirectory(path);
    }


    /**
     * Extracts a zip4j archive into destDirectory and applies the password only when the archive
     * is encrypted. A ZipException is printed, not rethrown, so callers cannot tell that
     * extraction failed.
     */
    public static void unzip(String zipFilePath, String destDirectory, String password) {
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
            zipFile.extractAll(destDirectory);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the book's info.json with one '\n' after each line. The result is an empty string
     * when the book folder is absent, and partial text if reading fails midway.
     */
    String readFromFile() {
        String ret = "";
        ManageStorage manageStorage = new ManageStorage(getApplicationContext());


        // Read text from file
        StringBuilder text = new StringBuilder();

        if (manageStorage.hasInDownloadDirectory(obj.getName())) {
            File file = manageStorage.getBookFile(obj.getName(), "info.json");
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (IOException e) {
                Tools.log("TAG", "ERRORING : " + e.toString());
            }
        }


        ret = text.toString();
        return ret;
    }

    /**
     * Picks a sample-question file URL from book JSON for index 0 or 1, returning "" when none
     * applies. Values are taken from their JSON text with quotes removed, so "a.pdf" in quotes
     * becomes a.pdf, and a JSON null name reads as "null".
     */
    String getUrl(String json, int index) {
        String url = "";
        if (json != null) {
            JsonParser parser = new JsonParser();
            JsonObject object = parser.parse(json).getAsJsonObject();
            Tools.log("injainja", object + "");
            if (!object.get("sample_questions").isJsonNull()) {
                JsonArray arr = object.getAsJsonArray("sample_questions");
                Tools.log("injainja2", arr.size() + "");
                // An empty list shows the "questions coming soon" toast and closes the progress
                // dialog.
                if (arr.size() == 0) {
                    Toast.makeText(DetailsBookActivity.this, getResources().getString(R.string.toast_exam_question_add_soon), Toast.LENGTH_LONG).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog.hide();
                    }
                } else if (arr.size() == 1) {
                    String name1 = object.get("test_1_name").toString().replace("\"", "");
                    String name2 = object.get("test_2_name").toString().replace("\"", "");

                    Tools.log("injainja3", "name1: " + name1 + "name2: " + name2);
                    if (index == 0) {
                        if (name1.equals("") || name1.equals("null")) {
                            Toast.makeText(DetailsBookActivity.this, getResources().getString(R.string.toast_exam_question_add_soon), Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog.hide();
                            }
                        } else {
                            url = arr.get(0).getAsJsonObject().get("file").toString().replace("\"", "");
                        }
                    } else if (index == 1) {
                        if (name2.equals("") || name2.equals("null")) {
                            Toast.makeText(DetailsBookActivity.this, getResources().getString(R.string.toast_exam_question_add_soon), Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog.hide();
                            }
                        } else {
                            url = arr.get(0).getAsJsonObject().get("file").toString().replace("\"", "");
                        }
                    }
                } else if (arr.size() > 1) {
                    url = arr.get(index).getAsJsonObject().get("file").toString().replace("\"", "");
                }
                Tools.log("url of pdf is :", url + "");
            }
        }
        return url;
    }


    /**
     * Asks the server to buy the current book with mac, token and book_id, behind a non-cancelable
     * dialog that closes in every outcome. A done of true with a JSON-null data.link means no
     * payment is due. Any link opens PayBookActivity with the price and link under request code
     * 123, handled in onActivityResult.
     */
    void buyBook(View v) {
        dialog3.setMessage(getResources().getString(R.string.progress_message));
        dialog3.setCancelable(false);
        dialog3.show();


        String mac = Tools.getMacAddr(this);
        Tools.log("mac", mac);
        Tools.log("book_id", obj.getBookId() + "");


        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/buyBook")
                .setBodyParameter("mac", mac)
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("book_id", obj.getBookId() + "")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (result.get("done").toString().equals("true")) {
                                Tools.log("kharid", result + "");
                                if (result.getAsJsonObject("data").get("link").isJsonNull()) {
                                    Tools.log("kharid", "free");
                                    String msg = "";

                                    if (obj.getMusic() == 1 || obj.getDes() == 1 || obj.getIsvideo().equals("1")) {
                                        msg = getResources().getString(R.string.snack_course_download_success);
                                    } else {
                                        msg = getResources().getString(R.string.snack_book_download_success);
                                    }
                                    Snackbar snackbar = Snackbar.make(v, msg, 0);
                                    snackbar.getView();
                                    ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();


                                    // The free item is added to my books, and the buttons switch
                                    // to re-download and view with guides at 50% and 0%. Any old
                                    // download folder is deleted before a fresh download, and then
                                    // the static listeners are told.
                                    db = new DatabaseManager(DetailsBookActivity.this);
                                    db.addMyBooks(obj);
                                    kharidText.setText(getResources().getString(R.string.re_download));
                                    kharidIcon.setImageResource(R.drawable.dlbookicon);
                                    moshahedeKetabText.setText(getResources().getString(R.string.show_book));
                                    btnRedownload.setVisibility(View.VISIBLE);
                                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide1.getLayoutParams();
                                    params.guidePercent = (float) 0.5;
                                    ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) guide2.getLayoutParams();
                                    params2.guidePercent = (float) 0;
                                    guide1.setLayoutParams(params);
                                    guide2.setLayoutParams(params2);


                                    deleteRecursive(String.valueOf(obj.getId()));
                                    DownloadManager.downloadBook(DetailsBookActivity.this, obj);
                                    if (listener != null)
                                        listener.downloadCompleteListener();
                                    if (myBooksListener != null)
                                        myBooksListener.downloadCompleteListener();
                                } else {
                                    Tools.log("price", result.getAsJsonObject("data").getAsJsonObject("factor").get("price").getAsString());

                                    Intent intent = new Intent(DetailsBookActivity.this, PayBookActivity.class);
                                    intent.putExtra("level", getIntent().getIntExtra("id", -1));
                                    intent.putExtra("name", obj.getName());
                                    intent.putExtra("price", result.getAsJsonObject("data").getAsJsonObject("factor").get("price").getAsString());
                                    intent.putExtra("link", result.getAsJsonObject("data").get("link").getAsString());
                                    intent.putExtra("hasDiscount", true);
                                    startActivityForResult(intent, 123);
                                }

                            } else {

                                // A refusal shows the server's msg field as JSON text.
                                Snackbar snackbar = Snackbar.make(v, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                                snackbar.getView();
                                ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }
                        if (dialog3 != null && dialog3.isShowing()) {
                            dialog3.dismiss();
                        }
                    }
                });


    }


    /**
     * Reports a completed Bazar purchase to the server, using the path from ndk, with factor
     * "<mac>_<sku>" and the item's cash as price. Only a null result produces a snackbar; either
     * way the shared dialog is closed.
     */
    void setBookForUser() {

        Ion.with(this)

                .load(Tools.getMainAddress() + ndk.setBookForUser())
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("type", "book")
                .setBodyParameter("id", obj.getBookId() + "")
                .setBodyParameter("factor", Tools.getMacAddr(this) + "_" + SKU_PREMIUM)
                .setBodyParameter("price", obj.getCash() + "")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result == null) {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.d_kharid_ketab_btn), getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }
                        if (dialog != null && dialog.isShowing()) {

                            dialog.dismiss();
                        }
                    }
                });


    }

    /**
     * On the Bazar build every result is offered to the billing helper first. Elsewhere only
     * request 123 from PayBookActivity is handled. RESULT_OK updates the labels and refreshes the
     * owned-books list behind dialog2, and RESULT_CANCELED shows a failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Font.isBazarVersion()) {
            try {
                Tools.log(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            } catch (Exception e) {
                Tools.log("Tag", e.toString());
            }
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the billing helper
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Tools.log(TAG, "onActivityResult handled by IABUtil.");
            }
        } else {
            if (requestCode == 123) {
                if (resultCode == RESULT_OK) {

                    kharidText.setText(getResources().getString(R.string.re_download));
                    kharidIcon.setImageResource(R.drawable.dlbookicon);
                    moshahedeKetabText.setText(getResources().getString(R.string.show_book));

                    // dialog2 stays up until dlpics2.onPostExecute has written the refreshed list.
                    dialog2.setMessage(getResources().getString(R.string.update_progress_msg));
                    dialog2.show();
                    dialog2.setCancelable(false);

                    updateMyBooks();

                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getResources().getString(R.string.toast_book_buy_faild), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * A failed purchase shows a toast. A success for SKU_PREMIUM records the item as owned,
     * switches the buttons to their owned layout, notifies the static listeners and then registers
     * the purchase with setBookForUser. A success for any other SKU changes nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                Toast.makeText(DetailsBookActivity.this, getResources().getString(R.string.toast_book_buy_faild), Toast.LENGTH_LONG).show();
                return;
            } else if (purchase.getSku().equals(SKU_PREMIUM)) {
                Tools.log("kharid", "free");
                Snackbar snackbar = Snackbar.make(findViewById(R.id.d_kharid_ketab_btn), getResources().getString(R.string.snack_book_not_found), 0);
                snackbar.getView();
                ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                snackbar.show();


                db = new DatabaseManager(DetailsBookActivity.this);
                db.addMyBooks(obj);
                kharidText.setText(getResources().getString(R.string.re_download));
                kharidIcon.setImageResource(R.drawable.dlbookicon);
                moshahedeKetabText.setText(getResources().getString(R.string.show_book));
                btnRedownload.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide1.getLayoutParams();
                params.guidePercent = (float) 0.5;
                ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) guide2.getLayoutParams();
                params2.guidePercent = (float) 0;
                guide1.setLayoutParams(params);
                guide2.setLayoutParams(params2);

                if (listener != null)
                    listener.downloadCompleteListener();
                if (myBooksListener != null)
                    myBooksListener.downloadCompleteListener();
                setBookForUser();
            }
        }
    };

    /**
     * Fetches the user's owned books with mac and token behind the shared dialog. On done true the
     * local list is replaced through getMybooks and a success snackbar names a book or course.
     * Errors and null results show a server-problem toast and close the dialog.
     */
    void updateMyBooks() {
        dialog.setMessage(getResources().getString(R.string.progress_message));
        dialog.setCancelable(false);
        dialog.show();
        SharedPreferences sp = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/bookList")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", sp.getString("token", ""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (result.get("done").toString().equals("true")) {

                                JsonArray json = result.getAsJsonArray("books");


                                getMybooks(json);

                                String msg = "";
                                if (obj.getMusic() == 1 || obj.getDes() == 1 || obj.getIsvideo().equals("1")) {
                                    msg = getResources().getString(R.string.snack_course_download_success);
                                } else {
                                    msg = getResources().getString(R.string.snack_book_download_success);
                                }

                                Snackbar snackbar = Snackbar.make(moshahedeKetab, msg, 0);
                                snackbar.getView();
                                ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            } else {
                                Toast.makeText(DetailsBookActivity.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                                if (dialog != null && dialog.isShowing()) {

                                    dialog.dismiss();

                                }
                            }
                        } else {
                            Toast.makeText(DetailsBookActivity.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()) {

                                dialog.dismiss();

                            }
                        }

                    }
                });
    }

    /**
     * Deletes all local owned-book records, then maps each JSON element to a Book with Gson and
     * setElementValid. The inserts happen later in dlpics2.onPostExecute, so the local list is
     * empty until that runs.
     */
    void getMybooks(JsonArray booksArrayJson) {
        db.deletAllMyBook();
        ArrayList<Book> myBooks = new ArrayList<>();
        Book book;
        for (int i = 0; i < booksArrayJson.size(); i++) {
            Gson gson = new Gson();
            book = new Book();

            book = gson.fromJson(booksArrayJson.get(i), Book.class);
            book.setElementValid();
            myBooks.add(book);
        }
        new dlpics2().execute(myBooks);
    }

    /**
     * The background step returns the list unchanged. onPostExecute runs on the UI thread, inserts
     * each book and closes both progress dialogs.
     */
    public class dlpics2 extends AsyncTask<ArrayList<Book>, String, ArrayList<Book>> {


        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... books) {
            for (int i = 0; i < books[0].size(); i++) {
            }
            return books[0];
        }

        @Override
        protected void onPostExecute(ArrayList<Book> books) {
            for (int i = 0; i < books.size(); i++) {
                db.addMyBooks(books.get(i));
            }
            if (dialog2 != null && dialog2.isShowing()) {
                dialog2.dismiss();

            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();

            }
            super.onPostExecute(books);
        }
    }

    /**
     * Fades the overlay out over 250 ms and only then sets it GONE, restores the normal status-bar
     * colour and allows closing again. The overlay therefore stays visible during the fade.
     */
    void hideLargeImageParent() {
        Animation animation = AnimationUtils.loadAnimation(DetailsBookActivity.this, R.anim.fade_out_250ms);
        largeImageParent.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                largeImageParent.setVisibility(View.GONE);
                Tools.setDarkStatusBar(DetailsBookActivity.this, getResources().getColor(R.color.colorPrimaryDark));
                canCloseLargeImage = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        ON_RESUME = true;
        Tools.log("LIFECYCLE", "ON_PAUSE");

    }

    @Override
    protected void onResume() {
        // Closes the progress dialog left open while another screen was being started, once the
        // user returns here.
        if (ON_RESUME) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog.hide();
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Releases the billing helper on the Bazar build and drops the reference; errors during
        // dispose are only logged.
        if (Font.isBazarVersion()) {
            try {

                if (mHelper != null) mHelper.dispose();
                mHelper = null;
            } catch (Exception e) {
                e.printStackTrace();
                Tools.log("TAG", e.toString());
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the cover overlay and ignores presses during its fade; only when the
        // overlay is hidden does back leave the screen.
        if (largeImageParent.getVisibility() == View.VISIBLE) {
            if (canCloseLargeImage) {
                canCloseLargeImage = false;
                hideLargeImageParent();
            }
        } else {
            super.onBackPressed();
        }

    }
}
