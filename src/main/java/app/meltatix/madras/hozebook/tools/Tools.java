/*
 * Static helpers shared across the app. Most of them read or write the one SharedPreferences file
 * named "Prefs", which holds the login state, the token, profile fields and onboarding flags.
 * Account data comes in through setData and settocken and is cleared by deleteData. It is read
 * back by login, by getMacAddr and by buybook, which posts a purchase with Ion and records the
 * book locally when the server confirms it. Guided tours chain one prompt after another through
 * listener callbacks: each step starts the next only when its target is tapped, and the menu steps
 * write completion flags when the user leaves. The rest are independent utilities: zip extraction
 * kept inside a destination, connectivity probes, device identifiers, status bar and screen
 * metrics, Persian text formatting, and rendering text onto an image file.
 */
package app.meltatix.madras.hozebook.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.dialog.updateDetailDialog;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import static android.content.Context.MODE_PRIVATE;

/**
 * Every member is static. State lives only in SPInstance's cached field and in the "Prefs" file,
 * which most methods open by name with MODE_PRIVATE. Context.getSharedPreferences returns the
 * shared store for a given name, so values written through SPInstance and through the direct calls
 * below are visible to each other.
 */
public class Tools {


    /**
     * Lazily caches one SharedPreferences handle for the "Prefs" file, so callers without a
     * Context can still reach it. It relies on Font.getContext() returning a usable Context the
     * first time getSP runs.
     */
    public static class SPInstance {


        /**
         * Null until the first getSP call. After that it holds the handle for the rest of the
         * process, because nothing in this class resets it.
         */
        private static SharedPreferences sharedPreferences;


        public static SharedPreferences getSP() {

            // The Context is requested only on demand, not at class load. The null check is
            // unsynchronised: two threads racing here would both call getSharedPreferences, which
            // returns the store for that name, so the later assignment stores an equivalent
            // handle.
            if (sharedPreferences == null)
                sharedPreferences = Font.getContext().getSharedPreferences("Prefs", Context.MODE_PRIVATE);


            return sharedPreferences;
        }
    }


    /**
     * Key names for the "Prefs" store, grouped by feature. Each constant's value equals its own
     * name except LEITNER_REVIEW_DISTANCE, whose stored key is "REVIEW_DISTANCE". Code that uses
     * the literal name instead of the constant would therefore miss that value. Several keys used
     * in this class, such as "login", "token", "firstLearn" and "showNewGuide", are written as
     * string literals and do not appear here.
     */
    public static class SPREF_TAG {

//        general

        public static final String TRANSLATE_DEFAULT = "TRANSLATE_DEFAULT";
        public static final String ENABLE_DICTIONARY = "ENABLE_DICTIONARY";
        public static final String ONLINE_DICTIONARY = "ONLINE_DICTIONARY";

        /**
         * Unlike the surrounding constants, these three hold hyphenated language-pair strings that
         * differ from their identifiers. Renaming the identifier is harmless, but editing the
         * string changes what is stored or compared.
         */
        public static final String FA_AR = "fa-ar";
        public static final String AR_FA = "ar-fa";
        public static final String AR_AR = "ar-ar";

        public static final String MOBILE_ID = "MOBILE_ID";

        public static final String ALREADY_LOGGED_IN = "ALREADY_LOGGED_IN";

//        notif Leitner

        public static final String LEITNER_NOTIF_HOURE = "LEITNER_NOTIF_HOURE";
        public static final String LEITNER_NOTIF_MINUTE = "LEITNER_NOTIF_MINUTE";
        public static final String LEITNER_NOTIF_ACTIVE = "LEITNER_NOTIF_ACTIVE";

//                Color Index

        public static final String WHITE_COLOR = "WHITE_COLOR";
        public static final String BLACK_COLOR = "BLACK_COLOR";
        public static final String GRAY_COLOR = "GRAY_COLOR";
        public static final String BROWN_COLOR = "BROWN_COLOR";

//                player audio

        public static final String AUDIO_BOOK_ID = "AUDIO_BOOK_ID";
        public static final String AUDIO_BOOK_IMG = "AUDIO_BOOK_IMG";
        public static final String AUDIO_BOOK_NAME = "AUDIO_BOOK_NAME";
        public static final String AUDIO_BOOK_PAGE = "AUDIO_BOOK_PAGE";
        public static final String AUDIO_BOOK_PAGE_INT = "AUDIO_BOOK_PAGE_INT";
        public static final String AUDIO_NAME = "AUDIO_NAME";
        public static final String AUDIO_URL = "AUDIO_URL";
        public static final String AUDIO_BOOK_PARAGRAPH_ID = "AUDIO_BOOK_PARAGRAPH_ID";
        public static final String PLAYER_IS_PREPARING = "PLAYER_IS_PREPARING";
        public static final String PLAYER_IS_PAUSE = "PLAYER_IS_PAUSE";
        public static final String PLAYER_IS_ACTIVE = "PLAYER_IS_ACTIVE";
        public static final String BOOK_SOUND_SIZE = "BOOK_SOUND_SIZE";

//                book detail

        public static final String BACKGROUND_COLOR = "BACKGROUND_COLOR";
        public static final String FONT_SIZE = "FONT_SIZE";
        public static final String LINE_SPACE_SIZE = "LINE_SPACE_SIZE";
        public static final String FONT_ON = "FONT_ON";
        public static final String FONT_UP_OFF = "FONT_UP_OFF";
        public static final String FONT_DOWN_OFF = "FONT_DOWN_OFF";
        public static final String LINE_SPACE_ON = "LINE_SPACE_ON";
        public static final String LINE_SPACE_UP_OFF = "LINE_SPACE_UP_OFF";
        public static final String LINE_SPACE_DOWN_OFF = "LINE_SPACE_DOWN_OFF";
        public static final String FONT_STATE = "FONT_STATE";
        public static final String LINE_SPACE_STATE = "LINE_SPACE_STATE";
        public static final String SHOW_HIGHLIGHT = "SHOW_HIGHLIGHT";
        public static final String SHOW_ERAB = "SHOW_ERAB";

//                leitner

        public static final String LEITNER_REVIEW_DISTANCE = "REVIEW_DISTANCE";
        public static final String LEITNER_RESET = "LEITNER_RESET";
//                version

        public static final String APP_VERSION = "APP_VERSION";

        public static final String GET_LEITNERS_FROM_SERVER = "GET_LEITNERS_FROM_SERVER";

        public static final String GET_BOOKMARK_WORDS_FROM_SERVER = "GET_BOOKMARK_WORDS_FROM_SERVER";

        public static final String OFFLINE_DICTIONARY_DOWNLOADED = "OFFLINE_DICTIONARY_DOWNLOADED";
        public static final String SUGGEST_DOWNLOAD_OFFLINE_DICTIONARY = "SUGGEST_DOWNLOAD_OFFLINE_DICTIONARY";
        public static final String OFFLINE_DICTIONARY_DOWNLOADED_DATE = "OFFLINE_DICTIONARY_DOWNLOADED_DATE";
        public static final String GET_MY_BOOKS_FIRST_LOAD = "GET_MY_BOOKS_FIRST_LOAD";

    }

    /**
     * Compresses the bitmap into memory with the given format and quality, then returns the bytes
     * as Base64 text. A null image skips compression, so the empty buffer encodes to an empty
     * string instead of throwing. Base64.DEFAULT wraps the output with line breaks, which
     * decodeBase64 accepts.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        if (image != null) {
            image.compress(compressFormat, quality, byteArrayOS);
        }
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Reverses encodeToBase64; flag 0 is Base64.DEFAULT, so line-wrapped input decodes. Malformed
     * Base64 makes Base64.decode throw IllegalArgumentException. Valid Base64 that is not an image
     * makes BitmapFactory return null, so callers must handle both outcomes.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Returns a new, empty, mutable list on every call, so adding to one result never affects
     * another.
     */
    public static ArrayList<Book> addData() {
        return new ArrayList<>();
    }

    /**
     * Asks ConnectivityManager for the active network and returns true when one exists and is
     * connected or still connecting. It inspects only the link state, so a connected network with
     * no working internet still yields true. No active network yields false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Probes real reachability by running the system ping binary once against a public host,
     * unlike isOnline, which only checks the link.
     */
    public static Boolean isDataAvailable() {
        Runtime runtime = Runtime.getRuntime();
        try {

            Process pingProcess = runtime.exec("ping -c 1 www.google.com");
            // waitFor blocks the calling thread until ping exits, which can take seconds when the
            // network is down. Exit code 0 means a reply came back and maps to true. Any other
            // code maps to false, as does any exception, such as a missing binary or an
            // interrupted thread.
            int exitValue = pingProcess.waitFor();

            return exitValue == 0;

        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Extracts every entry of zipFile under destFolder and returns true. On any failure, including
     * an entry that would land outside the destination, it logs and returns false. Entry names are
     * joined to destFolder by plain string concatenation, so "/data/x" plus "a.txt" gives
     * "/data/xa.txt"; extractionBase accepts this because it then checks against the parent,
     * /data. Files extracted before a failure stay in place. The declared IOException never
     * reaches the caller, because the outer catch takes every Exception.
     */
    public static boolean unzip(String zipFile, String destFolder) throws IOException {
        try {
            File file = new File(destFolder);
            // Creates the destination and any missing parents first. The result of mkdirs is not
            // checked, so a failure only shows later, when a FileOutputStream cannot be opened.
            if (!file.exists()) {
                file.mkdirs();
            }
            // Computed once before the loop, so every entry is compared with the same base folder.
            File baseDir = extractionBase(destFolder);
            ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze;
            try {
                while ((ze = zip.getNextEntry()) != null) {
                    String filename = ze.getName();
                    filename = destFolder + filename;
                    // Runs before the directory check, so directories and files are both tested.
                    // For example, "../out" under "/data/x/" canonicalises to "/data/out", which
                    // lacks the "/data/x/" prefix. The IOException then aborts the whole
                    // extraction and the method returns false.
                    if (!isInsideFolder(baseDir, new File(filename))) {
                        throw new IOException("Zip entry outside destination folder: " + ze.getName());
                    }
                    // Directory entries only create folders and then skip to the next entry. File
                    // entries below do not create their own parent folders. An archive that lists
                    // a file before its folder, or has no folder entries at all, makes the
                    // FileOutputStream fail and the method return false.
                    if (ze.isDirectory()) {
                        File fmd = new File(filename);
                        if (!fmd.isDirectory()) {
                            fmd.mkdirs();
                        }
                        continue;
                    }

                    // Opened with append set to false, so an existing file with the same name is
                    // truncated and overwritten.
                    FileOutputStream fout = new FileOutputStream(filename, false);
                    try {
                        int n;
                        // Copies one byte per read call. ZipInputStream returns -1 at the end of
                        // the current entry, even when more entries follow.
                        while ((n = zip.read()) != -1) {
                            fout.write(n);
                        }
                        // closeEntry moves the stream on for the next getNextEntry. The finally
                        // block closes the output file even when reading throws.
                        zip.closeEntry();
                    } finally {
                        fout.close();
                    }
                }
            } finally {
                zip.close();
            }
            return true;
        } catch (Exception e) {
            Tools.log("ZIPERROR", "Unzip exception " + e);
            return false;
        }
    }

    /**
     * Chooses the folder that extracted paths must stay within. An empty destFolder, or one ending
     * in a separator, is its own base. Otherwise the base is its parent, because unzip appends
     * entry names directly and files for "/data/x" land beside x in /data. An empty string
     * resolves against the working directory through getAbsoluteFile.
     */
    private static File extractionBase(String destFolder) {
        if (destFolder.isEmpty() || destFolder.endsWith("/") || destFolder.endsWith(File.separator)) {
            return new File(destFolder).getAbsoluteFile();
        }
        // getParentFile returns null only for a root path; in that case the absolute destination
        // itself is used as the base.
        File parent = new File(destFolder).getAbsoluteFile().getParentFile();
        return parent != null ? parent : new File(destFolder).getAbsoluteFile();
    }

    /**
     * Resolves both paths canonically, which removes ".." segments and follows symbolic links, and
     * then tests containment by string prefix.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding a separator before the prefix test stops "/data/xy" from counting as inside
        // "/data/x". A base that already ends in a separator, such as the root "/", is used
        // unchanged.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The exact base path also counts as inside, so an entry that resolves to the destination
        // folder itself is accepted.
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }


    /**
     * First step of the reading-screen tour, built on TapTargetView. It highlights the bookMenu
     * view with title and description in the vazir.ttf font. The context is cast to Activity, so
     * it must be one; activity supplies the view lookup. Tapping the target starts
     * learnReadingBook2, and the chain goes on through steps 3 and 4. cancelable is false, so
     * tapping outside the circle does not close the prompt.
     */
    public static void learnReadingBook(final Context context, final Activity activity) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        String permission = "مشاهده و جستجو در بین عناوین فهرست کتاب";
        SpannableString ss = new SpannableString(permission);

        TapTargetView.showFor((Activity) context,
                TapTarget.forView(activity.findViewById(R.id.bookMenu), "فهرست", ss)
                        // All options below are optional
                        .targetCircleColor(R.color.gold)   // Specify a color for the target circle
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .textTypeface(typeface)  // Specify a typeface for the text
                        .tintTarget(false),

                // This call is optional
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);      // This call is optional
                        // Each step opens the next only from onTargetClick, so the chain advances
                        // only when the user taps the highlighted view.
                        learnReadingBook2(context, activity);
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                        // An outer-circle tap only shows the reminder toast from resources, and
                        // the prompt stays open.
                        Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.toast_target_should_clicked), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        // onTargetDismissed only logs, so nothing is stored and the chain stops at
                        // this step.
                        Tools.log("TapTargetViewSample", "You dismissed me :(");
                    }
                });


    }


    /**
     * Second reading-screen step. It highlights the archive view and hands on to learnReadingBook3
     * when tapped. It repeats the first step's configuration, so style changes must be made in
     * each of these methods.
     */
    public static void learnReadingBook2(final Context context, final Activity activity) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        String permission = "دسترسی و مدیریت یاداشت\u200cها، لغات و صوت\u200cهای منتخب کتاب";
        SpannableString ss = new SpannableString(permission);

        TapTargetView.showFor((Activity) context,
                TapTarget.forView(activity.findViewById(R.id.archive), "بایگانی", ss)
                        // All options below are optional
                        .targetCircleColor(R.color.gold)   // Specify a color for the target circle
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .textTypeface(typeface)  // Specify a typeface for the text
                        .tintTarget(false),

                // This call is optional
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);      // This call is optional
                        learnReadingBook3(context, activity);
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                        Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.toast_target_should_clicked), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Tools.log("TapTargetViewSample", "You dismissed me :(");
                    }
                });


    }


    /**
     * Third reading-screen step. It highlights the setting view and continues to learnReadingBook4
     * when tapped.
     */
    public static void learnReadingBook3(final Context context, final Activity activity) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        String permission = "تنظیمات رنگ پس زمینه ، روشنایی، فاصله خطوط، نوع و اندازه قلم در کتاب";
        SpannableString ss = new SpannableString(permission);

        TapTargetView.showFor((Activity) context,
                TapTarget.forView(activity.findViewById(R.id.setting), "تنظیمات", ss)
                        // All options below are optional
                        .targetCircleColor(R.color.gold)   // Specify a color for the target circle
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .textTypeface(typeface)  // Specify a typeface for the text
                        .tintTarget(false),

                // This call is optional
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);      // This call is optional


                        learnReadingBook4(context, activity);
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                        Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.toast_target_should_clicked), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Tools.log("TapTargetViewSample", "You dismissed me :(");
                    }
                });


    }


    /**
     * Last reading-screen step, highlighting searchIcon. Unlike the earlier steps, tapping the
     * target starts nothing further and records completion instead.
     */
    public static void learnReadingBook4(final Context context, final Activity activity) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        String permission = "جستجو در متن کتاب";
        SpannableString ss = new SpannableString(permission);

        TapTargetView.showFor((Activity) context,
                TapTarget.forView(activity.findViewById(R.id.searchIcon), "جستجو", ss)
                        // All options below are optional
                        .targetCircleColor(R.color.gold)   // Specify a color for the target circle
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .textTypeface(typeface)  // Specify a typeface for the text
                        .tintTarget(false),

                // This call is optional
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);      // This call is optional

                        // firstShowPageBook is written as 1 only here, so a user who leaves the
                        // tour at an earlier step never gets this flag. apply updates the
                        // in-memory value at once and writes to disk asynchronously.
                        SharedPreferences.Editor editor = context.getSharedPreferences("Prefs", MODE_PRIVATE).edit();
                        editor.putInt("firstShowPageBook", 1);
                        editor.apply();
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                        Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.toast_target_should_clicked), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Tools.log("TapTargetViewSample", "You dismissed me :(");
                    }
                });


    }


    /**
     * Entry point of the main-screen tour. It highlights btn_menu with TapTargetView, and on tap
     * switches to MaterialTapTargetPrompt steps for the menu's entries. lern5 ends by calling this
     * method, so the lern2 chain flows into it.
     */
    public static void learn(final Context context, final Activity activity) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        String permission = "دسترسی به امکانات و بخش\u200cهای مَدرَس";
        SpannableString ss = new SpannableString(permission);

        TapTargetView.showFor((Activity) context,
                TapTarget.forView(activity.findViewById(R.id.btn_menu), "منوی اصلی", ss)
                        // All options below are optional
                        .targetCircleColor(R.color.gold)   // Specify a color for the target circle
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .textTypeface(typeface)  // Specify a typeface for the text
                        .tintTarget(false),

                // This call is optional
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);      // This call is optional
                        ((AppCompatImageView) activity.findViewById(R.id.btn_menu)).callOnClick();

                        // Branches on the stored "login" flag. A logged-in user goes straight to
                        // the notes step. Others first see the login header prompt, whose tap
                        // leads to the same notes step. callOnClick just before runs btn_menu's
                        // own click handler before these prompts look up their target views.
                        if (login(activity)){
                            showHighlightTapTarget(activity);
                        }else {
                            loginTapTarget(activity);
                        }
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                        Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.toast_target_should_clicked), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Tools.log("TapTargetViewSample", "You dismissed me :(");
                    }
                });
    }


    /**
     * Highlights the text view in the navigation drawer's first header (index 0), so nav_view must
     * have at least one header. Its listener follows the pattern all menu prompts here share:
     * state 3 continues the tour, and states 8 and 10 stop it and record it as finished.
     */
    private static void loginTapTarget(final Activity activity) {


        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        TextView headerText = (TextView) headerView.findViewById(R.id.menu_headder_text);


        new MaterialTapTargetPrompt.Builder((Activity) activity)
                .setTarget(headerText)
                .setPrimaryText("ورود")
                .setSecondaryText("ثبت نام و یا ورود به حساب کاربری مَدرَس")
                .setBackgroundColour(activity.getResources().getColor(R.color.colorTargetTapBg))
                .setPrimaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setSecondaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setPrimaryTextSize(R.dimen.titleSize)
                .setSecondaryTextSize(R.dimen.messageSize)


                // Hide the prompt if the back button is pressed.
                .setBackButtonDismissEnabled(true)
                // Automatically hide the prompt if it loses focus, e.g. if it was partially
                // displayed on a touchable overlay.
                .setAutoDismiss(true)
                // Fill the screen with the prompt background
                .setPromptBackground(new FullscreenPromptBackground())
                // Set a rectangular shape as the focal area
                .setPromptFocal(new RectanglePromptFocal())
                // Set the focal area to listen to any touch events
                .setCaptureTouchEventOnFocal(true)
                // Set the focal area to listen to any touch events outside bounds
                .setCaptureTouchEventOutsidePrompt(true)
                // Set a listener to report state changes of the prompt (visibility, dismissal)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        // Tapping the header moves on to showHighlightTapTarget, the same step
                        // logged-in users reach directly from learn.
                        if (state == 3) {
                            showHighlightTapTarget((Activity) activity);

                        } else if (state == 8 || state == 10) {

                            // Leaving here stores firstLearn as true and showNewGuide as false in
                            // one apply. Every menu step writes the same pair when the user
                            // leaves, so quitting at any step marks the guide as seen.
                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);


                            editor.putBoolean("showNewGuide", false);

                            editor.apply();

                        }
                    }
                })
                // Show the prompt
                .show();

    }

    /**
     * Notes step, targeting highlightParent; a tap continues to showBookmarkWordsTapTarget. The
     * chain runs: login (only when logged out), notes, words, learning box, discount code, share,
     * app guide, support, social media.
     */
    private static void showHighlightTapTarget(final Activity activity) {

        RelativeLayout relativeLayout = activity.findViewById(R.id.highlightParent);


        new MaterialTapTargetPrompt.Builder((Activity) activity)
                .setTarget(relativeLayout)
                .setPrimaryText("یادداشت\u200cها")
                .setSecondaryText("دسترسی و مدیریت یادداشت\u200cها و یادداشت\u200cها")
                .setBackgroundColour(activity.getResources().getColor(R.color.colorTargetTapBg))
                .setPrimaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setSecondaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setPrimaryTextSize(R.dimen.titleSize)
                .setSecondaryTextSize(R.dimen.messageSize)


                // Hide the prompt if the back button is pressed.
                .setBackButtonDismissEnabled(true)
                // Automatically hide the prompt if it loses focus, e.g. if it was partially
                // displayed on a touchable overlay.
                .setAutoDismiss(true)
                // Fill the screen with the prompt background
                .setPromptBackground(new FullscreenPromptBackground())
                // Set a rectangular shape as the focal area
                .setPromptFocal(new RectanglePromptFocal())
                // Set the focal area to listen to any touch events
                .setCaptureTouchEventOnFocal(true)
                // Set the focal area to listen to any touch events outside bounds
                .setCaptureTouchEventOutsidePrompt(true)
                // Set a listener to report state changes of the prompt (visibility, dismissal)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        if (state == 3) {

                            showBookmarkWordsTapTarget(activity);


                        } else if (state == 8 || state == 10) {
                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);


                            editor.putBoolean("showNewGuide", false);

                            editor.apply();

                        }
                    }
                })
                // Show the prompt
                .show();


    }

    /**
     * Discount-code step, targeting discountParent; a tap leads to showShareAppTapTarget. The
     * chain order therefore differs from the order these methods appear in the file.
     */
    private static void showDiscountTapTarget(final Activity activity) {

        RelativeLayout relativeLayout = activity.findViewById(R.id.discountParent);


        new MaterialTapTargetPrompt.Builder((Activity) activity)
                .setTarget(relativeLayout)
                .setPrimaryText("ثبت کد تخفیف ")
                .setSecondaryText("ثبت و استفاده از کد\u200cهای تخفیف")
                .setBackgroundColour(activity.getResources().getColor(R.color.colorTargetTapBg))
                .setPrimaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setSecondaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setPrimaryTextSize(R.dimen.titleSize)
                .setSecondaryTextSize(R.dimen.messageSize)


                // Hide the prompt if the back button is pressed.
                .setBackButtonDismissEnabled(true)
                // Automatically hide the prompt if it loses focus, e.g. if it was partially
                // displayed on a touchable overlay.
                .setAutoDismiss(true)
                // Fill the screen with the prompt background
                .setPromptBackground(new FullscreenPromptBackground())
                // Set a rectangular shape as the focal area
                .setPromptFocal(new RectanglePromptFocal())
                // Set the focal area to listen to any touch events
                .setCaptureTouchEventOnFocal(true)
                // Set the focal area to listen to any touch events outside bounds
                .setCaptureTouchEventOutsidePrompt(true)
                // Set a listener to report state changes of the prompt (visibility, dismissal)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        if (state == 3) {

                            showShareAppTapTarget(activity);


                        } else if (state == 8 || state == 10) {


                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);


                            editor.putBoolean("showNewGuide", false);

                            editor.apply();
                        }
                    }
                })
                // Show the prompt
                .show();


    }

    /**
     * App-guide step, targeting guideParent; a tap leads to showSupportAppTapTarget.
     */
    private static void showAppGuideTapTarget(final Activity activity) {


        RelativeLayout relativeLayout = activity.findViewById(R.id.guideParent);


        new MaterialTapTargetPrompt.Builder((Activity) activity)
                .setTarget(relativeLayout)
                .setPrimaryText("راهنمای مَدرَس")
                .setSecondaryText("آشنایی با بخش\u200cها و امکانات مَدرَس ")
                .setBackgroundColour(activity.getResources().getColor(R.color.colorTargetTapBg))
                .setPrimaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setSecondaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setPrimaryTextSize(R.dimen.titleSize)
                .setSecondaryTextSize(R.dimen.messageSize)


                // Hide the prompt if the back button is pressed.
                .setBackButtonDismissEnabled(true)
                // Automatically hide the prompt if it loses focus, e.g. if it was partially
                // displayed on a touchable overlay.
                .setAutoDismiss(true)
                // Fill the screen with the prompt background
                .setPromptBackground(new FullscreenPromptBackground())
                // Set a rectangular shape as the focal area
                .setPromptFocal(new RectanglePromptFocal())
                // Set the focal area to listen to any touch events
                .setCaptureTouchEventOnFocal(true)
                // Set the focal area to listen to any touch events outside bounds
                .setCaptureTouchEventOutsidePrompt(true)
                // Set a listener to report state changes of the prompt (visibility, dismissal)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        if (state == 3) {

                            showSupportAppTapTarget(activity);


                        } else if (state == 8 || state == 10) {


                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);


                            editor.putBoolean("showNewGuide", false);

                            editor.apply();
                        }
                    }
                })
                // Show the prompt
                .show();


    }

    /**
     * Share step, targeting shareParent; a tap leads to showAppGuideTapTarget.
     */
    private static void showShareAppTapTarget(final Activity activity) {

        RelativeLayout relativeLayout = activity.findViewById(R.id.shareParent);


        new MaterialTapTargetPrompt.Builder((Activity) activity)
                .setTarget(relativeLayout)
                .setPrimaryText("دعوت از دوستان")
                .setSecondaryText("ارسال لینک دانلود و معرفی مَدرَس به دوستان")
                .setBackgroundColour(activity.getResources().getColor(R.color.colorTargetTapBg))
                .setPrimaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setSecondaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setPrimaryTextSize(R.dimen.titleSize)
                .setSecondaryTextSize(R.dimen.messageSize)


                // Hide the prompt if the back button is pressed.
                .setBackButtonDismissEnabled(true)
                // Automatically hide the prompt if it loses focus, e.g. if it was partially
                // displayed on a touchable overlay.
                .setAutoDismiss(true)
                // Fill the screen with the prompt background
                .setPromptBackground(new FullscreenPromptBackground())
                // Set a rectangular shape as the focal area
                .setPromptFocal(new RectanglePromptFocal())
                // Set the focal area to listen to any touch events
                .setCaptureTouchEventOnFocal(true)
                // Set the focal area to listen to any touch events outside bounds
                .setCaptureTouchEventOutsidePrompt(true)
                // Set a listener to report state changes of the prompt (visibility, dismissal)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        if (state == 3) {

                            showAppGuideTapTarget(activity);


                        } else if (state == 8 || state == 10) {


                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);


                            editor.putBoolean("showNewGuide", false);

                            editor.apply();
                        }
                    }
                })
                // Show the prompt
                .show();


    }

    /**
     * Prompt for updateParent. A tap (state 3) starts no further step, so reaching it ends any
     * chain. Leaving through states 8 or 10 writes the same completion flags as the other steps.
     */
    private static void showUpdateAppTapTarget(final Activity activity) {


        RelativeLayout relativeLayout = activity.findViewById(R.id.updateParent);


        new MaterialTapTargetPrompt.Builder((Activity) activity)
                .setTarget(relativeLayout)
                .setPrimaryText("پشتیبانی")
                .setSecondaryText("سوالات متداول کاربران و ارتباط آنلاین با کارشناسان پشتیبانی")
                .setBackgroundColour(activity.getResources().getColor(R.color.colorTargetTapBg))
                .setPrimaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setSecondaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setPrimaryTextSize(R.dimen.titleSize)
                .setSecondaryTextSize(R.dimen.messageSize)


                // Hide the prompt if the back button is pressed.
                .setBackButtonDismissEnabled(true)
                // Automatically hide the prompt if it loses focus, e.g. if it was partially
                // displayed on a touchable overlay.
                .setAutoDismiss(true)
                // Fill the screen with the prompt background
                .setPromptBackground(new FullscreenPromptBackground())
                // Set a rectangular shape as the focal area
                .setPromptFocal(new RectanglePromptFocal())
                // Set the focal area to listen to any touch events
                .setCaptureTouchEventOnFocal(true)
                // Set the focal area to listen to any touch events outside bounds
                .setCaptureTouchEventOutsidePrompt(true)
                // Set a listener to report state changes of the prompt (visibility, dismissal)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        if (state == 3) {
                            // last step of the guide: nothing follows


                        } else if (state == 8 || state == 10) {


                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);


                            editor.putBoolean("showNewGuide", false);

                            editor.apply();
                        }
                    }
                })
                // Show the prompt
                .show();


    }

    /**
     * Support step, targeting supportParent; a tap leads to the final social-media step.
     */
    private static void showSupportAppTapTarget(final Activity activity) {


        RelativeLayout relativeLayout = activity.findViewById(R.id.supportParent);


        new MaterialTapTargetPrompt.Builder((Activity) activity)
                .setTarget(relativeLayout)
                .setPrimaryText("پشتیبانی")
                .setSecondaryText("سوالات متداول کاربران و ارتباط آنلاین با کارشناسان پشتیبانی")
                .setBackgroundColour(activity.getResources().getColor(R.color.colorTargetTapBg))
                .setPrimaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setSecondaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setPrimaryTextSize(R.dimen.titleSize)
                .setSecondaryTextSize(R.dimen.messageSize)


                // Hide the prompt if the back button is pressed.
                .setBackButtonDismissEnabled(true)
                // Automatically hide the prompt if it loses focus, e.g. if it was partially
                // displayed on a touchable overlay.
                .setAutoDismiss(true)
                // Fill the screen with the prompt background
                .setPromptBackground(new FullscreenPromptBackground())
                // Set a rectangular shape as the focal area
                .setPromptFocal(new RectanglePromptFocal())
                // Set the focal area to listen to any touch events
                .setCaptureTouchEventOnFocal(true)
                // Set the focal area to listen to any touch events outside bounds
                .setCaptureTouchEventOutsidePrompt(true)
                // Set a listener to report state changes of the prompt (visibility, dismissal)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        if (state == 3) {

                            showSocialMediaAppTapTarget(activity);


                        } else if (state == 8 || state == 10) {


                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);


                            editor.putBoolean("showNewGuide", false);

                            editor.apply();
                        }
                    }
                })
                // Show the prompt
                .show();


    }

    /**
     * Final step of the menu tour. It targets social_media_parent, a ConstraintLayout, where the
     * other steps target RelativeLayouts. Tapping it finishes the tour: it clicks btn_menu again,
     * records the guide as seen and may queue the update dialog.
     */
    private static void showSocialMediaAppTapTarget(final Activity activity) {


        ConstraintLayout constraintLayout = activity.findViewById(R.id.social_media_parent);


        new MaterialTapTargetPrompt.Builder((Activity) activity)
                .setTarget(constraintLayout)
                .setPrimaryText("شبکه\u200cهای اجتماعی مَدرَس")
                .setSecondaryText("برای دریافت کد\u200cهای تخفیف، اطلاع از بروزرسانی\u200cها و اخبار حوزه\u200cهای علمیه، ما را در شبکه\u200cهای اجتماعی دنبال کنید.")
                .setBackgroundColour(activity.getResources().getColor(R.color.colorTargetTapBg))
                .setPrimaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setSecondaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setPrimaryTextSize(R.dimen.titleSize)
                .setSecondaryTextSize(R.dimen.messageSize)


                // Fill the screen with the prompt background
                .setPromptBackground(new FullscreenPromptBackground())
                // Hide the prompt if the back button is pressed.
                .setBackButtonDismissEnabled(true)
                // Automatically hide the prompt if it loses focus, e.g. if it was partially
                // displayed on a touchable overlay.
                .setAutoDismiss(true)
                // Set a rectangular shape as the focal area
                .setPromptFocal(new RectanglePromptFocal())
                // Set the focal area to listen to any touch events
                .setCaptureTouchEventOnFocal(true)
                // Set the focal area to listen to any touch events outside bounds
                .setCaptureTouchEventOutsidePrompt(true)
                // Set a listener to report state changes of the prompt (visibility, dismissal)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        // The second callOnClick on btn_menu runs the menu button's handler once
                        // more, after the one at the tour's start. The flags written next match
                        // those written when quitting, so both endings leave the store in the same
                        // state.
                        if (state == 3) {

                            ((AppCompatImageView) activity.findViewById(R.id.btn_menu)).callOnClick();
                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);
                            editor.putBoolean("showNewGuide", false);
                            editor.apply();

                            // The update dialog shows only while "updateShowAlert" is not 1; a
                            // missing key reads as -1, so a fresh install sees it. Only cancelling
                            // the dialog stores 1. Closing it in a way that does not fire the
                            // cancel listener leaves it eligible after the next completed tour.
                            if (sharedPref.getInt("updateShowAlert", -1) != 1) {
                                // Posted with a 500 ms delay on a Handler bound to the calling
                                // thread's Looper, so the dialog is created half a second after
                                // this callback returns. The activity must still be alive by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDetailDialog alert = new updateDetailDialog(activity, activity);

                                        alert.show();

                                        // The listener is attached after show; that is enough,
                                        // because it only matters once the dialog is cancelled.
                                        // sharedPref is captured from the enclosing callback, so
                                        // the write goes to the same "Prefs" store that was read
                                        // above.
                                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                sharedPref.edit().putInt("updateShowAlert", 1).apply();
                                            }
                                        });
                                    }
                                }, 500);
                            }


                        } else if (state == 8 || state == 10) {


                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);

                            editor.putBoolean("showNewGuide", false);

                            editor.apply();
                        }
                    }
                })
                // Show the prompt
                .show();


    }


    /**
     * Words step, targeting wordsParent; a tap leads to showLeitnerTapTarget.
     */
    private static void showBookmarkWordsTapTarget(final Activity activity) {

        RelativeLayout relativeLayout = activity.findViewById(R.id.wordsParent);


        new MaterialTapTargetPrompt.Builder((Activity) activity)
                .setTarget(relativeLayout)
                .setPrimaryText("لغت\u200cها")
                .setSecondaryText("لغاتی را که از لغتنامه ذخیره می کنید در اینجا قرار می گیرد.")
                .setBackgroundColour(activity.getResources().getColor(R.color.colorTargetTapBg))
                .setPrimaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setSecondaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setPrimaryTextSize(R.dimen.titleSize)
                .setSecondaryTextSize(R.dimen.messageSize)


                // Fill the screen with the prompt background
                .setPromptBackground(new FullscreenPromptBackground())
                // Hide the prompt if the back button is pressed.
                .setBackButtonDismissEnabled(true)
                // Automatically hide the prompt if it loses focus, e.g. if it was partially
                // displayed on a touchable overlay.
                .setAutoDismiss(true)
                // Set a rectangular shape as the focal area
                .setPromptFocal(new RectanglePromptFocal())
                // Set the focal area to listen to any touch events
                .setCaptureTouchEventOnFocal(true)
                // Set the focal area to listen to any touch events outside bounds
                .setCaptureTouchEventOutsidePrompt(true)
                // Set a listener to report state changes of the prompt (visibility, dismissal)

                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        if (state == 3) {

                            showLeitnerTapTarget(activity);


                        } else if (state == 8 || state == 10) {
                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);
                            editor.putBoolean("showNewGuide", false);
                            editor.apply();
                        }
                    }
                })
                // Show the prompt
                .show();


    }

    /**
     * Learning-box step, targeting leitnerParent; a tap leads to showDiscountTapTarget.
     */
    private static void showLeitnerTapTarget(final Activity activity) {

        RelativeLayout relativeLayout = activity.findViewById(R.id.leitnerParent);


        new MaterialTapTargetPrompt.Builder((Activity) activity)
                .setTarget(relativeLayout)
                .setPrimaryText("جعبه یادگیری")
                .setSecondaryText("امکان یادگیری لغات،\u200c یادداشت\u200cها، سوالات تستی و تشریحی بر اساس مرور و تکرار زمانبندی شده")
                .setBackgroundColour(activity.getResources().getColor(R.color.colorTargetTapBg))
                .setPrimaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setSecondaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setPrimaryTextSize(R.dimen.titleSize)
                .setSecondaryTextSize(R.dimen.messageSize)


                // Fill the screen with the prompt background
                .setPromptBackground(new FullscreenPromptBackground())
                // Hide the prompt if the back button is pressed.
                .setBackButtonDismissEnabled(true)
                // Automatically hide the prompt if it loses focus, e.g. if it was partially
                // displayed on a touchable overlay.
                .setAutoDismiss(true)
                // Set a rectangular shape as the focal area
                .setPromptFocal(new RectanglePromptFocal())
                // Set the focal area to listen to any touch events
                .setCaptureTouchEventOnFocal(true)
                // Set the focal area to listen to any touch events outside bounds
                .setCaptureTouchEventOutsidePrompt(true)
                // Set a listener to report state changes of the prompt (visibility, dismissal)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        if (state == 3) {


                            showDiscountTapTarget(activity);


                        } else if (state == 8 || state == 10) {
                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);
                            editor.putBoolean("showNewGuide", false);

                            editor.apply();
                        }
                    }
                })
                // Show the prompt
                .show();


    }

    /**
     * Standalone prompt on any given view. It reuses the menu-tour styling but uses a rectangular
     * background and turns off dismissal by back button or loss of focus. Tapping the target
     * clicks btn_menu and stores firstLearn as true without touching showNewGuide. It then queues
     * the same update dialog as the social-media step. Other states are ignored, so no flag is
     * written for them.
     */
    public static void createExamTapTarget(final Activity activity, View view) {


        new MaterialTapTargetPrompt.Builder((Activity) activity)
                .setTarget(view)
                .setPrimaryText("شبکه های اجتماعی")
                .setSecondaryText("برای دریافت کدهای تخفیف، اخبار مربوط به مَدرَس و ... شبکه های اجتماعی ما را دنبال کنید")
                .setBackgroundColour(activity.getResources().getColor(R.color.colorTargetTapBg))
                .setPrimaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setSecondaryTextTypeface(Typeface.createFromAsset(activity.getAssets(), "vazir.ttf"))
                .setPrimaryTextSize(R.dimen.titleSize)
                .setSecondaryTextSize(R.dimen.messageSize)


                // Keep the prompt when the back button is pressed or it loses focus.
                .setBackButtonDismissEnabled(false)
                .setAutoDismiss(false)
                // Set a rectangular background
                .setPromptBackground(new RectanglePromptBackground())
                // Set a rectangular shape as the focal area
                .setPromptFocal(new RectanglePromptFocal())
                // Set the focal area to listen to any touch events
                .setCaptureTouchEventOnFocal(true)
                // Set the focal area to listen to any touch events outside bounds
                .setCaptureTouchEventOutsidePrompt(true)
                // Set a listener to report state changes of the prompt (visibility, dismissal)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        if (state == 3) {

                            ((AppCompatImageView) activity.findViewById(R.id.btn_menu)).callOnClick();
                            SharedPreferences sharedPref = activity.getSharedPreferences("Prefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("firstLearn", true);
                            editor.apply();


                            if (sharedPref.getInt("updateShowAlert", -1) != 1) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDetailDialog alert = new updateDetailDialog(activity, activity);

                                        alert.show();

                                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                sharedPref.edit().putInt("updateShowAlert", 1).apply();
                                            }
                                        });
                                    }
                                }, 500);
                            }


                        }
                    }
                })
                // Show the prompt
                .show();


    }


    /**
     * Start of the home-screen TapTargetView chain. It highlights the bell view; a tap runs lern3,
     * which runs lern5, which hands over to learn. lern4 is not part of this chain. Here the
     * outer-circle toast uses an inline string, while most steps use the
     * toast_target_should_clicked resource.
     */
    public static void lern2(final Context context, final Activity activity) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        String permission = "ثبت نام و یا ورود به حساب کاربری مَدرَس";
        SpannableString ss = new SpannableString(permission);

        TapTargetView.showFor((Activity) context,
                TapTarget.forView(activity.findViewById(R.id.bell), "ورود", ss)
                        // All options below are optional
                        .targetCircleColor(R.color.gold)   // Specify a color for the target circle
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .textTypeface(typeface)  // Specify a typeface for the text
                        .tintTarget(false),

                // This call is optional
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);      // This call is optional
                        lern3(context, activity);
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                        Toast.makeText(view.getContext(), "کلید نشان داده شده را لمس کنید", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Tools.log("TapTargetViewSample", "You dismissed me :(");
                    }
                });


    }

    /**
     * Second home-screen step, highlighting the message view; a tap continues to lern5, skipping
     * lern4.
     */
    public static void lern3(final Context context, final Activity activity) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        String permission = "سوالات متداول کاربران و ارتباط آنلاین با کارشناسان پشتیبانی";
        SpannableString ss = new SpannableString(permission);

        TapTargetView.showFor((Activity) context,
                TapTarget.forView(activity.findViewById(R.id.message), "پشتیبانی", ss)
                        // All options below are optional
                        .targetCircleColor(R.color.gold)   // Specify a color for the target circle
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .textTypeface(typeface)  // Specify a typeface for the text
                        .tintTarget(false),

                // This call is optional
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);      // This call is optional
                        lern5(context, activity);
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                        Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.toast_target_should_clicked), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Tools.log("TapTargetViewSample", "You dismissed me :(");
                    }
                });


    }

    /**
     * Standalone step on the suport view. Tapping it stores firstLearn as true. Unlike most steps,
     * an outer-circle tap shows no reminder toast.
     */
    public static void lern4(final Context context, final Activity activity) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        String permission = "در صورت یادداشت کردن و یا نوت برداری از متن کتاب میتوانید آنها را به صورت آنلاین ذخیره کنید تا همیشه به آنها دسترسی داشته باشید.";
        SpannableString ss = new SpannableString(permission);

        TapTargetView.showFor((Activity) context,
                TapTarget.forView(activity.findViewById(R.id.suport), "ذخیره ابری اطلاعات", ss)
                        // All options below are optional
                        .targetCircleColor(R.color.gold)   // Specify a color for the target circle
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .textTypeface(typeface)  // Specify a typeface for the text
                        .tintTarget(false),

                // This call is optional
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);      // This call is optional
                        SharedPreferences sharedPref = context.getSharedPreferences("Prefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("firstLearn", true);
                        editor.apply();
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Tools.log("TapTargetViewSample", "You dismissed me :(");
                    }
                });


    }

    /**
     * Third home-screen step, highlighting the search view. A tap starts learn, so the chain
     * continues into the menu tour. Its outer-circle handler also shows no toast.
     */
    public static void lern5(final Context context, final Activity activity) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        String permission = "جستجو در عناوین درسی و کتاب\u200cها";
        SpannableString ss = new SpannableString(permission);

        TapTargetView.showFor((Activity) context,
                TapTarget.forView(activity.findViewById(R.id.search), "جستجو", ss)
                        // All options below are optional
                        .targetCircleColor(R.color.gold)   // Specify a color for the target circle
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .textTypeface(typeface)  // Specify a typeface for the text
                        .tintTarget(false),

                // This call is optional
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);      // This call is optional

                        learn(context, activity);
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Tools.log("TapTargetViewSample", "You dismissed me :(");
                    }
                });


    }

    /**
     * Copies a user profile object into "Prefs". Each field is read with JsonElement.toString and
     * stripped of every double quote, so the JSON string "abc" is stored as abc and the number 25
     * as 25. A JSON null prints as null and is stored as an empty string.
     */
    public static void setData(JsonObject res, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("Prefs", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();


        // The id is read outside any try block. A response without "id" makes res.get return null,
        // and the NullPointerException reaches the caller before any other field is stored.
        editor.putString("id", res.get("id").toString().replace("\"", ""));
        editor.apply();

        Tools.log("OBJECT RESULT", res.toString());


        // displayname and fullname each have their own try block, so a missing one is logged under
        // "ERROR" and skipped without stopping the rest.
        try {
            String sinaDisplayname = res.get("displayname").toString().replace("\"", "");
            if (sinaDisplayname.equals("null")) {
                sinaDisplayname = "";
            }

            editor.putString("displayname", sinaDisplayname);
            editor.apply();
        } catch (Exception e) {

            Tools.log("ERROR", e.toString());

        }


        try {
            String sinaFullname = res.get("fullname").toString().replace("\"", "");
            if (sinaFullname.equals("null")) {
                sinaFullname = "";
            }

            editor.putString("displayname", sinaFullname);
            editor.apply();
        } catch (Exception e) {

            Tools.log("ERROR", e.toString());

        }


        // All remaining fields share one try block and are read in a fixed order, so the first
        // missing key throws and every later field keeps its old value. For example, a response
        // without "email" stores username, gender and age, but not tel through date.
        try {
            String sinaUsername = res.get("username").toString().replace("\"", "");
            if (sinaUsername.equals("null")) {
                sinaUsername = "";
            }

            editor.putString("username", sinaUsername);
            editor.apply();
            String sinaGender = res.get("gender").toString().replace("\"", "");
            if (sinaGender.equals("null")) {
                sinaGender = "";
            }

            editor.putString("gender", sinaGender);
            editor.apply();


            String sinaAge = res.get("age").toString().replace("\"", "");
            if (sinaAge.equals("null")) {
                sinaAge = "";
            }

            editor.putString("age", sinaAge);
            editor.apply();


            String sinaEmail = res.get("email").toString().replace("\"", "");
            if (sinaEmail.equals("null")) {
                sinaEmail = "";
            }

            editor.putString("email", sinaEmail);
            editor.apply();


            String sinaTel = res.get("tel").toString().replace("\"", "");
            if (sinaTel.equals("null")) {
                sinaTel = "";
            }

            editor.putString("tel", sinaTel);
            editor.apply();


            String sinaMelicode = res.get("national_code").toString().replace("\"", "");
            if (sinaMelicode.equals("null")) {
                sinaMelicode = "";
            }

            editor.putString("national_code", sinaMelicode);
            editor.apply();


            String sinaBirthday = res.get("birthday").toString().replace("\"", "");
            if (sinaBirthday.equals("null")) {
                sinaBirthday = "";
            }

            editor.putString("birthday", sinaBirthday);
            editor.apply();


            String sinaCity = res.get("city").toString().replace("\"", "");
            if (sinaCity.equals("null")) {
                sinaCity = "";
            }

            editor.putString("city", sinaCity);
            editor.apply();
            String sinaProvince = res.get("state").toString().replace("\"", "");
            if (sinaProvince.equals("null")) {
                sinaProvince = "";
            }

            editor.putString("state", sinaProvince);
            editor.apply();

            String sinaCountry = res.get("country").toString().replace("\"", "");
            if (sinaCountry.equals("null")) {
                sinaCountry = "";
            }

            editor.putString("country", sinaCountry);
            editor.apply();

            String sinaCode = res.get("postal_code").toString().replace("\"", "");
            if (sinaCode.equals("null")) {
                sinaCode = "";
            }

            editor.putString("postal_code", sinaCode);
            editor.apply();


            String sinaAddress = res.get("address").toString().replace("\"", "");
            if (sinaAddress.equals("null")) {
                sinaAddress = "";
            }

            editor.putString("address", sinaAddress);
            editor.apply();

            Tools.log("userAddress", sinaAddress);

            // avatar is reset to empty whenever the block gets this far. Each profile refresh
            // drops a stored avatar, and it must be set again through setimage.
            editor.putString("avatar", "");
            editor.apply();


            String sinaCreatedAt = res.get("date").toString().replace("\"", "");
            if (sinaCreatedAt.equals("null")) {
                sinaCreatedAt = "";
            }

            editor.putString("date", sinaCreatedAt);
            editor.apply();


        } catch (Exception e) {

            Tools.log("ERROR", e.toString());

        }

    }

    /**
     * Signs the user out locally: it blanks the profile strings in "Prefs" and sets "login" to
     * false, which login reads. The "token" and "displayname" keys are not touched and keep their
     * values.
     */
    public static void deleteData(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("Prefs", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("id", "");
        editor.apply();


        editor.putString("username", "");
        editor.apply();
        editor.putString("fullname", "");
        editor.apply();
        editor.putString("gender", "");
        editor.apply();
        editor.putString("age", "");
        editor.apply();
        editor.putString("email", "");
        editor.apply();
        editor.putString("tel", "");
        editor.apply();
        editor.putString("national_code", "");
        editor.apply();
        editor.putString("birthday", "");
        editor.apply();
        editor.putString("city", "");
        editor.apply();
        editor.putString("state", "");
        editor.apply();
        editor.putString("postal_code", "");
        editor.apply();
        editor.putString("address", "");
        editor.apply();
        editor.putString("avatar", "");
        editor.apply();
        editor.putString("date", "");
        editor.apply();


        editor.putBoolean("login", false);
        editor.apply();


        // Reads two cleared keys back for a log line. apply updates the in-memory map at once, so
        // the empty values are logged even if the disk write is still pending.
        Tools.log("test", sharedPref.getString("fullname", "") + " " + sharedPref.getString("address", ""));
    }

    /**
     * Stores the avatar string under "avatar". setData overwrites it with an empty string when its
     * block reaches that field.
     */
    public static void setimage(Context context, String image) {
        SharedPreferences sharedPref = context.getSharedPreferences("Prefs", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("avatar", image);
        editor.apply();
    }


    /**
     * Posts a purchase request for one book with Ion and reports the outcome in a right-to-left
     * Snackbar on the given view. The request sends getMacAddr's value as mac, the stored token
     * (empty if settocken never ran) and the book id. The callback runs asynchronously, and only a
     * success response adds the book to the local database.
     */
    public static void buybook(Context context, Book book, View view) {

        SharedPreferences[] dataSP = {context.getSharedPreferences("Prefs", MODE_PRIVATE)};
        DatabaseManager db = new DatabaseManager(context);

        String mac = Tools.getMacAddr(context);

        // The endpoint is the string from getMainAddress with the API path appended by plain
        // concatenation.
        Ion.with(context)
                .load(Tools.getMainAddress() + "/book/api/v2/buyBook")
                .setBodyParameter("mac", mac)
                .setBodyParameter("token", dataSP[0].getString("token", ""))
                .setBodyParameter("book_id", "" + book.getBookId())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Ion passes a null result when the request or the JSON parsing failed. The
                // exception argument is not examined, so every such failure shows the generic
                // server-problem message.
                if (result != null) {

                    // Compares the JSON text of "done", so only a JSON boolean true matches; a
                    // string value "true" prints with quotes and takes the else branch. A response
                    // without "done" makes get return null, and the callback throws.
                    if (result.get("done").toString().equals("true")) {

                        Snackbar snackbar = Snackbar.make(view, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);


                        snackbar.show();
                        // The book is saved to the local list only after the server confirms, and
                        // only after the Snackbar is already showing.
                        db.addMyBooks(book);

                    } else {
                        Snackbar snackbar = Snackbar.make(view, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);


                        snackbar.show();
                    }

                } else {
                    Snackbar snackbar = Snackbar.make(view, view.getContext().getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);

                    snackbar.show();
                }


            }
        });
    }


    /**
     * Stores the token from a response under "token", stripping quotes the same way setData does;
     * buybook reads it back. A response without "token" throws a NullPointerException to the
     * caller.
     */
    public static void settocken(JsonObject res, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("Prefs", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("token", res.get("token").toString().replace("\"", ""));
        editor.apply();
    }

    /**
     * Returns the stored "login" flag, which defaults to false when it has never been written;
     * deleteData resets it to false.
     */
    public static boolean login(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("Prefs", MODE_PRIVATE);

        return sharedPref.getBoolean("login", false);
    }

    /**
     * Reads no hardware address. It returns the stored "PHONE" value, or "USERNAME" when PHONE is
     * empty or absent, and an empty string when neither is set. buybook sends the result as its
     * mac parameter.
     */
    public static String getMacAddr(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("Prefs", MODE_PRIVATE);
        String key = sharedPref.getString("PHONE", "");
        // With the empty default supplied, an absent PHONE key reads as empty and falls through to
        // USERNAME; the null check guards the equals call.
        if (key != null && key.equals("")) {
            key = sharedPref.getString("USERNAME", "");
        }


        return key;
    }


    /**
     * Builds a colon-separated string from twelve characters of the device id. It returns an empty
     * string when there is no TelephonyManager or when getDeviceId returns null.
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        Tools.log("tag", "HAS_PERMISSION");
        String IMEINumber = "";
        if (TelephonyMgr != null) {
            String imei = TelephonyMgr.getDeviceId();
            if (imei != null) {
                // Keeps positions 2 through 13, exactly twelve characters, so an id shorter than
                // 14 characters throws StringIndexOutOfBoundsException. Example: 123456789012345
                // becomes 345678901234.
                imei = imei.substring(2, 14);

                // Splits the twelve characters into six pairs, each followed by a colon, giving
                // 34:56:78:90:12:34: for the example above.
                for (int i = 0; i < 6; i++) {
                    IMEINumber += imei.substring(i * 2, i * 2 + 2) + ":";
                }
                // Drops the trailing colon, giving 34:56:78:90:12:34.
                IMEINumber = IMEINumber.substring(0, IMEINumber.length() - 1);
            }

        }

        return IMEINumber;
    }

    /**
     * Reads the Wi-Fi hardware address. Above API 21 it scans network interfaces for wlan0 and
     * formats its bytes. If no such interface exists or the scan throws, it returns the fixed
     * string 02:00:00:00:00:00. The comparison is strictly greater, so API 21 itself takes the
     * WifiManager branch.
     */
    public static String mac(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    // Matches the name case-insensitively and returns from inside the loop, so
                    // only the first wlan0 found is used.
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        // An interface with no hardware address yields an empty string, which is
                        // distinct from the fixed string returned when wlan0 is absent.
                        if (macBytes == null) {
                            return "";
                        }

                        StringBuilder res1 = new StringBuilder();
                        // %02X prints each byte as two uppercase hex digits and treats negative
                        // bytes as unsigned. Bytes 0x0A and -1 give 0A:FF: before the trailing
                        // colon is removed.
                        for (byte b : macBytes) {
                            res1.append(String.format("%02X:", b));
                        }

                        // The length check only matters for a zero-length address, where there is
                        // no colon to delete.
                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        return res1.toString();
                    }
                }
            } catch (Exception ignored) {
            }
            return "02:00:00:00:00:00";
        } else {

            // Unlike the branch above, this path catches no exceptions and returns whatever
            // getMacAddress reports.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            return wInfo.getMacAddress();
        }
    }

    /**
     * Removes the characters : / " * and ? so a name can serve as one directory component; for
     * example a/b:c? becomes abc. Backslash, <, > and | pass through, and a name made only of
     * removed characters becomes empty.
     */
    public static String standardNameForDirectory(String item) {
        item = item.replace(":", "");
        item = item.replace("/", "");
        item = item.replace("\"", "");
        item = item.replace("*", "");
        item = item.replace("?", "");
        return item;
    }

    /**
     * Converts the screen width from pixels to dp and divides by 120 dp per column, truncating.
     * Example: 1080 px at density 2.625 is about 411 dp, which gives 3 columns. Widths under 120
     * dp yield 0, so callers must guard against a zero column count.
     */
    public static int calculateNoOfColumns(Activity context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (dpWidth / 120);
    }

    /**
     * Hides the soft keyboard for the window that holds the given view. A detached view has a null
     * window token, so nothing is hidden.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sets the status bar colour on API 21 and above. Older versions are left unchanged, because
     * Window.setStatusBarColor does not exist there.
     */
    public static void setDarkStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * On API 23 and above it ORs the light-status-bar flag into the view's existing flags, so
     * other UI flags survive; this method never clears that flag. On API 21–22 it applies only
     * color_mashki, and below API 21 it changes nothing.
     */
    public static void setLightStatusBar(View view, Activity activity, int enableColor, int color_mashki) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow and above: dark status bar icons
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            activity.getWindow().setStatusBarColor(enableColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Lollipop: light icons are not available, use the fallback color
            activity.getWindow().setStatusBarColor(color_mashki);
        }

    }

    /**
     * Returns the width in physical pixels from the resource display metrics, whereas
     * getScreenWidthDp returns dp from the configuration.
     */
    public static int getWidth(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        return widthPixels;
    }

    /**
     * Returns the height in pixels, from the same display metrics as getWidth.
     */
    public static int getHeight(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;

        return heightPixels;
    }


    /**
     * Returns Configuration.screenWidthDp, the width available to the app in dp, which changes
     * with orientation.
     */
    public static int getScreenWidthDp(Activity activity) {
        android.content.res.Configuration configuration =
                activity.getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp; //The current width of the available screen space, in dp units, corresponding to screen width resource qualifier.
        final int smallestScreenWidthDp = configuration.smallestScreenWidthDp; //The smallest screen size an application will see in normal operation, corresponding to smallest screen width resource qualifier.
        return screenWidthDp;
    }


    /**
     * Sets vazir.ttf on every TextView two levels below the TabLayout. Child 0 must be the
     * ViewGroup holding the tab views, and each tab view must itself be a ViewGroup; otherwise the
     * casts throw ClassCastException. Tabs added after this call keep their own typeface.
     */
    public static void changeTabsFont(TabLayout tabLayout) {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                // A new Typeface is loaded from the asset for each text view found.
                // Font.getContext() must return a usable Context here, as in SPInstance.
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(Font.getContext().getAssets(), "vazir.ttf"));
                }
            }
        }
    }

    /**
     * Renders text onto a copy of the text_background drawable and saves it as a JPEG. text_aya is
     * drawn once in gold at size 65, right-aligned 100 px from the right edge at y 150. textCount
     * is then wrapped in black at size 95 into lines narrower than the bitmap width minus 250 px,
     * right-aligned the same way. Returns false with a toast when the text needs too many lines,
     * and true otherwise.
     */
    public static Boolean createImageFromText(final Activity activity, String textCount, String text_aya) {
        // Text is drawn on a new ARGB_8888 bitmap of the same size as the decoded drawable, so the
        // resource bitmap itself is not modified.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.text_background);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setTextSize(65);
        paint.setColor(activity.getResources().getColor(R.color.gold));

        paint.setStyle(Paint.Style.FILL);
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "vazir.ttf");
        paint.setTypeface(font);


        canvas.drawBitmap(bitmap,
                0,
                0,
                null);

        paint.measureText("yY");
        int width = (int) (paint.measureText(textCount));

        float y;
        // x puts the text's right end 100 px from the bitmap's right edge. For a 1000 px
        // background and a title measuring 300 px, x is 600.
        float x = (bitmap.getWidth() - paint.measureText(text_aya)) - 100;
        canvas.drawText(text_aya, x, 150, paint);


        paint.setTextSize(95);
        paint.setColor(activity.getResources().getColor(R.color.black));
        // d is the allowance subtracted from the bitmap width to cap each line, w is the start
        // index of the current line, and index is the scan position.
        int d = 250;
        int w = 0;

        boolean accessToimage = true;
        int index = 0;
        // wrap the text right-aligned, breaking lines at spaces
        while (index < textCount.length()) {

            boolean isComplet = true;
            // Grows the candidate line one character at a time while it fits. When it stops
            // fitting, index walks back until the character just before it is a space, so each
            // line ends with that space. isComplet turns false on the first step back, so the line
            // cannot grow again. If all remaining text fits, index ends at length + 1 and the loop
            // exits.
            while (index <= textCount.length()) {

                if (paint.measureText(textCount.substring(w, index)) < bitmap.getWidth() - d && isComplet) {

                    index++;
                } else {


                    if (textCount.substring(index - 1, index).equals(" ")) {
                        break;
                    } else {
                        index--;
                        isComplet = false;
                    }


                }

            }


            // index past the end means the rest of the text fitted on this line. The tail from w
            // is then drawn without the height check used for earlier lines.
            if (index > textCount.length()) {

                x = (bitmap.getWidth()
                        - paint.measureText(textCount.substring(w))) - 100;
                // y comes from the line's starting character index, not from a line counter: y =
                // (w + 120) × 2.5. The first line sits at 300, and a line starting at character 40
                // sits at 400, so spacing follows how many characters each line holds.
                y = ((w + 120) * 150f) / 60;

                canvas.drawText(textCount.substring(w), x, y, paint);
            } else {
                x = (bitmap.getWidth()
                        - paint.measureText(textCount.substring(w, index))) - 100;
                y = ((w + 120) * 150f) / 60;


                // Stops before drawing a line whose baseline would fall at or below 80% of the
                // bitmap height, e.g. 800 on a 1000 px background. Lines already drawn stay on the
                // canvas, but nothing is saved.
                if (y < bitmap.getHeight() * .8) {
                    canvas.drawText(textCount.substring(w, index), x, y, paint);
                } else {


                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_selected_text_more_than_limit), Toast.LENGTH_LONG).show();
                    accessToimage = false;
                    break;

                }
            }

            // The next line starts where this one broke, just after the space that ended it.
            w = index;
        }


        if (accessToimage) {


            try {
                // Writes to the app-specific external pictures folder and replaces any earlier
                // imageFromNote.jpg.
                File pictureFileDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                String photoFile = "imageFromNote.jpg";

                File pictureFile = new File(pictureFileDir, photoFile);


                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(pictureFile));

            } catch (FileNotFoundException e) {
                log("TAG", "ERROR : " + e.toString());
            }

            // Returns true once all the text fitted, even if opening the file failed and was only
            // logged.
            return true;
        } else {
            return false;
        }


    }

    /**
     * Routes every message through Log.e, so all of the app's logs appear at error level whatever
     * their severity.
     */
    public static void log(String tag, String text) {
        Log.e(tag, text);

    }


    /**
     * Prepares text for HTML display. It wraps each of seven Arabic diacritics in a red font tag,
     * turns newlines into <br> and then replaces ASCII digits, applying each replacement in turn
     * to the whole string.
     */
    public static String colorfulText(String t) {
        t = t.replace("\u064e", "<font color=#ff2f2f >\u064e</font>");    //fatha
        t = t.replace("\u064f", "<font color=#ff2f2f >\u064f</font>");    //zamma
        t = t.replace("\u0650", "<font color=#ff2f2f >\u0650</font>");    //kasra
        t = t.replace("\u064b", "<font color=#ff2f2f >\u064b</font>");    //fatha tanwin
        t = t.replace("\u064c", "<font color=#ff2f2f >\u064c</font>");    //damma tanwin
        t = t.replace("\u064d", "<font color=#ff2f2f >\u064d</font>");    //kasra tanwin
        t = t.replace("\u0651", "<font color=#ff2f2f >\u0651</font>");    //Shadda
        t = t.replace("\n", "<br>");    //new line
        t = t.replace("1", "\u06f1");
        t = t.replace("2", "\u06f2");
        t = t.replace("3", "\u06f3");
        t = t.replace("4", "\u06f4");
        t = t.replace("5", "\u06f5");
        t = t.replace("6", "\u06f6");
        t = t.replace("7", "\u06f7");
        t = t.replace("8", "\u06f8");
        t = t.replace("9", "\u06f9");
        t = t.replace("0", "\u06f0");
        return t;
    }

    /**
     * Only converts newlines to <br> for HTML rendering. Unlike colorfulText, it leaves diacritics
     * and digits unchanged.
     */
    public static String changeSpaceText(String text) {

        text = text.replace("\n", "<br>");
        return text;

    }


    /**
     * Swaps two Arabic letters for their Persian forms one character at a time, so length and
     * positions are kept. All other characters stay as they are.
     */
    public static String convertToStandardPersian(String s) {
        // Arabic kaf to Persian kaf
        s = s.replace('\u0643', '\u06a9');
        // Arabic yeh to Persian yeh
        s = s.replace('\u064a', '\u06cc');
        return s;
    }

    /**
     * Base address for server requests; buybook appends its API path to this string.
     */
    public static String getMainAddress() {
        return "http://books.example/";
    }
}
