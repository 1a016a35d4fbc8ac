/*
 * Drives the app's home screen: an activity with a right-side drawer, a tab pager whose first page
 * is MyBooks and whose other pages come from server categories, and a collapsible mini player
 * bound to MusicService. init runs once from onCreate. It wires the views, lets splashFunction
 * decide between the splash, IntroActivity and the login screen, then starts requests that
 * download highlights, words and Leitner cards on first use and push local changes back. Local
 * data lives in DatabaseManager and in SharedPreferences flags, which decide which downloads
 * repeat. After the first pause, onResume repeats the uploads, and every resume reschedules the
 * Leitner reminder. Static listeners on other classes are assigned here so fragments, adapters and
 * sheets can call back into this screen.
 */
package app.meltatix.madras.hozebook;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.meltatix.madras.R;
import app.meltatix.madras.buybook.IntroActivity;
import app.meltatix.madras.hozebook.activitys.AboutUsActivity;
import app.meltatix.madras.hozebook.activitys.CodeTakhfifActivity;
import app.meltatix.madras.hozebook.activitys.HighlightsActivity;
import app.meltatix.madras.hozebook.activitys.LeitnerActivity;
import app.meltatix.madras.hozebook.activitys.LoginWithSMSActivity;
import app.meltatix.madras.hozebook.activitys.SearchBooks;
import app.meltatix.madras.hozebook.activitys.SoalatMotedavel;
import app.meltatix.madras.hozebook.activitys.WordsActivity;
import app.meltatix.madras.hozebook.adapter.NewBookAdapter;
import app.meltatix.madras.hozebook.adapter.RecyclerViewAdapterMainMyBook;
import app.meltatix.madras.hozebook.adapter.navigationAdapter;
import app.meltatix.madras.hozebook.dialog.updateDetailDialog;
import app.meltatix.madras.hozebook.fragments.MyBooks;
import app.meltatix.madras.hozebook.fragments.NewSathFragment;
import app.meltatix.madras.hozebook.interfaces.AlertDialogListener;
import app.meltatix.madras.hozebook.interfaces.DownloadListener;
import app.meltatix.madras.hozebook.interfaces.LoadingListener;
import app.meltatix.madras.hozebook.interfaces.UpdateClickListener;
import app.meltatix.madras.hozebook.interfaces.closeMediaListener;
import app.meltatix.madras.hozebook.interfaces.mediaListener;
import app.meltatix.madras.hozebook.interfaces.menuListener;
import app.meltatix.madras.hozebook.interfaces.playPauseListener;
import app.meltatix.madras.hozebook.models.AlertDialogModel;
import app.meltatix.madras.hozebook.models.DescriptiveTestModel;
import app.meltatix.madras.hozebook.models.ModelCats;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.hozebook.models.navigationModel;
import app.meltatix.madras.hozebook.tools.Animations;
import app.meltatix.madras.hozebook.tools.Font;
import app.meltatix.madras.hozebook.tools.MyIntro;
import app.meltatix.madras.hozebook.tools.NonSwipeableViewPager;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.media.client.MediaBrowserHelper;
import app.meltatix.madras.media.service.MusicService;
import app.meltatix.madras.media.service.player.MediaPlayerAdapter;
import app.meltatix.madras.models.DownloadedSound;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.LeitnerTag;
import app.meltatix.madras.models.Word;
import app.meltatix.madras.models.body.AddTagBody;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.models.responses.AddHighlightResponse;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.models.FavoriteSound;
import app.meltatix.madras.rederbook.models.Highlight;
import app.meltatix.madras.rederbook.models.Note;
import app.meltatix.madras.util.ManageStorage;
import app.meltatix.madras.worker.NotifyWorker;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;

import views.MainAlertDialog;
import views.UpdateBottomSheet;

/**
 * Acts as its own click handler for most views, dispatching in onClick on view ids, and as the
 * drawer's item listener; any new view that registers this activity as listener needs a matching
 * case in onClick or its taps do nothing.
 */
public class MainMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Key in the default SharedPreferences, not in "Prefs"; splashFunction treats a missing value
     * as true, so a device that has never stored false is sent to IntroActivity and this activity
     * finishes.
     */
    public static final String PREF_KEY_FIRST_START = "com.heinrichreimersoftware.materialintro.demo.PREF_KEY_FIRST_START";
    private static final int REQUEST_CODE = 1234;
    private static final int REQUEST_WRITE_PERMISSION = 786;
    private static final String TAG = "MainMenu";
    /**
     * Public static hooks that other classes fill in; logOut calls closeListener1 below Android O
     * and closeListenerOreo1 from O on, skipping either while it is still null.
     */
    public static closeMediaListener closeListener, closeListener1, closeListenerOreo, closeListenerOreo1;
    public static mediaListener listener;
    public static playPauseListener mListener, pListener, pListenerOreo;
    /**
     * Static, so each onCreate replaces the previous helper; onStart and onStop connect and
     * disconnect it, and the close, play, backward and forward taps go through its transport
     * controls.
     */
    private static MediaBrowserHelper mMediaBrowserHelper;
    /**
     * Matches either one decimal digit or an http or https link made of word characters and the
     * listed punctuation; a run of digits gives one match per digit.
     */
    private static final Pattern DIGIT_OR_LINK_PATTERN = Pattern.compile("(\\d|https?:[\\w_/+%?=&.]+)");
    /**
     * Maps each ASCII digit to its Extended Arabic-Indic form; the static block below fills all
     * ten entries when the class loads.
     */
    private static final Map<String, String> PERSIAN_DIGITS = new HashMap<String, String>();
    static
    {
        PERSIAN_DIGITS.put("0", "۰");
        PERSIAN_DIGITS.put("1", "۱");
        PERSIAN_DIGITS.put("2", "۲");
        PERSIAN_DIGITS.put("3", "۳");
        PERSIAN_DIGITS.put("4", "۴");
        PERSIAN_DIGITS.put("5", "۵");
        PERSIAN_DIGITS.put("6", "۶");
        PERSIAN_DIGITS.put("7", "۷");
        PERSIAN_DIGITS.put("8", "۸");
        PERSIAN_DIGITS.put("9", "۹");
    }

    /**
     * The private "Prefs" store holding the login token, guest state and the sync flags; init
     * assigns it before checkLogin, which reads the token and MOBILE_ID from it.
     */
    SharedPreferences shared;
    LinearLayout webSite;
    LinearLayout registview;
    RelativeLayout bell;
    AppCompatImageView baleImage;
    AppCompatImageView soroushImage;
    AppCompatImageView eitaImage;
    AppCompatImageView telegramImage;
    AppCompatImageView instagramImage;
    RelativeLayout cloadUpdate;
    /**
     * Holds the last intent built by the webSite tap.
     */
    Intent i;
    AppCompatImageView message;
    AppCompatImageView btnMenu, menu_header_exit, bella;
    CircleImageView menuHedearImage;
    TextView menuHedearText, versionText, siteText, menuHeaderUsername, notificationCount, downloadAppText;
    DatabaseManager db;
    List<navigationModel> menuList = new ArrayList<>();
    navigationAdapter adapter;
    AppCompatImageView search, backward, play, forward, close;
    RelativeLayout highlightParent, wordsParent, leitnerParent, discountParent, guideParent, shareParent, updateParent, supportParent;
    /**
     * Cover size in pixels handed to every category page; init sets the width to the screen width
     * divided by 3.85 and the height to 1.4 times that, so a 1080-pixel-wide screen gives 280 by
     * 392.
     */
    int imagesizex = 0, imagesizey = 0;
    private TabLayout tabLayout;
    private TabLayout tabLayoutmenu;
    private NonSwipeableViewPager viewPager;
    MainAlertDialog alert;
    private ViewPager viewPagermenu;
    /**
     * True only after downloadFile registers onComplete; onDestroy unregisters the receiver only
     * then, since unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    Boolean SET_REGISTER = false;
    /**
     * False through the first onResume after onCreate, when init has just done the same work;
     * onPause sets it, so later returns to this screen refresh the player, badge, avatar and sync.
     */
    Boolean SET_ON_RESUME = false;
    RelativeLayout splashParent;
    UpdateBottomSheet updateBottomSheet;
    /**
     * Set while the retry button shows its two-second offline spinner, so further taps are ignored
     * until the delayed runnable clears it.
     */
    private Boolean SET_CLICK = false;
    RelativeLayout textParent;
    CardView musicPlayerParent;
    TextView bookName, pageNumber;
    /**
     * Mirrors the last playback state reported to MediaBrowserListener; the play button pauses
     * when it is true and plays otherwise.
     */
    private boolean mIsPlaying;
    /**
     * One timestamp shared by several buttons and drawer items, so of any two guarded taps less
     * than 1000 ms apart the second is dropped, even when they hit different buttons.
     */
    private long mLastClickTime = 0;
    LinearLayout noConnectionLinearParent;
    RelativeLayout retryParent;
    TextView retry, noConnectionText;
    SpinKitView progress;
    View seekBarView;
    /**
     * Makes the progress bar's grow-in animation run only once per activity instance; SET_MUSIC
     * turns true when that animation ends, and from then on each tick sets the bar width directly.
     */
    private boolean SET_MUSIC_ANIM = false;
    private boolean SET_MUSIC = false;
    /**
     * Opens a two-second window after the first back press; a second press inside it closes the
     * task's activities.
     */
    boolean doubleBackToExitPressedOnce = false;
    boolean reset = false;
    /**
     * Keeps showChnageLog from posting a second dialog when both MyBooks callbacks ask for it on
     * the same instance.
     */
    boolean changeLogShown = false;
    int indicatorWidth = 0;
    DrawerLayout drawer;

    /**
     * Shared by the forward and backward touch listeners: each ACTION_DOWN replaces the pair with
     * a new repeating seek and ACTION_UP removes that runnable.
     */
    private Handler forwardBackwardHandler;
    private Runnable forwardBackwardRunnable;
    /**
     * The one-second progress tick started by runMusicAnimHandler while playing and removed when
     * MediaBrowserListener sees any other state.
     */
    private Handler musicAnimHandler;
    private Runnable musicAnimRunnable;
    private TextView seekCount;
    JSONArray userArray;
    updateDetailDialog updateDialog;

    /**
     * Sets the layout, creates the media browser helper with its playback callback, starts the
     * notification service and then hands all views and requests to init, which expects the layout
     * to be set already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_main_menu);


        // Below Android O the screen is locked to portrait; from O on no orientation is requested
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Created before init, so the transport controls used by the player buttons exist before
        // any tap can arrive; the registered callback keeps the play icon and the progress tick in
        // step with the service.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        // Polls the server's news into the notification table whose unread count this screen shows.
        startService(new Intent(this, NotificationService.class));

        init();
    }

    /**
     * Wires every view, listener and background request in one pass. The order matters where a
     * later step reads what an earlier one set: shared before checkLogin, db before
     * splashFunction, and splashFunction's flag resets before the first-download checks near the
     * end.
     */
    private void init() {

        // The banner views are looked up before checkForNewUpdate starts, because its callback
        // shows or hides updateAvailableParent.
        downloadAppText = findViewById(R.id.downloadAppText);
        updateAvailableParent = findViewById(R.id.updateAvailableParent);
        downloadAppText.setOnClickListener(this);
        checkForNewUpdate();
        // Must be assigned before checkLogin, which reads the token and MOBILE_ID from it.
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        checkLogin();
        // Needed by splashFunction, setSeenkServer and every download further down.
        db = new DatabaseManager(this);

        // Set by the guide tile in onClick, so once the user asks for the guide there it also
        // replays on each later launch.
        if (shared.getBoolean("showNewGuide", false)) {
            Tools.lern2(this, this);
        }

        updateBottomSheet = new UpdateBottomSheet();

        // getSize gives the usable display size in pixels; the derived cover size is passed only
        // to category pages, MyBooks gets zeros.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        imagesizex = (int) ((size.x) / 3.85);
        imagesizey = (int) (imagesizex * 1.4);

        Tools.log("size", "size is:" + imagesizex);


        btnMenu = findViewById(R.id.btn_menu);
        bella = findViewById(R.id.bella);

        // A logged-in user sees the avatar icon, unrotated, in place of the default image.
        if (Tools.login(this))
        { bella.setImageResource(R.drawable.ic_avatar);
            bella.setRotation(0);  }



        noConnectionLinearParent = findViewById(R.id.noConnectionLinearParent);
        // The no-connection panel appears only while first_load is still true, that is until
        // MyBooks.showChangeLog has fired online once; later offline launches go straight to the
        // cached categories.
        if ((!Tools.isOnline(this)) && shared.getBoolean("first_load", true)) {
            noConnectionLinearParent.setVisibility(View.VISIBLE);
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        retry = findViewById(R.id.retry);
        noConnectionText = findViewById(R.id.noConnectionText);
        progress = findViewById(R.id.progress);
        retryParent = findViewById(R.id.retryParent);
        // Online, a retry hides the panel and reloads the categories; offline, it shows a spinner
        // for 2000 ms and then restores the button and panel, without sending any request.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // SET_CLICK blocks repeat taps only during the offline wait; the online path
                // finishes at once.
                if (!SET_CLICK) {

                    if (Tools.isOnline(MainMenu.this)) {
                        SET_CLICK = false;
                        noConnectionLinearParent.setVisibility(View.GONE);
                        // Rebuilds the category pager from the server, or from the cached copy if
                        // the request fails.
                        getCats();

                    } else {
                        SET_CLICK = true;
                        progress.setVisibility(View.VISIBLE);
                        retry.setVisibility(View.INVISIBLE);
                        // The delayed runnable is the only place that clears SET_CLICK on the
                        // offline path.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SET_CLICK = false;
                                progress.setVisibility(View.GONE);
                                retry.setVisibility(View.VISIBLE);
                                noConnectionLinearParent.setVisibility(View.VISIBLE);
                            }
                        }, 2000);
                    }

                }
            }
        });


        highlightParent = findViewById(R.id.highlightParent);
        wordsParent = findViewById(R.id.wordsParent);
        discountParent = findViewById(R.id.discountParent);
        guideParent = findViewById(R.id.guideParent);
        shareParent = findViewById(R.id.shareParent);
        updateParent = findViewById(R.id.updateParent);
        supportParent = findViewById(R.id.supportParent);
        splashParent = findViewById(R.id.splashParent);
        leitnerParent = findViewById(R.id.leitnerParent);

        // Consumes clicks so views behind the splash stay untouched
        splashParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        // The splash shows unless the launching intent passes showSplash false;
        // MyBooks.loadingListener's endLoading hides it later. Both branches give the same
        // transparent, light navigation bar from Android O on.
        if (getIntent().getBooleanExtra("showSplash", true)) {
            splashParent.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // set navigation bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setNavigationBarColor(this.getResources().getColor(android.R.color.transparent));
                getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } else {
            splashParent.setVisibility(View.GONE);
            // set navigation bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setNavigationBarColor(this.getResources().getColor(android.R.color.transparent));
                getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }

        // Offline, the splash is hidden at once instead of waiting for MyBooks to report the end
        // of loading.
        if (!Tools.isOnline(this)) {
            splashParent.setVisibility(View.GONE);
            // set navigation bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setNavigationBarColor(this.getResources().getColor(android.R.color.transparent));
                getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }

        // Runs after the splash state is decided and after db exists; it may start IntroActivity
        // or the login screen and call finish(), but finish() does not leave init, so every step
        // below still runs on this instance.
        splashFunction();

        // Each of these tiles is handled by a case in onClick.
        highlightParent.setOnClickListener(this);
        wordsParent.setOnClickListener(this);
        leitnerParent.setOnClickListener(this);
        discountParent.setOnClickListener(this);
        guideParent.setOnClickListener(this);
        shareParent.setOnClickListener(this);
        updateParent.setOnClickListener(this);
        supportParent.setOnClickListener(this);


        registview = findViewById(R.id.registviewmenu);
        bell = findViewById(R.id.bell);
        cloadUpdate = findViewById(R.id.suport);
        message = findViewById(R.id.message);
        seekCount = findViewById(R.id.seenk_count);
        notificationCount = findViewById(R.id.textView2);
        search = findViewById(R.id.search);
        // The view is hidden while still getting a listener.
        cloadUpdate.setVisibility(View.GONE);


        search.setOnClickListener(this);
        bell.setOnClickListener(this);
        cloadUpdate.setOnClickListener(this);
        message.setOnClickListener(this);

        // Shows the count of local highlights, notes and favorites in the badge; postAutomatic and
        // onResume recount it after changes.
        setSeenkServer();

        webSite = findViewById(R.id.webSite);
        webSite.setOnClickListener(this);

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer header holds the login text, exit button, username and avatar; login() later
        // switches which of them show.
        View header = navigationView.getHeaderView(0);
        menuHedearText = header.findViewById(R.id.menu_headder_text);
        menu_header_exit = header.findViewById(R.id.menu_header_exit);
        menuHeaderUsername = header.findViewById(R.id.usernamet);
        menuHedearImage = header.findViewById(R.id.userimage);
        menuHedearText.setOnClickListener(this);
        if (!Tools.login(MainMenu.this)) {
            menuHedearImage.setImageResource(R.drawable.user);
        }

        // The drawer opens from the right edge; the avatar is reloaded from disk each time it
        // opens, so a newly downloaded or removed file shows without a restart.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                    setAvatar();
                }
            }
        });

        menuHedearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(MainMenu.this,ProfileTwoActivity.class);
                startActivity(mainIntent);



            }
        });

        // Starts disabled; login() enables it only for a logged-in user, so a guest cannot reach
        // ProfileTwoActivity from the header image.
        menuHedearImage.setEnabled(false);


        navigationView.setNavigationItemSelectedListener(this);

        // getCats builds the category pager asynchronously, while the menu pager below gets its
        // adapter at once.
        getCats();

        viewPagermenu = findViewById(R.id.viewpagermenu);
        // With false, setupViewPager adds no fragments, so this pager starts with no pages.
        setupViewPager(viewPagermenu, false);

        tabLayoutmenu = (TabLayout) findViewById(R.id.tabsmenu);
        tabLayoutmenu.setupWithViewPager(viewPagermenu);


        // Static hook used by navigationAdapter; each position selects a fixed action: 0 update
        // check, 1 SoalatMotedavel with page 1, 2 the Tools.lern2 guide, 3 CodeTakhfifActivity, 4
        // HighlightsActivity, 5 the share chooser, 6 logout.
        navigationAdapter.listener = new menuListener() {
            @Override
            public void clickListener(View view, int position) {
                switch (position) {

                    case 0:
                        if (Tools.isOnline(MainMenu.this)) {
                            // Connectivity is checked before any request; offline, the snackbar
                            // appears directly and the server is not asked.
                            checkForUpdate(view);
                        } else {
                            Snackbar snackbar = Snackbar.make(view, "در حال استفاده از آخرین نسخه هستید", Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }
                        break;

                    case 1:

                        Intent i = new Intent(MainMenu.this, SoalatMotedavel.class);

                        // The debounce runs after the intent is built but before it starts, and
                        // its return leaves the whole listener, not only the switch.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        i.putExtra("page", 1);
                        startActivity(i);

                        break;


                        case 2:
                            Tools.lern2(MainMenu.this, MainMenu.this);
                            drawer.closeDrawer(Gravity.RIGHT);
                            // Unlike the guide tile in onClick, this path leaves firstLearn and
                            // showNewGuide unchanged, so it does not make the guide replay on
                            // later launches.
                            shared.edit().putInt("showGuide", -1).apply();
                            shared.edit().putInt("firstShowPageBook", -1).apply();

                        break;

                    case 3:

                        // Needs both a connection and a login; a guest gets a snackbar whose
                        // action opens LoginWithSMSActivity.
                        if (Tools.isOnline(MainMenu.this)) {
                            if (Tools.login(MainMenu.this)) {
                                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                    return;
                                }
                                mLastClickTime = SystemClock.elapsedRealtime();
                                Intent intent = new Intent(MainMenu.this, CodeTakhfifActivity.class);
                                startActivity(intent);
                            } else {
                                Snackbar snackbar = Snackbar.make(view, "برای دسترسی به این بخش باید وارد حساب کاربری خود شوید.", Snackbar.LENGTH_LONG);
                                snackbar.getView();
                                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.setAction("ورود", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(MainMenu.this, LoginWithSMSActivity.class);
                                        startActivity(i);
                                    }
                                });
                                snackbar.setActionTextColor(getResources().getColor(R.color.green));
                                snackbar.show();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(view, "عدم اتصال به اینترنت", Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }
                        break;

                    case 4:
                        if (Tools.login(MainMenu.this)) {

                            startActivity(new Intent(MainMenu.this, HighlightsActivity.class));

                        } else {
                            Snackbar snackbar = Snackbar.make(view, "برای دسترسی به این بخش باید وارد حساب کاربری خود شوید", Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.setAction("ورود", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(MainMenu.this, LoginWithSMSActivity.class);
                                    startActivity(i);
                                }
                            });
                            snackbar.setActionTextColor(getResources().getColor(R.color.green));
                            snackbar.show();
                        }
                        break;

                    case 5:
                        // Font.isBazarVersion() decides which install link the share text carries;
                        // the rest of the text is the same in both branches, and the shareParent
                        // case in onClick builds the same text again.
                        if (Font.isBazarVersion()) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "سلام. برنامه مَدرَس را نصب کن\n" +
                                    "\u200c\n" +
                                    "https://cafebazaar.ir/app/app.meltatix.madras/\n" +
                                    "\u200c\u200c\u200c\n" +
                                    "مَدرَس، فراگیری و مرور دروس حوزه با امکاناتی فراتر از کلاس درس\n\n" +
                                    "www.sample-app.example\n" +
                                    "@sampleapp".replace("\"", ""));
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "به اشتراک گذاری مَدرَس"));
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, "سلام. برنامه مَدرَس را نصب کن\n" +
                                    "\u200c\n" +
                                    "www.sample-app.example/app.apk\n" +
                                    "\u200c\u200c\u200c\n" +
                                    "مَدرَس، فراگیری و مرور دروس حوزه با امکاناتی فراتر از کلاس درس\n\n" +
                                    "www.sample-app.example\n" +
                                    "@sampleapp".replace("\"", ""));
                            intent.setType("text/plain");
                            startActivity(Intent.createChooser(intent, "به اشتراک گذاری مَدرَس"));
                        }

                        break;

                    case 6:
                        if (Tools.isOnline(MainMenu.this)) {
                            // Logging out needs the server, so offline it only shows a snackbar
                            // and the session stays.
                            logOut(view);
                        } else {
                            Snackbar snackbar = Snackbar.make(view, "عدم اتصال به اینترنت.", Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }
                        break;


                }

            }
        };

        // Sets up the header for a logged-in user; a guest keeps the login text and the disabled
        // avatar.
        login();

        // The notification counter shows the size of the list db.getAllNotification(true) returns.
        setnoticount();

        versionText = findViewById(R.id.versionText);
        siteText = findViewById(R.id.siteText);

        // The version label is a literal; checkForNewUpdate and checkForUpdate compare against the
        // same literal "1.8.8" rather than getAppVersion(), so all three must change together.
        versionText.setText(getResources().getString(R.string.version) + " 1.8.8");

        close = findViewById(R.id.close);
        backward = findViewById(R.id.backward);
        play = findViewById(R.id.play);
        forward = findViewById(R.id.forward);
        pageNumber = findViewById(R.id.pageNumber);
        seekBarView = findViewById(R.id.seekBarView);
        bookName = findViewById(R.id.bookName);
        musicPlayerParent = findViewById(R.id.musicPlayerParent);
        textParent = findViewById(R.id.textParent);

        // Title and page of the book being played come from Tools.SPInstance.
        bookName.setText(Tools.SPInstance.getSP().getString("AUDIO_BOOK_NAME", ""));
        pageNumber.setText(Tools.SPInstance.getSP().getString("AUDIO_BOOK_PAGE", ""));

        // splashFunction has already written PLAYER_IS_ACTIVE false through the same store earlier
        // in init, so on creation this collapses the bar; the expand branch matters in onResume.
        if (Tools.SPInstance.getSP().getBoolean("PLAYER_IS_ACTIVE", false)) {
            Animations.expand(musicPlayerParent, 150);
        } else {
            Animations.collapse(musicPlayerParent, 150);
        }

        telegramImage = findViewById(R.id.telegramImage);
        instagramImage = findViewById(R.id.instagramImage);
        eitaImage = findViewById(R.id.eitaImage);
        soroushImage = findViewById(R.id.soroushImage);
        baleImage = findViewById(R.id.baleImage);

        telegramImage.setOnClickListener(this);
        instagramImage.setOnClickListener(this);
        eitaImage.setOnClickListener(this);
        soroushImage.setOnClickListener(this);
        baleImage.setOnClickListener(this);

        // The mini player controls; forward and backward also get the touch listeners set below.
        close.setOnClickListener(this);
        backward.setOnClickListener(this);
        play.setOnClickListener(this);
        forward.setOnClickListener(this);
        musicPlayerParent.setOnClickListener(this);
        textParent.setOnClickListener(this);

        // Checks only the connection, not the login, before pushing pending note and sound
        // changes.
        syncAutomaticData();

        // Highlights, words and Leitner cards are pushed only for a logged-in user with a
        // connection; onResume repeats this block after the first pause.
        if (Tools.login(this) && Tools.isOnline(this)) {
            syncHighlights();
            syncBookmarkWords();
            // With LEITNER_RESET set, the server reset request goes first and local cards are
            // pushed only after it reports done; if it fails, the flag stays set and the reset is
            // tried again on the next pass.
            if (shared.getBoolean("LEITNER_RESET", false)) {
                Ion.with(this)
                        .load(Tools.getMainAddress() + "api/v2/getResetLeitner")
                        .setBodyParameter("token", "token")
                        .setBodyParameter("mac", Tools.getMacAddr(this))
                        .setBodyParameter("lid", "1")
                        .setBodyParameter("level", "1")
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (result != null) {
                                    if (result.get("done") != null) {
                                        if (result.get("done").getAsBoolean()) {
                                            shared.edit().putBoolean("LEITNER_RESET", false).apply();
                                            syncLeitners();
                                        }
                                    } else {
                                        Tools.log("retriveHighlights", "onCompleted: " + result);
                                    }
                                }
                            }
                        });
            } else {
                syncLeitners();
            }
        }

        // Static hook for UpdateBottomSheet's two buttons: the store button goes through
        // openAppRating, the direct button fetches the download address in directLinkApp with
        // downloadAppText as the snackbar anchor.
        UpdateBottomSheet.listener = new UpdateClickListener() {
            @Override
            public void googlePlay() {
                openAppRating(MainMenu.this, true);
            }

            @Override
            public void directLink() {
                directLinkApp(downloadAppText);
            }
        };

        // The first-download flags stay false until their callbacks succeed, so each download
        // repeats on every launch with a login until then; offline only a toast appears.
        // splashFunction's migration and logOut set them back to false.
        if (!shared.getBoolean("getHighlights", false) && Tools.login(this)) {
            if (Tools.isOnline(this)) {
                addHighlightsToDatabase();
                addTagsToDatabase();
            } else {
                Toast.makeText(this, "برای دریافت یادداشت ها نیاز به اتصال اینترنتی است.", Toast.LENGTH_LONG).show();

            }
        }

        if (!shared.getBoolean("GET_BOOKMARK_WORDS_FROM_SERVER", false) && Tools.login(this)) {
            if (Tools.isOnline(this)) {
                addBookmarkWordsToDb();
            } else {
                Toast.makeText(this, "برای دریافت لغات ذخیره شده نیاز به اتصال اینترنتی است.", Toast.LENGTH_LONG).show();
            }
        }

        // splashFunction ran earlier in init and its migration may have just reset
        // GET_LEITNERS_FROM_SERVER to false, which is what makes the cards download again here.
        if (!shared.getBoolean("GET_LEITNERS_FROM_SERVER", false) && Tools.login(this)) {
            if (Tools.isOnline(this)) {
                addLeitnersToDb();
            } else {
                Toast.makeText(this, "برای دریافت جعبه یادگیری نیاز به اتصال اینترنتی است.", Toast.LENGTH_LONG).show();
            }
        }

        // Holding forward seeks 5000 ms at once and again every 500 ms until ACTION_UP. A step is
        // skipped when it would pass the end, e.g. at 12000 of 15000 ms nothing moves but the
        // runnable keeps rescheduling. Returning true consumes the touch, so the view's own click
        // handling does not run.
        forward.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    forwardBackwardHandler = new Handler();
                    forwardBackwardRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Reads MediaPlayerAdapter.mMediaPlayer directly, so a player must
                            // already exist when the button is held.
                            if (MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 5000 <= MediaPlayerAdapter.mMediaPlayer.getDuration()) {
                                MediaPlayerAdapter.mMediaPlayer.seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 5000);
                            }
                            forwardBackwardHandler.postDelayed(this, 500);
                        }
                    };
                    forwardBackwardRunnable.run();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (forwardBackwardHandler != null && forwardBackwardRunnable != null) {
                        forwardBackwardHandler.removeCallbacks(forwardBackwardRunnable);
                    }
                }

                return true;
            }
        });

        // Mirror of the forward listener: 5000 ms back per step, skipped when it would go below
        // zero, e.g. at 3000 ms nothing moves.
        backward.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    forwardBackwardHandler = new Handler();
                    forwardBackwardRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 5000 >= 0) {
                                MediaPlayerAdapter.mMediaPlayer.seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 5000);
                            }
                            forwardBackwardHandler.postDelayed(this, 500);
                        }
                    };
                    forwardBackwardRunnable.run();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (forwardBackwardHandler != null && forwardBackwardRunnable != null) {
                        forwardBackwardHandler.removeCallbacks(forwardBackwardRunnable);
                    }
                }

                return true;
            }
        });

        // APP_VERSION holds the last version the server accepted; until updateUserAppVersion gets
        // a done-true reply, every launch sends the version again.
        if (!shared.getString("APP_VERSION", "").equals(getAppVersion())) {
            updateUserAppVersion();
        }

        // MyBooks calls this when its loading ends; only a splash that is still visible is hidden,
        // and then the change log is offered.
        MyBooks.loadingListener = new LoadingListener() {
            @Override
            public void endLoading() {
                Tools.log("MainMenu", "endLoading:hideLoadingParent ");
                if (splashParent.getVisibility() == View.VISIBLE) {
                    Tools.log("MainMenu", "endLoading:hideLoadingParentIF ");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
                        getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                        Tools.log("MainMenu", "endLoading:hideLoadingParentIFIF ");
                    }
                    Tools.log("MainMenu", "endLoading:hideLoadingParentBEFOREGONE ");

                    splashParent.setVisibility(View.GONE);
                    Tools.log("MainMenu", "endLoading:hideLoadingParentEnd ");
                    showChnageLog(MainMenu.this, MainMenu.this);
                }
            }
        };

        // Runs when MyBooks finishes its first load: only online does it clear first_load, which
        // also keeps the no-connection panel from appearing on later offline launches, and it
        // offers the change log.
        MyBooks.showChangeLog = new DownloadListener() {
            @Override
            public void downloadCompleteListener() {
                SharedPreferences shared = getSharedPreferences("Prefs", MODE_PRIVATE);
                if (shared.getBoolean("first_load", true) && Tools.isOnline(MainMenu.this)) {
                    shared.edit().putBoolean("first_load", false).apply();
                    showChnageLog(MainMenu.this, MainMenu.this);
                }
            }
        };



    }

    /**
     * Downloads all of the user's Leitner cards and stores each locally as already synced,
     * together with its tags and any test or descriptive question data. GET_LEITNERS_FROM_SERVER
     * becomes true once the server answers done true, even when msg is not an array.
     */
    private void addLeitnersToDb() {
        Log.d(TAG, "addLeitnersToDb: ");
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/getLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("lid", "1")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (result.get("done") != null) {
                                if (result.get("done").getAsBoolean()) {
                                    // msg must be an array of cards; anything else counts as
                                    // nothing to insert.
                                    JsonArray leitnerArray = result.get("msg").isJsonArray() ? result.get("msg").getAsJsonArray() : null;
                                    if (leitnerArray != null) {

                                        for (int i = 0; i < leitnerArray.size(); i++) {
                                            Leitner leitner = new Leitner();
                                            // 2 is the value syncLeitners writes after a
                                            // successful upload, so downloaded cards are not sent
                                            // back to the server.
                                            leitner.setSync(2);
                                            leitner.setServerId(leitnerArray.get(i).getAsJsonObject().get("id").getAsInt());
                                            leitner.setTags(leitnerArray.get(i).getAsJsonObject().get("tag").getAsString());
                                            leitner.setReviewCount(leitnerArray.get(i).getAsJsonObject().get("readcount").getAsInt());
                                            leitner.setLevel(leitnerArray.get(i).getAsJsonObject().get("level").getAsInt());
                                            leitner.setRegDate(leitnerArray.get(i).getAsJsonObject().get("regdate").getAsString());
                                            leitner.setBookId(leitnerArray.get(i).getAsJsonObject().get("bookid").getAsInt());
                                            leitner.setQuestion(leitnerArray.get(i).getAsJsonObject().get("title").getAsString());
                                            leitner.setAnswer(leitnerArray.get(i).getAsJsonObject().get("description").getAsString());
                                            // A card never reviewed has a JSON-null readdate; its
                                            // update date then falls back to regdate.
                                            if (leitnerArray.get(i).getAsJsonObject().get("readdate").isJsonNull()) {
                                                leitner.setUpdateDate(leitnerArray.get(i).getAsJsonObject().get("regdate").getAsString());
                                            } else {
                                                leitner.setUpdateDate(leitnerArray.get(i).getAsJsonObject().get("readdate").getAsString());
                                            }

                                            Gson gson = new Gson();
                                            Type type = new TypeToken<ArrayList<LeitnerTag>>(){}.getType();
                                            // The tag field is itself a JSON array in a string;
                                            // Gson returns null for an empty or null string, which
                                            // the guard below skips.
                                            ArrayList<LeitnerTag> tags = gson.fromJson(leitner.getTags(), type);

                                            if (tags != null) {
                                                for(LeitnerTag tag : tags) {
                                                    // Tags of downloaded cards are keyed by the server
                                                    // id; for cards made on the device, syncLeitners
                                                    // later passes the local and server ids to
                                                    // updateLeitnerTagId.
                                                    tag.setLeitnerId(leitner.getServerId());
                                                    db.addLeitnerTag(tag);
                                                }
                                            }

                                            // catid codes: 1 highlight, 2 word, 3 test, 4
                                            // descriptive, the same codes syncLeitners sends; any
                                            // other value leaves the card's type as the Leitner
                                            // default.
                                            switch (leitnerArray.get(i).getAsJsonObject().get("catid").getAsInt()) {
                                                case 1:
                                                    leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                                                    break;

                                                case 2:
                                                    leitner.setLeitnerType(LeitnerType.WORD);
                                                    break;

                                                case 3:
                                                    leitner.setLeitnerType(LeitnerType.TEST);

                                                    TestModel testModel = new TestModel();
                                                    JsonElement dataElement = leitnerArray.get(i).getAsJsonObject().get("data");

                                                    // A test card whose data is JSON null is still
                                                    // stored as a card, only without a row in the test
                                                    // table.
                                                    if (!dataElement.isJsonNull()) {
                                                        JsonObject data = dataElement.getAsJsonObject();
                                                        testModel.setId(data.get("id").getAsInt());
                                                        testModel.setTerm(data.get("term").getAsInt());
                                                        testModel.setBookID(data.get("book_id").getAsInt());
                                                        testModel.setQuestionText(data.get("question").getAsString());
                                                        testModel.setCorrectPosition(data.get("true_answer").getAsInt());
                                                        testModel.setOption1(data.get("answer_1").getAsString());
                                                        testModel.setOption2(data.get("answer_2").getAsString());
                                                        testModel.setOption3(data.get("answer_3").getAsString());
                                                        testModel.setOption4(data.get("answer_4").getAsString());
                                                        testModel.setPage(data.get("page").getAsInt());

                                                        db.addTableTest(testModel);
                                                    }

                                                    break;

                                                case 4:
                                                    leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);

                                                    DescriptiveTestModel descriptiveModel = new DescriptiveTestModel();
                                                    JsonElement descriptiveElement = leitnerArray.get(i).getAsJsonObject().get("data");

                                                    if (!descriptiveElement.isJsonNull()) {
                                                        JsonObject descriptiveData = descriptiveElement.getAsJsonObject();
                                                        descriptiveModel.setId(descriptiveData.get("id").getAsInt());
                                                        descriptiveModel.setTerm(descriptiveData.get("term").getAsInt());
                                                        descriptiveModel.setBookID(descriptiveData.get("book_id").getAsInt());
                                                        descriptiveModel.setQuestionText(descriptiveData.get("question").getAsString());
                                                        descriptiveModel.setAnswerText(descriptiveData.get("answer").getAsString());
                                                        descriptiveModel.setPage(descriptiveData.get("page").getAsInt());
                                                        // barom is read as a float, unlike the other numbers
                                                        // in the descriptive data.
                                                        descriptiveModel.setScore(descriptiveData.get("barom").getAsFloat());

                                                        db.addDescriptiveTableTest(descriptiveModel);
                                                    }
                                                    break;
                                            }

                                            // The card row is written after its tags and question
                                            // data.
                                            db.addNewLeitner(leitner);
                                        }

                                        // Runs once after the whole batch, not after each card.
                                        db.checkValidLeitner();
                                    }

                                    // Set only inside the done-true branch; a failed request
                                    // leaves the flag false so init tries again on the next
                                    // launch.
                                    shared.edit().putBoolean("GET_LEITNERS_FROM_SERVER", true).apply();
                                }
                            } else {
                                Tools.log("retriveHighlights", "onCompleted: " + result);
                            }
                        }
                    }
                });
    }

    /**
     * Per-launch housekeeping and a one-time migration, then routing: a first start goes to
     * IntroActivity, a non-guest without a login goes to LoginWithSMSActivity, and in both cases
     * this activity finishes.
     */
    private void splashFunction() {
        // lern() starts the guide only while firstLearn is false; the guide tile in onClick sets
        // it back to false.
        shared.edit().putBoolean("firstLearn", true).apply();
        // Every launch starts with the player marked inactive, so the mini player bar starts
        // collapsed.
        Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_ACTIVE", false).apply();
        db.checkValidLeitner();
        // Migration keyed by deleteAllNewTableVersion28: unless it equals 1, the book, Leitner,
        // tag and downloaded-sound tables are cleared and the flags that trigger fresh downloads
        // and the change log are reset. The key is written last, so an interruption midway makes
        // the whole migration run again.
        int hasUpdatedUserTablesVersion = shared.getInt("deleteAllNewTableVersion28", -1);

        if (hasUpdatedUserTablesVersion != 1) {
            db.deleteAllTableMyBook();
            db.deleteAllTableBook();

            Log.d(TAG, "splashFunction: ");
            shared.edit().putBoolean("GET_MY_BOOKS_FIRST_LOAD", false).apply();

            // Countries are inserted only once, under their own key, even if the migration around
            // it runs again.
            int insertCounties = shared.getInt("insertCountries1", -1);

            if (insertCounties != 1) {
                db.insertCountries();
                shared.edit().putInt("insertCountries1", 1).apply();
            }

            db.deleteAllTableLeitner();
            db.deleteAllTableLeitnerTag();
            db.deleteAllTableDownloadedSound();
            // Rebuilds the downloaded-sound table from the audio files on disk right after
            // clearing it, so the table lists exactly those files.
            addDownloadedSoundInToDb();

            shared.edit().putBoolean("GET_LEITNERS_FROM_SERVER", false).apply();
            // -1 lets showChnageLog show the change-log dialog again after the migration.
            shared.edit().putInt("updateShowAlert", -1).apply();
            shared.edit().putInt("deleteAllNewTableVersion28", 1).apply();
        }

        ManageStorage storage = new ManageStorage(getApplicationContext());

        // A logged-in user without a local avatar file gets it downloaded from the server path
        // stored under "avatar"; the outcome is only logged, and the header shows it the next time
        // setAvatar or onResume runs.
        File avatarFile = storage.getPictureFile("avatar.jpg");
        if (!avatarFile.exists() && Tools.login(this)) {
            String avatarUrl = shared.getString("avatar", "");
            ThinDownloadManager downloadManager;
            downloadManager = new ThinDownloadManager();
            Uri downloadUri;
            Uri destinationUri;
            downloadUri = Uri.parse(Tools.getMainAddress() + avatarUrl);
            destinationUri = Uri.parse(storage.getPictureDir().getAbsolutePath() + "/avatar.jpg");
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .addCustomHeader("Auth-Token", "YourTokenApiKey")
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri)
                    .setPriority(DownloadRequest.Priority.LOW)
                    .setDownloadContext(this)
                    .setDownloadListener(new DownloadStatusListener() {
                        @Override
                        public void onDownloadComplete(int id) {
                            Tools.log("AVATAR", "DOWNLOAD Completed!");
                        }

                        @Override
                        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                            Tools.log("AVATAR", "DOWNLOAD Failed!");
                        }

                        @Override
                        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {

                        }
                    });
            downloadManager.add(downloadRequest);
        }

        // The intro flag is read from the default preferences, while asGuest comes from "Prefs".
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirstStart = mSharedPreferences.getBoolean(PREF_KEY_FIRST_START, true);
        boolean asGuest = shared.getBoolean("asGuest", false);

        // finish() returns normally, so init continues on this instance after either redirect.
        if (isFirstStart) {
            Intent i = new Intent(MainMenu.this, IntroActivity.class);
            startActivity(i);
            finish();
        } else if (!asGuest && !Tools.login(this)) {
            Intent i = new Intent(MainMenu.this, LoginWithSMSActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Takes each audio file name as a paragraph id and stores one downloaded-sound row per file,
     * with the book looked up from that paragraph; each name must be an integer string or
     * Integer.parseInt throws.
     */
    private void addDownloadedSoundInToDb() {
        ManageStorage manageStorage = new ManageStorage(this);
        List<String> musicIds = manageStorage.listMusicFile();
        for(String id : musicIds) {
            DownloadedSound sound = new DownloadedSound();
            // The same parsed id is both the sound id and the paragraph used to find the book.
            sound.setSoundId(Integer.parseInt(id));
            sound.setBookId(db.getBookIdByParagraph(Integer.parseInt(id)));

            db.addDownloadedSound(sound);
        }
    }

    /**
     * Replaces the local bookmark-word table with the server's list, asking for up to 1000000
     * words in one page; the table is wiped only after a done-true reply, so a failed request
     * keeps the old rows.
     */
    private void addBookmarkWordsToDb() {
        Tools.log(TAG, "addBookmarkWordsToDb: ");
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/getUserKalameh")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", shared.getString("token", "token"))
                .setBodyParameter("Limitstart", "0")
                .setBodyParameter("Limit", "1000000")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // done is compared through toString, so it must be the JSON boolean true;
                        // a JSON string "true" would print with quotes and fail.
                        if (result != null && result.get("done").toString().equals("true")) {
                            db.deleteAllTableWord();
                            List<Word> bookmarkWordsList = new ArrayList<>();

                            for (int i = 0; i < result.get("msg").getAsJsonArray().size(); i++) {
                                // A regdate that fails to parse leaves date1 at the current time.
                                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                                Date date1 = new Date();
                                try {
                                    date1 = dateFormat1.parse(result.get("msg").getAsJsonArray().get(i).getAsJsonObject().get("regdate").getAsString());
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }

                                String fromLang = result.get("msg").getAsJsonArray().get(i).getAsJsonObject().get("fromlang").getAsString();
                                String toLang = result.get("msg").getAsJsonArray().get(i).getAsJsonObject().get("tolang").getAsString();
                                // Language codes map pairs: 3 to 1 gives ar-fa, 1 to 3 gives
                                // fa-ar, any other pair ar-ar; syncBookmarkWords maps these back,
                                // e.g. ar-fa returns to 3 and 1.
                                String wordLang = "ar-ar";

                                if (fromLang.equals("3") && toLang.equals("1")) {
                                    wordLang = "ar-fa";
                                } else if (fromLang.equals("1") && toLang.equals("3")) {
                                    wordLang = "fa-ar";
                                }

                                // Server words are stored with the last two constructor arguments
                                // fixed at 1 and 0.
                                Word word = new Word(
                                        result.get("msg").getAsJsonArray().get(i).getAsJsonObject().get("id").getAsInt(),
                                        result.get("msg").getAsJsonArray().get(i).getAsJsonObject().get("bookid").getAsInt(),
                                        result.get("msg").getAsJsonArray().get(i).getAsJsonObject().get("kalameh").getAsString(),
                                        result.get("msg").getAsJsonArray().get(i).getAsJsonObject().get("translate").getAsString(),
                                        wordLang,
                                        date1.getTime(),
                                        1,
                                        0
                                );

                                bookmarkWordsList.add(word);
                            }

                            db.addBookmarkWords(bookmarkWordsList);
                        }
                    }
                });
    }

    /**
     * Reports the installed version name to the server; only a done-true reply stores it as
     * APP_VERSION, which stops the resend on later launches.
     */
    private void updateUserAppVersion() {
        if (Tools.isOnline(this) && Tools.login(this)) {
            Ion.with(this)
                    .load(Tools.getMainAddress() + "api/v2/UpdateAppVer")
                    .setBodyParameter("token", shared.getString("token", "token"))
                    .setBodyParameter("mac", Tools.getMacAddr(this))
                    .setBodyParameter("AppVer", getAppVersion())
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (result != null && result.get("done").toString().equals("true")) {
                                shared.edit().putString("APP_VERSION", getAppVersion()).apply();
                            }
                        }
                    });
        }
    }

    /**
     * Starts a tick that calls updateMusicAnim at once and then every 1000 ms; each call builds a
     * new handler and runnable, and the fields hold only the latest pair.
     */
    private void runMusicAnimHandler() {
        musicAnimHandler = new Handler();

        musicAnimRunnable = new Runnable() {
            @Override
            public void run() {
                updateMusicAnim();
                musicAnimHandler.postDelayed(this, 1000);
            }
        };

        musicAnimRunnable.run();
    }

    /**
     * Sizes seekBarView to the played fraction of the screen width. The first tick animates from
     * zero over 2500 ms; once that animation ends, each tick sets the width directly. Example:
     * 30000 of 120000 ms on a 1080-pixel screen gives 0.25 and 270 pixels.
     */
    private void updateMusicAnim() {
        if (MediaPlayerAdapter.mMediaPlayer != null) {
            if (!SET_MUSIC_ANIM) {
                SET_MUSIC_ANIM = true;
                try {
                    // A failure while starting the animation is caught and logged; SET_MUSIC_ANIM
                    // is already true, so the animation is not tried again.
                    float currentPosition = (float) MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() / (float) MediaPlayerAdapter.mMediaPlayer.getDuration();

                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, Tools.getWidth(MainMenu.this) * currentPosition);
                    valueAnimator.setDuration(2500);
                    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // From here on the direct-width branch below takes over.
                            SET_MUSIC = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                            // The animated value is already in pixels.
                            float value = ((Float) (animation.getAnimatedValue()));
                            View view = seekBarView;
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            layoutParams.width = (int) value;
                            view.setLayoutParams(layoutParams);
                        }
                    });

                    valueAnimator.start();
                } catch (Exception e) {
                    Tools.log("TAG", "ERROR : " + e.toString());
                }
            }


            // This branch is outside the try, so an error here is not caught.
            if (SET_MUSIC) {
                float currentPosition = (float) MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() / (float) MediaPlayerAdapter.mMediaPlayer.getDuration();
                ViewGroup.LayoutParams layoutParams = seekBarView.getLayoutParams();
                layoutParams.width = (int) (Tools.getWidth(MainMenu.this) * currentPosition);
                seekBarView.setLayoutParams(layoutParams);
                Tools.log("TAG", "POS : " + MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() / MediaPlayerAdapter.mMediaPlayer.getDuration());
            }
        }
    }

    /**
     * Browser client bound to MusicService; once the service's children load, it asks the
     * controller to prepare playback without starting it.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController) {
        }

        @Override
        protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            final MediaControllerCompat mediaController = getMediaController();
            mediaController.getTransportControls().prepare();
       }
    }

    /**
     * Keeps the mini player in step with the service: playing shows the pause icon and starts the
     * progress tick, any other state shows the play icon and stops the tick, and STOPPED also
     * collapses the bar.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // A null state counts as not playing.
            mIsPlaying = playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;

            if (mIsPlaying) {
                play.setImageResource(R.drawable.icon_pause);
                runMusicAnimHandler();
            } else {
                play.setImageResource(R.drawable.icon_play);

                if (musicAnimHandler != null && musicAnimRunnable != null) {
                    musicAnimHandler.removeCallbacks(musicAnimRunnable);
                }
            }

            if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_STOPPED) {
                Animations.collapse(musicPlayerParent, 150);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
        }
    }

    private void updateMusicSeekBar() {

    }

    /**
     * An open drawer is closed first; otherwise the first press arms a two-second window and a
     * second press inside it finishes every activity of this task's affinity. Example: presses at
     * 0 and 1500 ms exit, while presses at 0 and 2500 ms only arm the window again.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            if (doubleBackToExitPressedOnce) {
                // finishAffinity exists on the Activity from Jelly Bean; ActivityCompat covers
                // older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    ActivityCompat.finishAffinity(this);
                }
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "برای خروج دوباره کلیک کنید.", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Menu items from the NavigationView only close the drawer; the drawer actions above go
     * through navigationAdapter.listener set in init.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.RIGHT);
        return true;
    }


    /**
     * Wrapping the base context lets ViewPump's inflation interceptors act on every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sets the vazir.ttf asset font on each TextView inside the tabs of both tab layouts. A
     * TabLayout's first child is its tab strip and each strip child is one tab view; tabLayoutmenu
     * is set up in init and tabLayout just before getCats calls this.
     */
    private void changeTabsFont() {
        ViewGroup vg;
        ViewGroup vgmenu;
        // The typeface is created from the asset again on each call.
        Typeface font = Typeface.createFromAsset(getAssets(), "vazir.ttf");

        for (int j = 0; j < 2; j++) {


            if (j == 0) {
                vg = (ViewGroup) tabLayout.getChildAt(0);
                vgmenu = (ViewGroup) tabLayoutmenu.getChildAt(0);
            } else {
                vg = (ViewGroup) tabLayout.getChildAt(0);
                vgmenu = (ViewGroup) tabLayoutmenu.getChildAt(0);
            }


            int tabsCount = vg.getChildCount();
            for (int i = 0; i < tabsCount; i++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);
                int tabChildsCount = vgTab.getChildCount();
                for (int j1 = 0; j1 < tabChildsCount; j1++) {
                    View tabViewChild = vgTab.getChildAt(j1);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(font);
                    }
                }
            }


            int tabsCountMenu = vgmenu.getChildCount();
            for (int i = 0; i < tabsCountMenu; i++) {
                ViewGroup vgTab = (ViewGroup) vgmenu.getChildAt(i);
                int tabChildsCount = vgTab.getChildCount();
                for (int j1 = 0; j1 < tabChildsCount; j1++) {
                    View tabViewChild = vgTab.getChildAt(j1);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(font);
                    }
                }
            }


        }


    }


    /**
     * Starts MyIntro only once, guarded by the "first" flag in Prefs.
     */
    void showIntry() {
        if (!shared.getBoolean("first", false)) {
            startActivity(new Intent(this, MyIntro.class));
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("first", true);
            editor.apply();
        }
    }

    /**
     * Starts the Tools.lern2 guide unless firstLearn is already true.
     */
    void lern() {
        if (!shared.getBoolean("firstLearn", false)) {
            Tools.lern2(this, this);
        }
    }

    /**
     * Posts the change-log dialog 500 ms later while updateShowAlert is not 1. Only cancelling the
     * dialog stores 1; closing it through dismiss() does not fire the cancel listener, so then it
     * can come back on a later launch.
     */
    void showChnageLog(Context context, Activity activty) {
        Log.d(TAG, "showChnageLog: " + shared.getInt("updateShowAlert", -1));
        // The end of loading and the first load both ask for it; it is shown once.
        if (shared.getInt("updateShowAlert", -1) != 1 && !changeLogShown) {
            changeLogShown = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The lifecycle methods dismiss the updateDialog field, not this local
                    // instance.
                    updateDetailDialog updateDialog = new updateDetailDialog(context, activty);
                    updateDialog.show();
                    updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            shared.edit().putInt("updateShowAlert", 1).apply();
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * For a logged-in user: shows the stored username, wires the exit button to a confirm dialog
     * that calls logOut, hides the login text, shows the exit button and enables the avatar.
     */
    void login() {


        if (Tools.login(MainMenu.this)) {
            menuHeaderUsername.setText(shared.getString("username", ""));

            menu_header_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainMenu.this);
                    alert.setMessage(getResources().getString(R.string.logout));
                    alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // menuHedearText serves only as the anchor for logOut's snackbars.
                            logOut(menuHedearText);
                        }
                    });

                    alert.setNegativeButton(getResources().getString(R.string.no), null);
                    alert.setCancelable(true);
                    alert.show();

                }
            });


            menuHedearText.setVisibility(View.GONE);
            menu_header_exit.setVisibility(View.VISIBLE);
            menuHedearImage.setEnabled(true);

        }
    }

    /**
     * The badge total is highlights plus notes plus favorites from the local database, e.g. 2 + 0
     * + 3 shows 5; a total of 0 hides the badge.
     */
    void setSeenkServer() {

        int count1 = db.getHighlightCount();
        int count2 = db.getNotCount();
        int count3 = db.getFavoritCount();

        int count = count1 + count2 + count3;
        if (count == 0) {
            seekCount.setVisibility(View.GONE);
        } else {
            seekCount.setVisibility(View.VISIBLE);
        }


        seekCount.setText(count + "");
    }

    /**
     * Loads avatar.jpg from the app's picture folder into the drawer header, resized to a square
     * one sixth of the screen width, e.g. 180 pixels on a 1080-pixel screen; without the file the
     * default user image shows.
     */
    private void setAvatar() {
        ManageStorage storage = new ManageStorage(getApplicationContext());

        File avatarFile = storage.getPictureFile("avatar.jpg");
        if (!avatarFile.exists()) {
            menuHedearImage.setImageResource(R.drawable.user);
            Tools.log("DEVAV", "INJA");


        } else {
            String path = Environment.getExternalStorageDirectory().toString();
            File imgFile = storage.getPictureFile("avatar.jpg");

            if (imgFile.exists()) {
                // NO_CACHE skips Picasso's memory cache, so a replaced avatar file is read fresh
                // each time.
                Picasso.get()
                        .load(imgFile)
                        .resize(Tools.getWidth(MainMenu.this) / 6, Tools.getWidth(MainMenu.this) / 6)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(menuHedearImage);

            }
        }
    }

    /**
     * Sends pending note and sound changes in one request; the payload is a JSON object built by
     * string concatenation, e.g. with nothing pending
     * {"notes":{"added":[],"edited":[],"deleted":[]},"sounds":{"added":[],"deleted":[]}}.
     */
    private void syncAutomaticData() {

        if (Tools.isOnline(this)) {
            // Highlights go up through syncHighlights (seenk_server 0 new, 1 synced, 2 edited), not here.
            postAutomatic("{" + getNotsTooseenk() + "," + getSoundTooseenk() + "}");
        }

    }

    /**
     * Applies the highlights part of an HNS reply: each added entry with done true gets its local
     * id replaced by new_id, each deleted entry with done true is removed. The reply must hold
     * result.highlights with both arrays, or the Gson accessors throw.
     */
    void highlighseenk(JsonObject result) {
        JsonObject data = result.get("result").getAsJsonObject().get("highlights").getAsJsonObject();
        JsonArray added = data.get("added").getAsJsonArray();
        JsonArray deleted = data.get("deleted").getAsJsonArray();

        for (int i = 0; i < added.size(); i++) {
            JsonObject temp = added.get(i).getAsJsonObject();
            if (temp.get("done").getAsBoolean()) {
                db.updateHighlightId(temp.get("highlight_id").getAsInt(), temp.get("new_id").getAsInt());
            }
        }
        for (int i = 0; i < deleted.size(); i++) {
            JsonObject temp = deleted.get(i).getAsJsonObject();
            if (temp.get("done").getAsBoolean()) {
                db.deleteHighlight(temp.get("highlight_id").getAsInt());
            }
        }
    }

    /**
     * Posts the change payload to HNS with the device MAC and token; on done true the reply is
     * applied to highlights, notes and sounds in that order and the badge is recounted.
     */
    public void postAutomatic(String data1) {
        Tools.log("RESULT", data1);
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/HNS")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("data", data1)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The same toString comparison as elsewhere, so done must be the JSON
                        // boolean true.
                        if (result != null && result.get("done").toString().equals("true")) {
                            highlighseenk(result);
                            notseenk(result);
                            soundseenk(result);
                            setSeenkServer();
                        }
                    }
                });
    }


    /**
     * Added entries with done true are marked by text_id through updateSoundId; deleted ones lose
     * their favorite row.
     */
    void soundseenk(JsonObject result) {
        JsonObject data = result.get("result").getAsJsonObject().get("sounds").getAsJsonObject();
        JsonArray added = data.get("added").getAsJsonArray();
        JsonArray deleted = data.get("deleted").getAsJsonArray();

        for (int i = 0; i < added.size(); i++) {
            JsonObject temp = added.get(i).getAsJsonObject();
            if (temp.get("done").getAsBoolean()) {
                db.updateSoundId(temp.get("text_id").getAsInt());
            }
        }
        for (int i = 0; i < deleted.size(); i++) {
            JsonObject temp = deleted.get(i).getAsJsonObject();
            if (temp.get("done").getAsBoolean()) {
                db.deleteFavorit(temp.get("text_id").getAsInt());
            }
        }
    }

    /**
     * Added entries swap not_id for new_id; deleted entries are removed by not_id through
     * db.deleteHighlight.
     */
    void notseenk(JsonObject result) {
        JsonObject data = result.get("result").getAsJsonObject().get("notes").getAsJsonObject();
        JsonArray added = data.get("added").getAsJsonArray();
        JsonArray deleted = data.get("deleted").getAsJsonArray();

        for (int i = 0; i < added.size(); i++) {
            JsonObject temp = added.get(i).getAsJsonObject();
            if (temp.get("done").getAsBoolean()) {
                db.updateNotId(temp.get("not_id").getAsInt(), temp.get("new_id").getAsInt());
            }
        }
        for (int i = 0; i < deleted.size(); i++) {
            JsonObject temp = deleted.get(i).getAsJsonObject();
            if (temp.get("done").getAsBoolean()) {
                db.deleteHighlight(temp.get("not_id").getAsInt());
            }
        }
    }

    /**
     * How many items the three payload builders last put into their added and deleted lists.
     */
    int highlightNotSeenkCount, notNotSeenkCount, soundNotSeenkCount;
    int deletedHighlightCount, deletedNotCount, deletedSoundCount;


    /**
     * Builds the "highlights" member: state 0 rows go into added as full Gson objects, state 1
     * rows into deleted as bare ids, and edited is always empty. The trailing comma is cut with
     * substring only for a non-empty list, e.g. ids 7 and 9 give "deleted":[7,9].
     */
    String getHighlightsTooseenk() {
        String newArray = "";
        Gson gson = new Gson();


        List<Highlight> seenk1 = new ArrayList<>();
        seenk1 = db.getAllHighlightNotseenk(0);
        highlightNotSeenkCount = seenk1.size();
        String str1 = "\"added\":[";
        for (int i = 0; i < seenk1.size(); i++) {
            str1 += gson.toJson(seenk1.get(i)) + ",";
        }
        if (seenk1.size() > 0) {
            str1 = str1.substring(0, str1.length() - 1) + "]";
        } else str1 += "]";


        List<Highlight> seenk2 = new ArrayList<>();
        seenk2 = db.getAllHighlightNotseenk(1);
        deletedHighlightCount = seenk2.size();
        String str2 = "\"deleted\":[";
        for (int i = 0; i < seenk2.size(); i++) {
            str2 += seenk2.get(i).highlight_id + ",";
        }
        if (seenk2.size() > 0) {
            str2 = str2.substring(0, str2.length() - 1) + "]";
        } else str2 += "]";

        newArray = "\"highlights\":{" + str1 + ",\"edited\":[]," + str2 + "}";
        return newArray;
    }


    /**
     * Same shape as the highlights builder, for notes, with deleted holding not_id values.
     */
    String getNotsTooseenk() {
        String newArray = "";
        Gson gson = new Gson();

        List<Note> seenk1 = new ArrayList<>();
        seenk1 = db.getNotsNotSeenk(0);
        notNotSeenkCount = seenk1.size();
        String str1 = "\"added\":[";
        for (int i = 0; i < seenk1.size(); i++) {
            str1 += gson.toJson(seenk1.get(i)) + ",";
        }
        if (seenk1.size() > 0) {
            str1 = str1.substring(0, str1.length() - 1) + "]";
        } else str1 += "]";


        List<Note> seenk2 = new ArrayList<>();
        seenk2 = db.getNotsNotSeenk(1);
        deletedNotCount = seenk2.size();
        String str2 = "\"deleted\":[";
        for (int i = 0; i < seenk2.size(); i++) {
            str2 += seenk2.get(i).not_id + ",";
        }
        if (seenk2.size() > 0) {
            str2 = str2.substring(0, str2.length() - 1) + "]";
        } else str2 += "]";

        newArray = "\"notes\":{" + str1 + ",\"edited\":[]," + str2 + "}";
        return newArray;
    }


    /**
     * Sounds carry only added and deleted, with deleted holding text_id values; this member has no
     * edited list.
     */
    String getSoundTooseenk() {
        String newArray = "";
        Gson gson = new Gson();

        List<FavoriteSound> seenk1 = new ArrayList<>();
        seenk1 = db.getFavoritSoundsNotSeenk(0);
        soundNotSeenkCount = seenk1.size();
        String str1 = "\"added\":[";
        for (int i = 0; i < seenk1.size(); i++) {
            str1 += gson.toJson(seenk1.get(i)) + ",";
        }
        if (seenk1.size() > 0) {
            str1 = str1.substring(0, str1.length() - 1) + "]";
        } else str1 += "]";


        List<FavoriteSound> seenk2 = new ArrayList<>();
        seenk2 = db.getFavoritSoundsNotSeenk(1);
        deletedSoundCount = seenk2.size();
        String str2 = "\"deleted\":[";
        for (int i = 0; i < seenk2.size(); i++) {
            str2 += seenk2.get(i).text_id + ",";
        }
        if (seenk2.size() > 0) {
            str2 = str2.substring(0, str2.length() - 1) + "]";
        } else str2 += "]";

        newArray = "\"sounds\":{" + str1 + "," + str2 + "}";
        return newArray;
    }


    /**
     * Progress dialog of a running logout; onResume, onPause, onStop and onDestroy dismiss it when
     * set.
     */
    ProgressDialog dialog;

    /**
     * Logs out on the server and, on done true, wipes the account's local data and preferences,
     * closes the player, restarts this activity with its own intent and marks the user as guest.
     * The avatar file is removed and ForceLogOut is sent right away, before the logout reply, so
     * both happen even when logout fails.
     */
    void logOut(final View v) {
        dialog = new ProgressDialog(MainMenu.this);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.wait_progress_msg));
        dialog.show();
        // Read once so both requests send the same MAC.
        final String macAddr = Tools.getMacAddr(this);

        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/logout")
                .setBodyParameter("mac", macAddr)
                .setBodyParameter("token", shared.getString("token", ""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Tools.log("logout", "" + result);
                        if (result != null) {
                            if (result.get("done").toString().equals("true")) {

                                SharedPreferences.Editor editor = shared.edit();
                                editor.putBoolean("login", false);
                                editor.apply();
                                // Books, favorite sounds, notes, highlights, tags, words and
                                // Leitner cards are all cleared, so a later login downloads them
                                // again.
                                Tools.deleteData(MainMenu.this);
                                db.deletAllMyBook();
                                db.deletAllFavoritSound();
                                db.deletAlllNot();
                                db.deletAlllHighlight();
                                db.deleteAllTableTags();
                                db.deleteAllTableWord();
                                db.deleteAllTableLeitner();
                                db.deleteAllTableLeitnerTag();

                                // MOBILE_ID -1 with ALREADY_LOGGED_IN false makes checkLogin take
                                // the newest device id after the next login instead of matching by
                                // model.
                                shared.edit().putString("MOBILE_ID", "-1").apply();
                                shared.edit().putBoolean("ALREADY_LOGGED_IN", false).apply();
                                // Resetting these makes init download words, Leitner cards and
                                // highlights again after the next login.
                                shared.edit().putBoolean("GET_BOOKMARK_WORDS_FROM_SERVER", false).apply();
                                shared.edit().putBoolean("GET_LEITNERS_FROM_SERVER", false).apply();
                                shared.edit().putBoolean("getHighlights", false).apply();
                                // Clears the saved playback values; the speed goes back to 1.0.
                                shared.edit().putInt("paragraphID", -1).apply();
                                shared.edit().putInt("isPlaying", -1).apply();
                                shared.edit().putString("bookName", "").apply();
                                shared.edit().putInt("pageNumber", -1).apply();
                                shared.edit().putInt("bookID", -1).apply();
                                shared.edit().putInt("music_id", -1).apply();
                                shared.edit().putFloat("playBackSpeedValue", 1.0f).apply();
                                db.deleteTempObject();

                                // The bar collapses before the activity restarts.
                                Animations.collapse(musicPlayerParent, 150);

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    if (closeListener1 != null) {
                                        closeListener1.closeListener();
                                    }
                                } else {
                                    if (closeListenerOreo1 != null) {
                                        closeListenerOreo1.closeListener();
                                    }
                                }

                                // The same intent restarts this screen; asGuest is set to true so
                                // splashFunction does not send a logged-out user to the login
                                // screen.
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);

                                shared.edit().putBoolean("asGuest", true).apply();
                                shared.edit().putBoolean("login", false).apply();

                            } else {
                                Snackbar snackbar = Snackbar.make(v, result.get("msg").toString() + "", Snackbar.LENGTH_LONG);
                                snackbar.getView();
                                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }
                        // Dismissed on every outcome: success, a server error or no reply.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                });
        removeAvatar();

        // Sent with the MOBILE_ID still stored, since the success branch resets it to -1 only
        // later; its reply is ignored.
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/ForceLogOut")
                .setBodyParameter("mac", macAddr)
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("id", shared.getString("MOBILE_ID", "-1"))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {}
                });
    }

    /**
     * Deletes avatar.jpg so the next header load falls back to the default image.
     */
    private void removeAvatar() {
        ManageStorage storage = new ManageStorage(getApplicationContext());
        storage.deletePictureFile("avatar.jpg");
    }

    /**
     * Builds the main pager from the category list: a fresh server copy is cached as "sathha", a
     * failed request falls back to that cache, and an empty cache yields null and no pages. A
     * logged-in user lands on the MyBooks page, a guest on the first category.
     */
    void getCats() {
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/getCategoryArray")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        ArrayList<ModelCats> cats;
                        if (result != null) {
                            Tools.log("firstLoad", "firstLoad");
                            JsonArray arr = result.getAsJsonArray("data");

                            // Save data to shared
                            SharedPreferences.Editor editor = getSharedPreferences("Prefs", MODE_PRIVATE).edit();
                            // The raw array string is cached so an offline launch can rebuild the
                            // same tabs.
                            editor.putString("sathha", result.getAsJsonArray("data").toString());
                            editor.apply();
                            Gson gson = new Gson();
                            cats = gson.fromJson(arr, new TypeToken<List<ModelCats>>() {
                            }.getType());

                        } else {
                            SharedPreferences shared = getSharedPreferences("Prefs", MODE_PRIVATE);
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<ModelCats>>() {
                            }.getType();
                            // Gson returns null for the empty default, so a first offline launch
                            // gets no categories.
                            cats = gson.fromJson(shared.getString("sathha", ""), listType);
                        }
                        viewPager = findViewById(R.id.viewpager);

                        if (cats != null) {
                            // Keeps every page alive: with 5 categories there are 6 pages, and a
                            // limit of 5 on each side of any page covers them all.
                            viewPager.setOffscreenPageLimit(cats.size());
                            setupViewPager(viewPager, cats);
                        }

                        // Page 0 is MyBooks; category pages start at 1.
                        if (Tools.login(MainMenu.this)) {
                            viewPager.setCurrentItem(0, false);
                        }
                        else
                        {viewPager.setCurrentItem(1, false);}




                        tabLayout = (TabLayout) findViewById(R.id.tabs);
                        tabLayout.setupWithViewPager(viewPager, false);
                        try {
                            // More than three categories make the tabs scroll with wrapped width,
                            // three or fewer fill the width; MyBooks is not counted. With cats
                            // null, cats.size() throws and the catch leaves the tab mode as it
                            // was.
                            if (cats.size() > 3) {
                                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                                ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
                                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                tabLayout.setLayoutParams(layoutParams);

                            } else {
                                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                                ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
                                layoutParams.width =WindowManager.LayoutParams.MATCH_PARENT;
                                tabLayout.setLayoutParams(layoutParams);
                            }
                        } catch (Exception ex) {
                            Tools.log("EXCEPTION", ex.toString());
                        }

                        // Called after setupWithViewPager, so the tab views already exist.
                        changeTabsFont();


                        Typeface font = Typeface.createFromAsset(getAssets(), "vazir.ttf");

                    }


                });


    }

    /**
     * Update banner; checkForNewUpdate shows it when the server's latest version is newer than
     * this build.
     */
    CardView updateAvailableParent;

    /**
     * Startup version check against getSetting. If app_min_version is newer than "1.8.8" by
     * compareVersions, a non-cancelable dialog offers the update sheet and closes this screen on
     * the other button; otherwise the banner shows only when app_last_version is newer. Example:
     * min 1.9 compares 9 with 8 and forces the dialog; min 1.8 counts its missing third part as 0
     * and does not.
     */
    void checkForNewUpdate() {
        Ion.with(this).load(Tools.getMainAddress() + "api/v2/getSetting")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (result.get("done").toString().equals("true")) {
                                // Must match the literal in versionText and in checkForUpdate.
                                String ver_str = "1.8.8";
                                String ver_str_deletedpoints = deletePoints(ver_str);
                                String lastver_str_deletedpoints = deletePoints(result.getAsJsonObject("data").get("app_last_version").getAsString());
                                String minver_str_deletedpoints = deletePoints(result.getAsJsonObject("data").get("app_min_version").getAsString());

                                // Pad the shorter version with zeros so both have equal length
                                if (minver_str_deletedpoints.length() > ver_str_deletedpoints.length()) {
                                    while (minver_str_deletedpoints.length() > ver_str_deletedpoints.length()) {
                                        ver_str_deletedpoints += "0";
                                    }
                                    while (ver_str_deletedpoints.length() == minver_str_deletedpoints.length()) {
                                        break;
                                    }
                                } else if (ver_str_deletedpoints.length() > minver_str_deletedpoints.length()) {
                                    while (ver_str_deletedpoints.length() > minver_str_deletedpoints.length()) {
                                        minver_str_deletedpoints += "0";
                                    }
                                    while (ver_str_deletedpoints.length() == minver_str_deletedpoints.length()) {
                                        break;
                                    }
                                }

                                int minver_int = Integer.valueOf(minver_str_deletedpoints);
                                int ver_int = Integer.valueOf(ver_str_deletedpoints);

                                // compareVersions works on the dotted strings as the server sent
                                // them.
                                if (compareVersions(result.getAsJsonObject("data").get("app_min_version").getAsString(), ver_str) > 0) {
                                        String mString = "برای استفاده از <b>مَدرَس</b> لازم است برنامه خود را به نسخ\u06c0 "+result.getAsJsonObject("data").get("app_min_version").getAsString()+" به روزرسانی نمایید";
                                        final AlertDialogModel model = new AlertDialogModel();
                                        model.setTitle("به روزرسانی مَدرَس");
                                        model.setMessage(mString);
                                        model.setNegative("     بعدا     ");
                                        model.setPositive("ارتقاء مَدرَس");
                                        model.setListener(new AlertDialogListener() {
                                            @Override
                                            public void positiveClicked() {
                                                updateBottomSheet.show(getSupportFragmentManager(), updateBottomSheet.getTag());
                                            }

                                            @Override
                                            public void negativeClicked() {
                                                // Declining a required update finishes this
                                                // activity.
                                                finish();
                                            }
                                        });
                                        alert = new MainAlertDialog(MainMenu.this, model);
                                        alert.setCancelable(false);
                                        alert.show();

                                } else {
                                    if (lastver_str_deletedpoints.length() > ver_str_deletedpoints.length()) {
                                        while (lastver_str_deletedpoints.length() > ver_str_deletedpoints.length()) {
                                            ver_str_deletedpoints += "0";
                                        }
                                        while (ver_str_deletedpoints.length() == lastver_str_deletedpoints.length()) {
                                            Tools.log("EQUAL", "ver_len: " + ver_str_deletedpoints.length() + " --- " + ver_str_deletedpoints + " ---  " + lastver_str_deletedpoints + " --- lastver_len: " + lastver_str_deletedpoints.length());
                                            break;
                                        }


                                    } else if (ver_str_deletedpoints.length() > lastver_str_deletedpoints.length()) {
                                        while (ver_str_deletedpoints.length() > lastver_str_deletedpoints.length()) {
                                            lastver_str_deletedpoints += "0";
                                        }
                                        while (ver_str_deletedpoints.length() == lastver_str_deletedpoints.length()) {
                                            Tools.log("EQUAL", "ver_len: " + ver_str_deletedpoints.length() + " --- lastver_len: " + lastver_str_deletedpoints.length());
                                            break;
                                        }
                                    }

                                    int ver_lastver_int = Integer.valueOf(lastver_str_deletedpoints);

                                    if (compareVersions(result.getAsJsonObject("data").get("app_last_version").getAsString(), ver_str) > 0) {
                                        updateAvailableParent.setVisibility(View.VISIBLE);
                                    } else {
                                        updateAvailableParent.setVisibility(View.GONE);
                                    }
                                }


                            }
                        }
                    }
                });
    }

    void directLinkApp(final View v) {
        Ion.with(this).load(Tools.getMainAddress() + "api/v2/getSetting")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (result.get("done").toString().equals("true")) {
                                String fileAddress = result.getAsJsonObject("data").get("app_file").getAsString();

                                if (!fileAddress.startsWith("http://") && !fileAddress.startsWith("https://"))
                                    fileAddress = "https://" + fileAddress;

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(fileAddress));
                                startActivity(intent);

                            } else {
                                Snackbar snackbar = Snackbar.make(v, result.get("msg").toString() + "", Snackbar.LENGTH_LONG);
                                snackbar.getView();
                                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }
                    }
                });
    }

    /**
     * User-started form of the startup check: a required update gets the same non-cancelable
     * dialog but its upgrade button opens the store, a newer optional version gets a yes/no
     * dialog, and an up-to-date build gets a snackbar on v.
     */
    void checkForUpdate(final View v) {
        Ion.with(this).load(Tools.getMainAddress() + "api/v2/getSetting")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (result.get("done").toString().equals("true")) {
                                String ver_str = "1.8.8";
                                String ver_str_deletedpoints = deletePoints(ver_str);
                                String lastver_str_deletedpoints = deletePoints(result.getAsJsonObject("data").get("app_last_version").getAsString());
                                String minver_str_deletedpoints = deletePoints(result.getAsJsonObject("data").get("app_min_version").getAsString());

                                Tools.log("MIN VER", minver_str_deletedpoints);

                                if (minver_str_deletedpoints.length() > ver_str_deletedpoints.length()) {
                                    while (minver_str_deletedpoints.length() > ver_str_deletedpoints.length()) {
                                        ver_str_deletedpoints += "0";
                                    }
                                    while (ver_str_deletedpoints.length() == minver_str_deletedpoints.length()) {
                                        break;
                                    }
                                } else if (ver_str_deletedpoints.length() > minver_str_deletedpoints.length()) {
                                    while (ver_str_deletedpoints.length() > minver_str_deletedpoints.length()) {
                                        minver_str_deletedpoints += "0";
                                    }
                                    while (ver_str_deletedpoints.length() == minver_str_deletedpoints.length()) {
                                        break;
                                    }
                                }

                                int minver_int = Integer.valueOf(minver_str_deletedpoints);
                                int ver_int = Integer.valueOf(ver_str_deletedpoints);

                                if (compareVersions(result.getAsJsonObject("data").get("app_min_version").getAsString(), ver_str) > 0) {
                                    String mString = "برای استفاده از <b>مَدرَس</b> لازم است برنامه خود را به نسخ\u06c0 "+result.getAsJsonObject("data").get("app_min_version").getAsString()+" به روزرسانی نمایید";
                                    final AlertDialogModel model = new AlertDialogModel();
                                    model.setTitle("به روزرسانی مَدرَس");
                                    model.setMessage(mString);
                                    model.setNegative("   بعدا   ");
                                    model.setPositive("ارتقاء مَدرَس");
                                    model.setListener(new AlertDialogListener() {
                                        @Override
                                        public void positiveClicked() {
                                            openAppRating(MainMenu.this, true);
                                        }

                                        @Override
                                        public void negativeClicked() {
                                            finish();
                                        }
                                    });
                                    alert = new MainAlertDialog(MainMenu.this, model);
                                    alert.setCancelable(false);
                                    alert.show();
                                } else {
                                    if (lastver_str_deletedpoints.length() > ver_str_deletedpoints.length()) {
                                        while (lastver_str_deletedpoints.length() > ver_str_deletedpoints.length()) {
                                            ver_str_deletedpoints += "0";
                                        }
                                        while (ver_str_deletedpoints.length() == lastver_str_deletedpoints.length()) {
                                            break;
                                        }
                                    } else if (ver_str_deletedpoints.length() > lastver_str_deletedpoints.length()) {
                                        while (ver_str_deletedpoints.length() > lastver_str_deletedpoints.length()) {
                                            lastver_str_deletedpoints += "0";
                                        }
                                        while (ver_str_deletedpoints.length() == lastver_str_deletedpoints.length()) {
                                            break;
                                        }
                                    }

                                    int ver_lastver_int = Integer.valueOf(lastver_str_deletedpoints);

                                    if (compareVersions(result.getAsJsonObject("data").get("app_last_version").getAsString(), ver_str) > 0) {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(MainMenu.this);
                                        alert.setTitle("به روزرسانی");
                                        alert.setMessage("نسخه ی جدیدی از اپ موجود است" + "\n" + "آیا میخواهید به روزرسانی نمایید؟");
                                        alert.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                openAppRating(MainMenu.this, true);
                                            }
                                        });
                                        alert.setNegativeButton("خیر", null);
                                        alert.show();
                                        alert.setCancelable(true);
                                    } else {
                                        Snackbar snackbar = Snackbar.make(v, "در حال استفاده از آخرین نسخه هستید.", Snackbar.LENGTH_LONG);
                                        snackbar.getView();
                                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                        snackbar.show();
                                    }
                                }


                            } else {
                                Snackbar snackbar = Snackbar.make(v, result.get("msg").toString() + "", Snackbar.LENGTH_LONG);
                                snackbar.getView();
                                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }
                    }

                });
    }

    /**
     * With openMarket true, it resolves the market details intent and, when the Google Play app
     * (package com.android.vending) is among the handlers, targets it directly with new-task
     * flags; otherwise it opens the web store page. With false it tries the market intent and
     * falls back to the web page on ActivityNotFoundException.
     */
    private void openAppRating(Context context, boolean openMarket) {

        if(openMarket){
            String package_name = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
            boolean hasGooglePlay = false;
            for (ResolveInfo res : resInfo) {
                if (res.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    ActivityInfo activity=res.activityInfo;
                    ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setComponent(name);
                    context.startActivity(intent);
                    hasGooglePlay = true;
                    break;
                }
            }
            if(!hasGooglePlay)
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
            return;
        }

        String package_name = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
        }
    }

    /**
     * Queues the APK in the system DownloadManager as madras.apk under the app's external
     * Downloads folder, with a notification on completion, and registers onComplete; SET_REGISTER
     * records the registration for onDestroy.
     */
    private void downloadFile() {

        Uri myUri = Uri.parse("https://www.sample-app.example/app-release/app.apk");
        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(myUri);
        request.setDestinationInExternalFilesDir(this.getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, "madras.apk");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);

        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        SET_REGISTER = true;
    }

    /**
     * Hands madras.apk in the madras folder on external storage to the package installer. From
     * Android N a file URI may not be passed to other apps, so a content URI comes from the
     * FileProvider with this authority, which must match the provider declared for the app, and
     * read access is granted; older versions pass the file URI.
     */
    private void installApp() {
        File toInstall = new File(Environment.getExternalStorageDirectory() + "/madras/madras.apk");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Uri apkUri = FileProvider.getUriForFile(this, "app.meltatix.madras.fileprovider", toInstall);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {

            Uri apkUri = Uri.fromFile(toInstall);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    /**
     * Calls installApp for each ACTION_DOWNLOAD_COMPLETE broadcast it receives while registered.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            installApp();
        }
    };

    /**
     * Reads the whole j.json asset as UTF-8 in one read sized by available(); returns null on
     * IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("j.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * With show false the pager gets an adapter without pages; with true only the MyBooks page.
     */
    private void setupViewPager(ViewPager viewPager, boolean show) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (show) {
            adapter.addFrag(new MyBooks(), "دوره\u200cهای من", 0, 0, "");
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * MyBooks is always page 0 with zero sizes and an empty sath; category i becomes page i + 1,
     * titled through persianDigits and given the cover size and the category id as its sath.
     */
    private void setupViewPager(ViewPager viewPager, ArrayList<ModelCats> cats) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFrag(new MyBooks(), "دوره\u200cهای من", 0, 0, "");

        for (int i = 0; i < cats.size(); i++) {
            ModelCats cat = cats.get(i);
            adapter.addFrag(new NewSathFragment(), persianDigits(cat.getName()), imagesizex, imagesizey, cat.getId());

        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Converts Persian digits and the Arabic-Indic 4, 5 and 6 to ASCII digits and keeps every
     * other character, e.g. a title ending in the Persian digit two comes back ending in 2.
     */
    public static String persianDigits(String strSrc) {
        char[] chars = strSrc.toCharArray();

        String temp = "";
        for (char aChar : chars) {
            if (String.valueOf(aChar).equals("۰")) {
                temp += "0";
            } else if (String.valueOf(aChar).equals("۱")) {
                temp += "1";
            } else if (String.valueOf(aChar).equals("۲")) {
                temp += "2";
            } else if (String.valueOf(aChar).equals("۳")) {
                temp += "3";
            } else if (String.valueOf(aChar).equals("۴")) {
                temp += "4";
            } else if (String.valueOf(aChar).equals("٤")) {
                // The Arabic-Indic forms of 4, 5 and 6 are separate code points from the Persian
                // ones, so they need their own branches.
                temp += "4";
            } else if (String.valueOf(aChar).equals("۵")) {
                temp += "5";
            } else if (String.valueOf(aChar).equals("٥")) {
                temp += "5";
            } else if (String.valueOf(aChar).equals("۶")) {
                temp += "6";
            } else if (String.valueOf(aChar).equals("٦")) {
                temp += "6";
            } else if (String.valueOf(aChar).equals("۷")) {
                temp += "7";
            } else if (String.valueOf(aChar).equals("۸")) {
                temp += "8";
            } else if (String.valueOf(aChar).equals("۹")) {
                temp += "9";
            } else {
                temp += String.valueOf(aChar);
            }
        }
        return temp;
    }

    /**
     * Compares dotted versions part by part as integers, counting missing parts as 0; returns 1
     * when a is newer, -1 when older, 0 when equal. Examples: 1.10 against 1.9 gives 1, 1.8
     * against 1.8.0 gives 0. Every part must parse as an int.
     */
    private int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    /**
     * Drops every dot, e.g. 1.8.8 becomes 188.
     */
    private String deletePoints(String version) {
        String result = "";
        for (char c : version.toCharArray()) {
            if (!String.valueOf(c).equals(".")) {
                result += c;
            }
        }
        return result;
    }


    /**
     * Five parallel lists indexed by page position; addFrag appends to all five at once, keeping
     * them aligned.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> mFragmentList = new ArrayList<>();
        List<String> mFragmentTitleList = new ArrayList<>();
        List<Integer> x = new ArrayList<>();
        List<Integer> y = new ArrayList<>();
        List<String> sath = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Rebuilds the argument bundle (x, y, sath, title) and returns the stored fragment for
         * that position; FragmentPagerAdapter calls this only when that page's fragment is not
         * already in the manager.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("x", x.get(position));
            bundle.putInt("y", y.get(position));
            bundle.putString("sath", sath.get(position));
            bundle.putString("title", mFragmentTitleList.get(position));
            mFragmentList.get(position).setArguments(bundle);
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title, int x_size, int y_size, String sath_) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            x.add(x_size);
            y.add(y_size);
            sath.add(sath_);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * The first block runs only after a pause, as SET_ON_RESUME records: it refreshes the player
     * bar and labels, the badge and the avatar, and repeats init's sync. Every resume then
     * reschedules the Leitner reminder, reloads the avatar and dismisses dialogs left open by this
     * screen and the two book adapters.
     */
    @Override
    protected void onResume() {
        if (SET_ON_RESUME){
            bookName.setText(Tools.SPInstance.getSP().getString("AUDIO_BOOK_NAME", ""));
            pageNumber.setText(Tools.SPInstance.getSP().getString("AUDIO_BOOK_PAGE", ""));

            if (Tools.SPInstance.getSP().getBoolean("PLAYER_IS_ACTIVE", false)) {
                Animations.expand(musicPlayerParent, 150);
            } else {
                Animations.collapse(musicPlayerParent, 150);
            }

            setSeenkServer();

            ManageStorage storage = new ManageStorage(getApplicationContext());

            File avatarFile = storage.getPictureFile("avatar.jpg");
            if (!avatarFile.exists()) {
                menuHedearImage.setImageResource(R.drawable.user);
                Tools.log("DEVAV", "INJA");


            } else {
                String path = Environment.getExternalStorageDirectory().toString();
                File imgFile = storage.getPictureFile("avatar.jpg");


                if (imgFile.exists()) {
                    Picasso.get()
                            .load(imgFile)
                            .resize(Tools.getWidth(MainMenu.this) / 6, Tools.getWidth(MainMenu.this) / 6)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(menuHedearImage);

                }
            }
            // Unlike init, this calls syncAutomaticData only with a login.
            if (Tools.login(this) && Tools.isOnline(this)) {
                syncAutomaticData();
                syncHighlights();
                syncBookmarkWords();
                if (shared.getBoolean("LEITNER_RESET", false)) {
                    Ion.with(this)
                            .load(Tools.getMainAddress() + "api/v2/getResetLeitner")
                            .setBodyParameter("token", "token")
                            .setBodyParameter("mac", Tools.getMacAddr(this))
                            .setBodyParameter("lid", "1")
                            .setBodyParameter("level", "1")
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    if (result != null) {
                                        if (result.get("done") != null) {
                                            if (result.get("done").getAsBoolean()) {
                                                shared.edit().putBoolean("LEITNER_RESET", false).apply();
                                                syncLeitners();
                                            }
                                        } else {
                                            Tools.log("retriveHighlights", "onCompleted: " + result);
                                        }
                                    }
                                }
                            });
                } else {
                    syncLeitners();
                }
            }


        }
        // Runs on every resume, so reminder settings changed on other screens take effect on
        // return.
        checkLeitnerReminder();

        ManageStorage storage = new ManageStorage(getApplicationContext());

        File avatarFile = storage.getPictureFile("avatar.jpg");
        if (!avatarFile.exists()) {
            menuHedearImage.setImageResource(R.drawable.user);
            Tools.log("DEVAV", "INJA");


        } else {
            String path = Environment.getExternalStorageDirectory().toString();
            File imgFile = storage.getPictureFile("avatar.jpg");


            if (imgFile.exists()) {
                Picasso.get()
                        .load(imgFile)
                        .resize(Tools.getWidth(MainMenu.this) / 6, Tools.getWidth(MainMenu.this) / 6)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(menuHedearImage);

            }
        }


        // The adapters' static dialogs are hidden and then dismissed, but only while showing.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (updateDialog != null) {

            updateDialog.dismiss();

        }

        if (RecyclerViewAdapterMainMyBook.dialog1 != null && RecyclerViewAdapterMainMyBook.dialog1.isShowing()) {
            Tools.log("DialogShow", "RecyclerViewAdapterMainMyBook closed");
            RecyclerViewAdapterMainMyBook.dialog1.hide();
            RecyclerViewAdapterMainMyBook.dialog1.dismiss();
        }

        if (NewBookAdapter.dialog1 != null && NewBookAdapter.dialog1.isShowing()) {
            Tools.log("DialogShow", "NewBookAdapter closed");
            NewBookAdapter.dialog1.hide();
            NewBookAdapter.dialog1.dismiss();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // From now on onResume runs its refresh block.
        SET_ON_RESUME=true;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (updateDialog != null) {

            updateDialog.dismiss();

        }

        if (RecyclerViewAdapterMainMyBook.dialog1 != null && RecyclerViewAdapterMainMyBook.dialog1.isShowing()) {
            Tools.log("DialogShow", "RecyclerViewAdapterMainMyBook closed");
            RecyclerViewAdapterMainMyBook.dialog1.hide();
            RecyclerViewAdapterMainMyBook.dialog1.dismiss();
        }

        if (NewBookAdapter.dialog1 != null && NewBookAdapter.dialog1.isShowing()) {
            Tools.log("DialogShow", "NewBookAdapter closed");
            NewBookAdapter.dialog1.hide();
            NewBookAdapter.dialog1.dismiss();
        }

        super.onPause();
    }

    /**
     * Shows the size of db.getAllNotification(true) in the notification counter.
     */
    void setnoticount() {
        ArrayList favInPage = db.getAllNotification(true);
        notificationCount.setText(favInPage.size() + "");
    }

    /**
     * Dispatches taps from the views that registered this activity as listener. Several cases
     * share the mLastClickTime debounce, and a return inside a case ends onClick before its break.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.highlightParent:
                // A guest gets a snackbar whose action opens LoginWithSMSActivity instead of the
                // screen.
                if (Tools.login(this)) {

                    startActivity(new Intent(MainMenu.this, HighlightsActivity.class));


                } else {
                    Snackbar snackbar = Snackbar.make(highlightParent, "برای دسترسی به این بخش باید وارد حساب کاربری خود شوید", Snackbar.LENGTH_LONG);
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.setAction("ورود", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(MainMenu.this, LoginWithSMSActivity.class);
                            startActivity(i);
                        }
                    });
                    snackbar.setActionTextColor(getResources().getColor(R.color.green));
                    snackbar.show();
                }
                break;

            case R.id.wordsParent:
                if (Tools.login(this)) {
                    Intent i = new Intent(this, WordsActivity.class);
                    startActivity(i);
                } else {
                    Snackbar snackbar = Snackbar.make(wordsParent, "برای دسترسی به این بخش باید وارد حساب کاربری خود شوید", Snackbar.LENGTH_LONG);
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.setAction("ورود", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(MainMenu.this, LoginWithSMSActivity.class);
                            startActivity(i);
                        }
                    });
                    snackbar.setActionTextColor(getResources().getColor(R.color.green));
                    snackbar.show();
                }
                break;

            case R.id.leitnerParent:
                if (Tools.login(this)) {
                    Intent i = new Intent(this, LeitnerActivity.class);
                    startActivity(i);
                } else {
                    Snackbar snackbar = Snackbar.make(wordsParent, "برای دسترسی به این بخش باید وارد حساب کاربری خود شوید", Snackbar.LENGTH_LONG);
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.setAction("ورود", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(MainMenu.this, LoginWithSMSActivity.class);
                            startActivity(i);
                        }
                    });
                    snackbar.setActionTextColor(getResources().getColor(R.color.green));
                    snackbar.show();
                }
                break;

            // Same rules as drawer position 3: connection first, then login, then the 1000 ms
            // debounce.
            case R.id.discountParent:
                if (Tools.isOnline(this)) {
                    if (Tools.login(this)) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Intent intent = new Intent(MainMenu.this, CodeTakhfifActivity.class);
                        startActivity(intent);
                    } else {
                        Snackbar snackbar = Snackbar.make(discountParent, "برای دسترسی به این بخش باید وارد حساب کاربری خود شوید.", Snackbar.LENGTH_LONG);
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.setAction("ورود", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(MainMenu.this, LoginWithSMSActivity.class);
                                startActivity(i);
                            }
                        });
                        snackbar.setActionTextColor(getResources().getColor(R.color.green));
                        snackbar.show();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(discountParent, "عدم اتصال به اینترنت", Snackbar.LENGTH_LONG);
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }
                break;

            // Beyond what drawer position 2 does, this sets firstLearn false and showNewGuide
            // true, so init replays the guide on later launches as well.
            case R.id.guideParent:
                Tools.lern2(this, this);
                drawer.closeDrawer(Gravity.RIGHT);
                shared.edit().putInt("showGuide", -1).apply();
                shared.edit().putInt("firstShowPageBook", -1).apply();
                shared.edit().putBoolean("firstLearn", false).apply();
                shared.edit().putBoolean("showNewGuide", true).apply();
                break;

            // Tapped from the update banner; opens the sheet with store and direct-download
            // choices.
            case R.id.downloadAppText:
                updateBottomSheet.show(getSupportFragmentManager(), updateBottomSheet.getTag());
                break;

            case R.id.shareParent:
                if (Font.isBazarVersion()) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "سلام. برنامه مَدرَس را نصب کن\n" +
                            "\u200c\n" +
                            "https://cafebazaar.ir/app/app.meltatix.madras/\n" +
                            "\u200c\u200c\u200c\n" +
                            "مَدرَس، فراگیری و مرور دروس حوزه با امکاناتی فراتر از کلاس درس\n\n" +
                            "www.sample-app.example\n" +
                            "@sampleapp".replace("\"", ""));
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "به اشتراک گذاری مَدرَس"));
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "سلام. برنامه مَدرَس را نصب کن\n" +
                            "\u200c\n" +
                            "www.sample-app.example/app.apk\n" +
                            "\u200c\u200c\u200c\n" +
                            "مَدرَس، فراگیری و مرور دروس حوزه با امکاناتی فراتر از کلاس درس\n\n" +
                            "www.sample-app.example\n" +
                            "@sampleapp".replace("\"", ""));
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, "به اشتراک گذاری مَدرَس"));
                }

                break;

            case R.id.supportParent:
                {
                    Intent intent = new Intent(this, SoalatMotedavel.class);

                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    intent.putExtra("page", 1);
                    startActivity(intent);
                }
                break;

            case R.id.updateParent:
                if (Tools.isOnline(this)) {
                    checkForUpdate(updateParent);
                } else {
                    Snackbar snackbar = Snackbar.make(updateParent, "در حال استفاده از آخرین نسخه هستید", Snackbar.LENGTH_LONG);
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }
                break;

            // Reopens the book being played at its saved page; ReadBookActivity gets the saved
            // page minus 1, e.g. 12 becomes 11, and a missing page becomes -2. SINGLE_TOP reuses a
            // reader already at the top of the stack.
            case R.id.textParent:
                Intent intent = new Intent(this, ReadBookActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("id", Tools.SPInstance.getSP().getInt("AUDIO_BOOK_ID", -1));
                intent.putExtra("pageNumber", Tools.SPInstance.getSP().getInt("AUDIO_BOOK_PAGE_INT", -1) - 1);
                startActivity(intent);
                break;

            // Stops playback through the service and marks the player inactive, so the next resume
            // keeps the bar collapsed.
            case R.id.close:
                mMediaBrowserHelper.getTransportControls().stop();

                Animations.collapse(musicPlayerParent, 150);
                Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_ACTIVE", false).apply();

                break;

            // The chosen state is also stored as PLAYER_IS_PAUSE in Tools.SPInstance.
            case R.id.play:
                if (mIsPlaying) {
                    mMediaBrowserHelper.getTransportControls().pause();
                    Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_PAUSE", true).apply();
                } else {
                    mMediaBrowserHelper.getTransportControls().play();
                    Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_PAUSE", false).apply();
                }
                break;

            // One 5000 ms step through the transport controls, skipped when it would go below
            // zero.
            case R.id.backward:
                if (MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 5000 >= 0) {
                    mMediaBrowserHelper.getTransportControls().seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 5000);
                }
                break;

            case R.id.forward:
                if (MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 5000 <= MediaPlayerAdapter.mMediaPlayer.getDuration()) {
                    mMediaBrowserHelper.getTransportControls().seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 5000);
                }
                break;

            case R.id.menu_headder_text:
                Intent loginIntent = new Intent(MainMenu.this, LoginWithSMSActivity.class);
                startActivity(loginIntent);
                break;

            case R.id.webSite:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                i = new Intent(this, AboutUsActivity.class);
                startActivity(i);
                break;

            // A logged-in user opens ProfileTwoActivity and a guest the login screen, each behind
            // the shared 1000 ms debounce.
            case R.id.bell:
                if (Tools.login(this)) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Intent mainIntent = new Intent(MainMenu.this, ProfileTwoActivity.class);
                    startActivity(mainIntent);
                } else {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    Intent messageIntent = new Intent(MainMenu.this, LoginWithSMSActivity.class);
                    startActivity(messageIntent);
                }
                break;

            case R.id.search:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent mainIntent = new Intent(MainMenu.this, SearchBooks.class);
                startActivity(mainIntent);
                break;

            case R.id.message:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent messageIntent = new Intent(MainMenu.this, SoalatMotedavel.class);
                startActivity(messageIntent);
                break;

            // Each social icon opens its channel link with ACTION_VIEW in whatever app or browser
            // handles it.
            case R.id.telegramImage:
                Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/sampleapp"));
                startActivity(telegramIntent);
                break;

            case R.id.instagramImage:
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sampleapp/"));
                startActivity(instagramIntent);
                break;

            case R.id.eitaImage:
                Intent eitaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eitaa.com/sampleapp"));
                startActivity(eitaIntent);
                break;

            case R.id.soroushImage:
                Intent soroushIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sapp.ir/sampleapp"));
                startActivity(soroushIntent);
                break;

            case R.id.baleImage:
                Intent baleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ble.im/sampleapp"));
                startActivity(baleIntent);
                break;

        }

    }

    /**
     * The media browser connects while the screen is visible and disconnects in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mMediaBrowserHelper.onStart();
    }

    /**
     * Besides disconnecting the media browser, it closes the logout progress dialog and any
     * showing adapter dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();

        if (dialog != null) {
            dialog.dismiss();
        }
        if (updateDialog != null) {

            updateDialog.dismiss();

        }

        if (RecyclerViewAdapterMainMyBook.dialog1 != null && RecyclerViewAdapterMainMyBook.dialog1.isShowing()) {
            RecyclerViewAdapterMainMyBook.dialog1.hide();
            RecyclerViewAdapterMainMyBook.dialog1.dismiss();
        }

        if (NewBookAdapter.dialog1 != null && NewBookAdapter.dialog1.isShowing()) {
            NewBookAdapter.dialog1.hide();
            NewBookAdapter.dialog1.dismiss();
        }
    }

    /**
     * Only logs when the UI is hidden; the superclass still receives every level.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // the user has navigated away from the application
            Tools.log("TAG", "CLOSED");
        }
        super.onTrimMemory(level);
    }

    /**
     * The download receiver is unregistered only if downloadFile registered it; then any open
     * dialogs are closed before teardown.
     */
    @Override
    protected void onDestroy() {

        if (SET_REGISTER){
            unregisterReceiver(onComplete);
        }

        if (dialog != null) {
            dialog.dismiss();
        }
        if (updateDialog != null) {

            updateDialog.dismiss();

        }

        if (RecyclerViewAdapterMainMyBook.dialog1 != null && RecyclerViewAdapterMainMyBook.dialog1.isShowing()) {
            RecyclerViewAdapterMainMyBook.dialog1.hide();
            RecyclerViewAdapterMainMyBook.dialog1.dismiss();
        }

        if (NewBookAdapter.dialog1 != null && NewBookAdapter.dialog1.isShowing()) {
            NewBookAdapter.dialog1.hide();
            NewBookAdapter.dialog1.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Checks this device against the server's list of the user's devices and logs out when it is
     * not accepted; only a logged-in, online user is checked, and a failed request changes
     * nothing.
     */
    private void checkLogin() {
        if (Tools.isOnline(this) && Tools.login(this)) {
            Ion.with(this)
                    .load(Tools.getMainAddress() + "api/v2/getUserMobile")
                    .setBodyParameter("token", shared.getString("token", "token"))
                    .setBodyParameter("mac", Tools.getMacAddr(this))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (result != null) {

                                if (result.get("done") != null) {
                                    if (result.get("done").getAsBoolean()) {
                                        JsonArray userArray = result.get("msg").isJsonArray() ? result.get("msg").getAsJsonArray() : null;

                                        if (userArray != null) {
                                            // No id stored yet: with ALREADY_LOGGED_IN false, as
                                            // logOut leaves it, the last device in the list is
                                            // taken as this one. With it true or missing and three
                                            // or more devices, this phone is looked up by maker
                                            // and model; fewer than three devices are not checked.
                                            if (shared.getString("MOBILE_ID", "-1").equals("-1")) {

                                                if (shared.getBoolean("ALREADY_LOGGED_IN", true)) {
                                                    if (userArray.size() >= 3) {
                                                        boolean foundIt = false;

                                                        for (int i = 0; i < userArray.size(); i++) {
                                                            // The compared string is Build.MANUFACTURER, a space
                                                            // and Build.MODEL; entries whose mobilemodel is JSON
                                                            // null are skipped.
                                                            if (!userArray.get(i).getAsJsonObject().get("mobilemodel").isJsonNull() &&
                                                                    userArray.get(i).getAsJsonObject().get("mobilemodel").getAsString().equals(Build.MANUFACTURER + " " + Build.MODEL)) {
                                                                shared.edit().putString("MOBILE_ID", userArray.get(i).getAsJsonObject().get("id").getAsString()).apply();
                                                                foundIt = true;
                                                                break;
                                                            }
                                                        }

                                                        // This device is not among the registered ones
                                                        if (!foundIt) {
                                                            // splashParent is only the anchor for logOut's
                                                            // snackbars.
                                                            logOut(splashParent);
                                                        }
                                                    }
                                                } else {
                                                    shared.edit().putString("MOBILE_ID", userArray.get(userArray.size() - 1).getAsJsonObject().get("id").getAsString()).apply();
                                                }
                                            } else {
                                                // With an id stored and three or more devices, a
                                                // stored id missing from the list counts as removed,
                                                // e.g. stored id 12 against ids 4, 7 and 9 shows the
                                                // limit toast and logs out.
                                                if (userArray.size() >= 3) {
                                                    String mobileId = shared.getString("MOBILE_ID", "-1");
                                                    boolean isBanned = true;

                                                    for (int j = 0; j < userArray.size(); j++) {
                                                        if (userArray.get(j).getAsJsonObject().get("id").getAsString().equals(mobileId)) {
                                                            isBanned = false;
                                                            break;
                                                        }
                                                    }

                                                    if (isBanned && Tools.login(MainMenu.this)) {
                                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.limit_login_msg), Toast.LENGTH_LONG).show();
                                                        logOut(splashParent);
                                                    }
                                                }

                                            }
                                        }
                                    }
                                } else {
                                    Tools.log("retriveHighlights", "onCompleted: " + result);
                                }

                            }
                        }
                    });
        }
    }


    /**
     * Downloads the user's highlights and notes into the highlight table, each with the trailing
     * values 1 and 0. A highlight's tags become a JSON array of their hightag_title strings; notes
     * get color 5 and an empty tag list. getHighlights turns true with the first stored highlight
     * or a stored tag in addTagsToDatabase; with neither it stays false and the download repeats.
     */
    void addHighlightsToDatabase() {
        Tools.log("devAddH", "onMethod");

        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/Highlights")
                .setBodyParameter("token", shared.getString("token", "token"))
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {

                            if (result.get("data") != null) {
                                JsonObject mainData = result.get("data").getAsJsonObject();
                                JsonArray highlights = mainData.get("highlights").getAsJsonArray();
                                JsonArray notes = mainData.get("notes").getAsJsonArray();

                                //id , text_id , description , text , tags , color , start , end ,sharh , bookid

                                Gson gson = new Gson();
                                Tools.log("devAddH", "onIONresult");

                                for (JsonElement hi : highlights) {
                                    ArrayList<String> tagTitles = new ArrayList<>();
                                    JsonArray tagsJsonArray = hi.getAsJsonObject().get("tag").getAsJsonArray();
                                    for (JsonElement tagArrays : tagsJsonArray) {
                                        tagTitles.add(tagArrays.getAsJsonObject().get("hightag_title").getAsString());
                                    }
                                    Highlight highlight = new Highlight(hi.getAsJsonObject().get("highlight_id").getAsInt(),
                                            hi.getAsJsonObject().get("text_id").getAsInt(),
                                            hi.getAsJsonObject().get("highlight_description").getAsString(),
                                            hi.getAsJsonObject().get("highlight_text").getAsString(),
                                            gson.toJson(tagTitles),
                                            hi.getAsJsonObject().get("highlight_color").getAsInt(),
                                            hi.getAsJsonObject().get("highlight_start").getAsInt(),
                                            hi.getAsJsonObject().get("highlight_end").getAsInt(),
                                            hi.getAsJsonObject().get("sharh").getAsInt(),
                                            hi.getAsJsonObject().get("bookid").getAsInt(),
                                            1,
                                            0
                                    );
                                    db.addHighlightId(highlight);
                                    shared.edit().putBoolean("getHighlights", true).apply();
                                }


                                for (JsonElement not : notes) {
                                    ArrayList<String> tagTitles = new ArrayList<>();
                                    Highlight highlight = new Highlight(not.getAsJsonObject().get("not_id").getAsInt(),
                                            not.getAsJsonObject().get("text_id").getAsInt(),
                                            not.getAsJsonObject().get("not_text_user").getAsString(),
                                            not.getAsJsonObject().get("not_text").getAsString(),
                                            gson.toJson(tagTitles),
                                            5,
                                            not.getAsJsonObject().get("notstart").getAsInt(),
                                            not.getAsJsonObject().get("end").getAsInt(),
                                            not.getAsJsonObject().get("sharh").getAsInt(),
                                            not.getAsJsonObject().get("bookid").getAsInt(),
                                            1,
                                            0

                                    );

                                    db.addHighlightId(highlight);

                                }


                            }

                        }
                    }
                });
    }

    /**
     * Downloads the user's tag rows (id, title, hid, public) into the local tag table; any
     * successful insert sets getHighlights.
     */
    void addTagsToDatabase() {
        Tools.log("devTag", "onMethod");
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/Tags")
                .setBodyParameter("token", shared.getString("token", "token"))
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            Tools.log("devTag", "onION");
                            JsonArray data = result.get("data").getAsJsonArray();
                            for (
                                    JsonElement dat : data) {
                                // addTag reports whether the row was stored, and only then is the
                                // flag set.
                                final boolean success = db.addTag(dat.getAsJsonObject().get("id").getAsInt(),
                                        dat.getAsJsonObject().get("title").getAsString(),
                                        dat.getAsJsonObject().get("hid").getAsInt(),
                                        dat.getAsJsonObject().get("public").getAsInt()

                                );
                                if (success) {
                                    Tools.log("devTag", "successDatabase");
                                    shared.edit().putBoolean("getHighlights", true).apply();
                                } else {
                                    Tools.log("devTag", "faildDatabase");

                                }

                            }
                            Gson gson = new Gson();
                        } else {

                            Tools.log("retriveHighlights", "onCompleted: " + e.getMessage());
                        }
                    }
                });

    }

    /**
     * Schedules one reminder through WorkManager when reminders are on (the default) and some
     * Leitner card is active, otherwise cancels it. The time is
     * LEITNER_NOTIF_HOURE:LEITNER_NOTIF_MINUTE, default 20:00, today or tomorrow if already past.
     * Unique work with REPLACE keeps a single pending request however often this runs.
     */
    private void checkLeitnerReminder() {
        if (shared.getBoolean("LEITNER_NOTIF_ACTIVE", true)) {
            if (db.getActiveLeitnersCount() == 0) {
                WorkManager.getInstance(this).cancelAllWorkByTag("notificationWork");
                Log.d(TAG, "checkLeitnerReminder: INACTIVE");
            } else {
                Log.d(TAG, "checkLeitnerReminder: ACTIVE");

                Calendar currentCalendar = Calendar.getInstance();
                Calendar reminderCalendar = Calendar.getInstance();
                reminderCalendar.set(Calendar.HOUR_OF_DAY, shared.getInt("LEITNER_NOTIF_HOURE",20));
                reminderCalendar.set(Calendar.MINUTE, shared.getInt("LEITNER_NOTIF_MINUTE", 0));
                reminderCalendar.set(Calendar.SECOND, 0);

                // Example: at 21:30 the 20:00 target has passed, so it moves to tomorrow and the
                // delay is 22.5 hours, 81000000 ms.
                if (reminderCalendar.before(currentCalendar)) {
                    reminderCalendar.add(Calendar.HOUR_OF_DAY, 24);
                }

                long timeDiff = reminderCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();

                OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(NotifyWorker.class)
                        .setInitialDelay(timeDiff, TimeUnit.MILLISECONDS)
                        .addTag("notificationWork")
                        .build();
                WorkManager.getInstance(this).enqueueUniqueWork("notificationWork", ExistingWorkPolicy.REPLACE, notificationWork);
            }
        } else {
            WorkManager.getInstance(this).cancelAllWorkByTag("notificationWork");
        }
    }

    /**
     * Pushes local Leitner changes: new cards go out with id 0 and get their server id and tag
     * keys from the reply, edited cards resend level, answer and tags under their server id, and
     * deleted cards are removed locally only after delLeitner answers done true. Each card is its
     * own request, so a failure leaves only that card for the next sync.
     */
    private void syncLeitners() {
        List<Leitner> notSyncedLeitners = db.getNotSyncedLeitners();
        List<Leitner> editedLeitners = db.getEditedLeitners();
        List<Leitner> deletedLeitners = db.getDeletedLeitners();

        // This is for sending new leitners to server.
        for (Leitner leitner : notSyncedLeitners) {
            // The default 2 covers WORD; the codes match the catid switch in addLeitnersToDb.
            String catId = "2"; // Word

            switch (leitner.getLeitnerType()) {
                case TEST:
                    catId = "3"; // Test
                    break;
                case HIGHLIGHT:
                    catId = "1"; // Highlight
                    break;
                case DESCRIPTIVE:
                    catId = "4"; // Descriptive
                    break;
            }

            Ion.with(this)
                    .load(Tools.getMainAddress() + "api/v2/addLeitner")
                    .setBodyParameter("token", "token")
                    .setBodyParameter("mac", Tools.getMacAddr(this))
                    .setBodyParameter("id", "0")
                    .setBodyParameter("bookid", "" + leitner.getBookId())
                    .setBodyParameter("lid", "1")
                    .setBodyParameter("catid", catId)
                    .setBodyParameter("level", "" + leitner.getLevel())
                    .setBodyParameter("title", leitner.getQuestion())
                    .setBodyParameter("description", leitner.getAnswer())
                    .setBodyParameter("answertrue", leitner.isiKnow() ? "1" : "0")
                    .setBodyParameter("tag", leitner.getTags())
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (result != null) {
                                if (result.get("done") != null) {
                                    if (result.get("done").getAsBoolean()) {
                                        if (result.get("data") != null) {
                                            // A done reply may lack data; the card is still marked
                                            // synced, only without a server id.
                                            int newLeitnerId = result.get("data").getAsJsonObject().get("id").getAsInt();
                                            leitner.setServerId(newLeitnerId);
                                            db.updateLeitnerTagId(leitner.getId(), leitner.getServerId());
                                        }

                                        // 2 is the synced value, the same one downloaded cards
                                        // get.
                                        leitner.setSync(2);

                                        db.updateLeitner(leitner);
                                    }
                                } else {
                                    Tools.log("retriveHighlights", "onCompleted: " + result);
                                }
                            }
                        }
                    });
        }

        // This is for sending edited leitners to server.
        for (Leitner leitner : editedLeitners) {
            Ion.with(this)
                    .load(Tools.getMainAddress() + "api/v2/addLeitner")
                    .setBodyParameter("token", "token")
                    .setBodyParameter("mac", Tools.getMacAddr(this))
                    .setBodyParameter("id", "" + leitner.getServerId())
                    .setBodyParameter("level", "" + leitner.getLevel())
                    .setBodyParameter("answertrue", leitner.isiKnow() ? "1" : "0")
                    .setBodyParameter("tag", leitner.getTags())
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (result != null) {
                                if (result.get("done") != null) {
                                    if (result.get("done").getAsBoolean()) {
                                        leitner.setSync(2);

                                        db.updateLeitner(leitner);
                                    }
                                } else {
                                    Tools.log("retriveHighlights", "onCompleted: " + result);
                                }
                            }
                        }
                    });
        }

        // This is for deleting leitners on server.
        for (Leitner leitner : deletedLeitners) {
            Ion.with(this)
                    .load(Tools.getMainAddress() + "api/v2/delLeitner")
                    .setBodyParameter("token", "token")
                    .setBodyParameter("mac", Tools.getMacAddr(this))
                    .setBodyParameter("id", "" + leitner.getServerId())
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (result != null) {
                                if (result.get("done") != null) {
                                    if (result.get("done").getAsBoolean()) {
                                        db.deleteLeitner(leitner);
                                    }
                                } else {
                                    Tools.log("retriveHighlights", "onCompleted: " + result);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Pushes local highlight changes for a logged-in, online user: new ones are created on the
     * server and given its insert id through updateHighlightServerId, edited ones are resent with
     * their tags replaced, and deleted ones are removed on the server and then locally together
     * with their Leitner cards.
     */
    private void syncHighlights() {
        if (Tools.isOnline(MainMenu.this) && Tools.login(MainMenu.this)) {
            ArrayList<Highlight> highlightsNotSyncedAdd = db.getAllNewHighlightNotseenk(0);
            ArrayList<Highlight> highlightsNotSyncedEdit = db.getAllUpdatedHighlightNotseenk(0);
            ArrayList<Highlight> highlightsNotSyncedDeleted = db.getDeletedHighlight();

            for (Highlight highlight : highlightsNotSyncedAdd) {
                Tools.log("highlightId", "seenk " + highlight.seenk_server + " id " + highlight.highlight_id);
                // highlight_id 0 asks the server to create the row; the reply's insert_id is what
                // the local calls below receive.
                Ion.with(MainMenu.this)
                        .load(Tools.getMainAddress() + "api/v2/addHighlight")
                        .setBodyParameter("mac", Tools.getMacAddr(MainMenu.this))
                        .setBodyParameter("token", shared.getString("token", ""))
                        .setBodyParameter("highlight_id", "" + 0)
                        .setBodyParameter("text_id", "" + highlight.text_id)
                        .setBodyParameter("highlight_color", "" + highlight.highlight_color)
                        .setBodyParameter("highlight_title", "")
                        .setBodyParameter("highlight_text", highlight.highlight_title)
                        .setBodyParameter("highlight_description", highlight.highlight_text)
                        .setBodyParameter("highlight_start", "" + highlight.highlight_start)
                        .setBodyParameter("highlight_end", "" + highlight.highlight_end)
                        .setBodyParameter("sharh", "" + highlight.sharh)
                        .as(AddHighlightResponse.class)
                        .setCallback(new FutureCallback<AddHighlightResponse>() {
                            @Override
                            public void onCompleted(Exception e, AddHighlightResponse result) {
                                if (result != null && result.isDone()) {
                                    Tools.log("highlightId", "succeccs " + result.getData().getInsert_id());
                                    // Leitner cards pointing at the local id move to the insert id
                                    // first, then the highlight row, and the state update is
                                    // addressed by the insert id.
                                    db.updateLeitnerHighlightId(highlight.highlight_id, result.getData().getInsert_id());
                                    db.updateHighlightServerId(highlight.highlight_id, result.getData().getInsert_id());
                                    db.updateHighlightState(result.getData().getInsert_id(), 0, 1);
                                    Tools.log("highlightId", "succeccs database");

                                    Gson gson = new Gson();
                                    Type tagsType = new TypeToken<ArrayList<String>>(){}.getType();
                                    // highlight_tags holds a JSON array of tag titles; each
                                    // becomes an AddTagBody for the insert id, all sent in one
                                    // addHighTag call whose reply is ignored.
                                    ArrayList<String> tags = gson.fromJson(highlight.highlight_tags, tagsType);

                                    List<AddTagBody> addTagBodyList = new ArrayList<>();
                                    for (String tag : tags) {
                                        addTagBodyList.add(new AddTagBody(0, result.getData().getInsert_id(), tag, 0));
                                    }

                                    Ion.with(MainMenu.this)
                                            .load(Tools.getMainAddress() + "api/v2/addHighTag")
                                            .setBodyParameter("mac", Tools.getMacAddr(MainMenu.this))
                                            .setBodyParameter("token", shared.getString("token", ""))
                                            .setBodyParameter("hightag_id", "" + 0)
                                            .setBodyParameter("highlight_id", "" + result.getData().getInsert_id())
                                            .setBodyParameter("hightag_title", "*")
                                            .setBodyParameter("public", "0")
                                            .setBodyParameter("tags", gson.toJson(addTagBodyList))
                                            .asJsonObject()
                                            .setCallback(new FutureCallback<JsonObject>() {
                                                @Override
                                                public void onCompleted(Exception e, JsonObject result) {

                                                }
                                            });
                                }
                            }
                        });
            }

            // For each edited highlight the tag list is fetched first and all other work runs
            // inside that callback, even when the fetch fails; tagIds then stays empty, so the
            // highlight and its new tags are still sent but no old tag is deleted.
            for (Highlight highlight : highlightsNotSyncedEdit) {
                List<String> tagIds = new ArrayList<>();
                // Collect the server ids of this highlight's current tags so they can be removed after the update
                Ion.with(MainMenu.this)
                        .load(Tools.getMainAddress() + "api/v2/tags")
                        .setBodyParameter("mac", Tools.getMacAddr(MainMenu.this))
                        .setBodyParameter("token", shared.getString("token", ""))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (result != null) {
                                    Tools.log("updatedHighlights", "Sync Server Successful");
                                    JsonArray tagsArray = result.getAsJsonArray("data");

                                    for (int i = 0; i < tagsArray.size(); i++) {
                                        // Only tags whose hid equals this highlight's id are
                                        // collected.
                                        if (tagsArray.get(i).getAsJsonObject().get("hid").getAsInt() == highlight.highlight_id) {
                                            tagIds.add(tagsArray.get(i).getAsJsonObject().get("id").getAsString());
                                        }
                                    }
                                }

                Gson gson = new Gson();
                Type tagsType = new TypeToken<ArrayList<String>>(){}.getType();
                ArrayList<String> tags = gson.fromJson(highlight.highlight_tags, tagsType);

                List<AddTagBody> addTagBodyList = new ArrayList<>();
                for (String tag : tags) {
                    addTagBodyList.add(new AddTagBody(0, highlight.highlight_id, tag, 0));
                }

                // Edits resend under the existing highlight_id, with sharh sent as 0.
                Ion.with(MainMenu.this)
                        .load(Tools.getMainAddress() + "api/v2/addHighlight")
                        .setBodyParameter("mac", Tools.getMacAddr(MainMenu.this))
                        .setBodyParameter("token", shared.getString("token", ""))
                        .setBodyParameter("highlight_id", "" + highlight.highlight_id)
                        .setBodyParameter("text_id", "" + highlight.text_id)
                        .setBodyParameter("highlight_color", "" + highlight.highlight_color)
                        .setBodyParameter("highlight_title", "")
                        .setBodyParameter("highlight_text", highlight.highlight_title)
                        .setBodyParameter("highlight_description", highlight.highlight_text)
                        .setBodyParameter("highlight_start", "" + highlight.highlight_start)
                        .setBodyParameter("highlight_end", "" + highlight.highlight_end)
                        .setBodyParameter("sharh", "" + 0)
                        .as(AddHighlightResponse.class)
                        .setCallback(new FutureCallback<AddHighlightResponse>() {
                            @Override
                            public void onCompleted(Exception e, AddHighlightResponse result) {
                                if (result != null && result.isDone()) {
                                    Tools.log("updateHihllight", "succeccs " + result.getData().getInsert_id());
                                    // Old tags are deleted only after the update succeeds, and
                                    // only the ids collected before it, so the tags added just
                                    // after are not among them.
                                    if (db.updateHighlightState(highlight.highlight_id, 0, 1)) {
                                        Tools.log("updateHihllight", "succeccs database");
                                    }

                                    for (String tagId : tagIds) {
                                        Ion.with(MainMenu.this)
                                                .load(Tools.getMainAddress() + "api/v2/deleteItem")
                                                .setBodyParameter("mac", Tools.getMacAddr(MainMenu.this))
                                                .setBodyParameter("token", shared.getString("token", ""))
                                                .setBodyParameter("id", tagId)
                                                .setBodyParameter("item", "tag")
                                                .asJsonObject()
                                                .setCallback(new FutureCallback<JsonObject>() {
                                                    @Override
                                                    public void onCompleted(Exception e, JsonObject result) {
                                                        if (result != null) {
                                                            Tools.log("deleteTag", "Success");
                                                        } else {
                                                            Tools.log("deleteTag", e.getMessage());
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        });

                // Sent right after the update request, without waiting for its reply.
                Ion.with(MainMenu.this)
                        .load(Tools.getMainAddress() + "api/v2/addHighTag")
                        .setBodyParameter("mac", Tools.getMacAddr(MainMenu.this))
                        .setBodyParameter("token", shared.getString("token", ""))
                        .setBodyParameter("hightag_id", "" + 0)
                        .setBodyParameter("highlight_id", "" + highlight.highlight_id)
                        .setBodyParameter("hightag_title", "*")
                        .setBodyParameter("public", "0")
                        .setBodyParameter("tags", gson.toJson(addTagBodyList))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (result != null) {
                                    Tools.log("AddTags", "Successfull");
                                } else {
                                    Tools.log("AddTags", e.getMessage());
                                }
                            }
                        });
                            }
                        });
            }

            // Any reply, done or not, removes the local row and marks its Leitner cards deleted;
            // no reply keeps the row for the next sync.
            for (Highlight highlight : highlightsNotSyncedDeleted) {
                Ion.with(MainMenu.this)
                        .load(Tools.getMainAddress() + "api/v2/deleteItem")
                        .setBodyParameter("mac", Tools.getMacAddr(MainMenu.this))
                        .setBodyParameter("token", shared.getString("token", ""))
                        .setBodyParameter("id", "" + highlight.highlight_id)
                        .setBodyParameter("item", "highlight")
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (result != null) {
                                    Tools.log("deleteHihglight", "Success");
                                    db.setLeitnerDeleted(highlight.highlight_id);
                                    db.deleteHighlight(highlight.highlight_id);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Uploads locally added bookmark words and, on done true, marks each synced and stores the
     * server's dicid as its id; deleted words are removed on the server by that id and then
     * locally.
     */
    private void syncBookmarkWords() {
        List<Word> notSyncedBookmarkWords = db.getNotSyncedBookmarkWords();
        List<Word> deletedBookmarkWords = db.getDeletedBookmarkWords();

        for (Word word : notSyncedBookmarkWords) {
            // The default 3 to 1 is the ar-fa pair; ar-ar sends 3 to 3 and fa-ar 1 to 3, the
            // reverse of addBookmarkWordsToDb's mapping.
            String fromLang = String.valueOf(3);
            String toLang = String.valueOf(1);

            switch (word.getTranslate()) {
                case "ar-ar":
                    fromLang = String.valueOf(3);
                    toLang = String.valueOf(3);
                    break;

                case "fa-ar":
                    fromLang = String.valueOf(1);
                    toLang = String.valueOf(3);
                    break;
            }

            Ion.with(this)
                    .load(Tools.getMainAddress() + "api/v2/getUserKalameh")
                    .setBodyParameter("mac", Tools.getMacAddr(this))
                    .setBodyParameter("token", shared.getString("token", "token"))
                    .setBodyParameter("kalameh", word.getSource())
                    .setBodyParameter("translate", word.getTarget())
                    .setBodyParameter("fromlang", fromLang)
                    .setBodyParameter("tolang", toLang)
                    .setBodyParameter("bookid", String.valueOf(word.getBookId()))
                    .setBodyParameter("dicid", "0")
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (result != null && result.get("done").toString().equals("true")) {
                                // Both updates are keyed by the word's text and book id.
                                db.setBookmarkWordSync(word.getSource(), word.getBookId());
                                db.setBookmarkWordId(word.getSource(), word.getBookId(), result.get("dicid").getAsInt());
                            }
                        }
                    });
        }

        for (Word word : deletedBookmarkWords) {
            Ion.with(this)
                    .load(Tools.getMainAddress() + "api/v2/DeleteUserKalameh")
                    .setBodyParameter("mac", Tools.getMacAddr(this))
                    .setBodyParameter("token", shared.getString("token", "token"))
                    .setBodyParameter("dicid", String.valueOf(word.getId()))
                    .setBodyParameter("bookid", String.valueOf(word.getBookId()))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (result != null && result.get("done").toString().equals("true")) {
                                Tools.log(TAG, "onResponse:deleteWordFromServer " + result);
                                db.deleteBookmarkWord(word.getSource(), word.getBookId());
                            }
                        }
                    });
        }
    }

    /**
     * The installed versionName, or an empty string if the package lookup fails; init compares it
     * with the stored APP_VERSION.
     */
    private String getAppVersion() {
        String versionName;

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }

        return versionName;
    }
}
