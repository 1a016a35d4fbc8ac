/*
 * Runs account flows end to end under Robolectric: each test opens real activities, clicks and
 * types through their views, then checks the "Prefs" file, the app's database and the StubServer's
 * HTTP answers. setUpApp runs before every test: it restores the server's seed and marks the
 * first-run intro as done. Moving between screens goes through open and next, which build each
 * activity from the intent Robolectric recorded and then wait with Start.settle; click and type
 * also settle afterwards, so each step sees the results of the step before. signIn and call skip
 * the screens to act as another device or to read server state. The helpers are static and
 * package-visible so the other job tests can use them.
 */
package app.meltatix.madras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.meltatix.madras.buybook.IntroActivity;
import app.meltatix.madras.hozebook.MainMenu;
import app.meltatix.madras.hozebook.ProfileTwoActivity;
import app.meltatix.madras.hozebook.activitys.ChangePhoneNumberActivity;
import app.meltatix.madras.hozebook.activitys.LoginWithSMSActivity;
import app.meltatix.madras.hozebook.activitys.SentCodeActivity;
import app.meltatix.madras.hozebook.fragments.changePhoneNumberFragment;
import app.meltatix.madras.hozebook.fragments.changeProfileFragment;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import stubserver.StubServer;

/** Login, recovery, device limit, profile and log out, through the app's screens and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Number the tests sign in with directly on the server; signIn sends it as both the "mac"
     * field and the SMS target.
     */
    static final String SEED = "09120000001";
    /**
     * Model name this host reports through Build; signing in with it registers the session as this
     * device, while "other ..." names register extra devices of the same account.
     */
    static final String THIS_DEVICE = Build.MANUFACTURER + " " + Build.MODEL;

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = setUpApp();
        // The app's own "Prefs" file, read after each flow to see what login, recovery and logout
        // stored.
        prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void loginBySmsAndGuestMode() throws Exception {
        // setUpApp set the first-start flag to false; removing it makes the menu start the intro
        // again, so this test goes menu, intro, login.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(MainMenu.PREF_KEY_FIRST_START).commit();
        // The menu starts IntroActivity, and its enter button starts the SMS login screen.
        LoginWithSMSActivity login = next(next(open(MainMenu.class, null), IntroActivity.class)
                .findViewById(R.id.enter), LoginWithSMSActivity.class);
        click(login.findViewById(R.id.loginAsGuest));
        MainMenu menu = next(login, MainMenu.class);
        // For a guest, each of the four locked tiles must start no activity and must show a
        // snackbar whose text begins with the given prefix.
        for (int tile : new int[]{R.id.highlightParent, R.id.wordsParent, R.id.leitnerParent, R.id.discountParent}) {
            click(menu.findViewById(tile));
            assertNull(shadowOf(menu).getNextStartedActivity());
            assertTrue(texts(menu).stream().anyMatch(t -> t.startsWith("برای دسترسی به این بخش باید وارد حساب کاربری خود شوید")));
        }
        // The action of the snackbar left by the last tile leads to the login screen.
        click(menu.findViewById(com.google.android.material.R.id.snackbar_action));
        login = next(menu, LoginWithSMSActivity.class);

        // A seven-digit number is refused with the invalid-number snackbar before any confirm
        // dialog opens.
        type(login, R.id.phoneNumber, "0912345");
        click(login.findViewById(R.id.btnVorud));
        assertTrue(texts(login).contains(context.getString(R.string.snack_invalid_phone_number)));
        type(login, R.id.phoneNumber, "09123456789");
        click(login.findViewById(R.id.btnVorud));
        // The positive button of the confirm dialog asks the server to send the code and starts
        // the code screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        SentCodeActivity sent = next(login, SentCodeActivity.class);
        String code = StubServer.sentCode("09123456789");
        // Types a code that surely differs from the one sent: if the server sent "1111", "2222" is
        // typed, otherwise "1111". The error text must show and login must stay false.
        type(sent, R.id.codeSent, code.equals("1111") ? "2222" : "1111");
        assertEquals(View.VISIBLE, sent.findViewById(R.id.errorText).getVisibility());
        assertFalse(prefs.getBoolean("login", false));
        // No button is pressed here, so the right code takes effect as soon as it is typed; the
        // screen then stores login and PHONE and starts the menu.
        type(sent, R.id.codeSent, code);
        assertTrue(prefs.getBoolean("login", false));
        assertEquals("09123456789", prefs.getString("PHONE", ""));
        next(sent, MainMenu.class);
    }

    @Test
    public void recoveryOntoANewNumberAndLoginFromOutsideIran() throws Exception {
        // Recovery path: the username and password of the seeded account, then a new number
        // confirmed by SMS.
        LoginWithSMSActivity login = open(LoginWithSMSActivity.class, null);
        ChangePhoneNumberActivity recovery = next(login.findViewById(R.id.changePhoneNumber), ChangePhoneNumberActivity.class);
        type(recovery, R.id.username, "madras");
        type(recovery, R.id.password, "madras123");
        // The recovery button leads back to the login screen, where the new number gets its own
        // code.
        login = next(recovery.findViewById(R.id.btnVorud), LoginWithSMSActivity.class);
        type(login, R.id.phoneNumber, "09127777777");
        click(login.findViewById(R.id.btnVorud));
        SentCodeActivity sent = next(ShadowDialog.getLatestDialog().findViewById(R.id.positive), SentCodeActivity.class);
        type(sent, R.id.codeSent, StubServer.sentCode("09127777777"));
        assertEquals("09127777777", prefs.getString("PHONE", ""));
        // user() logs in with the same username and password, so this reads the server's record of
        // the recovered account.
        assertEquals("09127777777", user().get("tel").getAsString());

        // Clearing Prefs signs this device out locally, so the login screen can be used again for
        // the path outside Iran.
        prefs.edit().clear().commit();
        login = open(LoginWithSMSActivity.class, null);
        click(login.findViewById(R.id.countryCode));
        RecyclerView countries = ShadowDialog.getLatestDialog().findViewById(R.id.country_list);
        // Taps row 1 of the country list; the assert below requires that row to be "+93".
        click(countries.getChildAt(1).findViewById(R.id.parent));
        assertEquals("+93", ((TextView) login.findViewById(R.id.countryCode)).getText().toString());
        // With a foreign code the code arrives by email and is read from the mailed codes. The
        // stored PHONE is the country code plus the number without its leading 0: "+93" +
        // "701234567".
        type(login, R.id.phoneNumber, "0701234567");
        type(login, R.id.email, "reader@example.com");
        click(login.findViewById(R.id.btnVorud));
        sent = next(ShadowDialog.getLatestDialog().findViewById(R.id.positive), SentCodeActivity.class);
        type(sent, R.id.codeSent, StubServer.mailedCode("reader@example.com"));
        assertTrue(prefs.getBoolean("login", false));
        assertEquals("+93701234567", prefs.getString("PHONE", ""));
        assertEquals("reader@example.com", prefs.getString("email", ""));
    }

    @Test
    public void deviceLimitSignsOutADeviceTheServerNoLongerLists() throws Exception {
        // This device signs in first, then three more devices on the same account; other keeps the
        // last device's token.
        String token = signIn(context, SEED, THIS_DEVICE);
        String other = null;
        for (int i = 1; i <= 3; i++) other = signIn(null, SEED, "other " + i);
        // Opening the menu makes the app store its mobile id; "-1" is the default that means none
        // is stored.
        open(MainMenu.class, null);
        String mobileId = prefs.getString("MOBILE_ID", "-1");
        assertNotEquals("-1", mobileId);

        // A second start while the device is still listed keeps the login, and the server still
        // accepts the first token.
        open(MainMenu.class, null);
        assertTrue(prefs.getBoolean("login", false));
        assertTrue(call("getUserMobile", "mac", SEED, "token", token).get("done").getAsBoolean());

        // The last extra device forces this one out by its mobile id. At the next start the app
        // shows the limit toast, clears login and resets MOBILE_ID to "-1", and the server refuses
        // the old token.
        assertTrue(call("ForceLogOut", "mac", SEED, "token", other, "id", mobileId).get("done").getAsBoolean());
        open(MainMenu.class, null);
        assertEquals(context.getString(R.string.limit_login_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("login", false));
        assertEquals("-1", prefs.getString("MOBILE_ID", ""));
        assertFalse(call("getUserMobile", "mac", SEED, "token", token).get("done").getAsBoolean());
    }

    @Test
    public void profileSavesOnTheServerAndChangesThePhone() throws Exception {
        signIn(context, SEED, THIS_DEVICE);
        MainMenu menu = open(MainMenu.class, null);
        // The avatar opens the profile screen; fragment() waits until the profile form's view
        // exists.
        ProfileTwoActivity profile = next(menu.findViewById(R.id.userimage), ProfileTwoActivity.class);
        View form = fragment(profile, changeProfileFragment.class).getView();
        type(form, R.id.ptfullname, "علی رضایی");
        // An email without a domain suffix is refused with the screen's message, and nothing
        // reaches the server, whose email field stays JSON null.
        type(form, R.id.ptemail, "ali@example");
        click(form.findViewById(R.id.handle));
        assertTrue(texts(profile).contains("ایمیل وارد شده معتبر نمی باشد"));
        assertTrue(user().get("email").isJsonNull());

        // Accepts the birthday picker as shown; whatever date the form then displays is what the
        // server must store.
        click(form.findViewById(R.id.ptbirthday));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        String birthday = ((TextView) form.findViewById(R.id.ptbirthday)).getText().toString();
        // A state and a city picked in the pickers (a tap on the middle row) are the ones sent and
        // stored; the city is read from the form, as the picker's dismiss may settle on another row.
        click(form.findViewById(R.id.ptstat));
        TextView row = ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.educationLevelRV)).getChildAt(1).findViewById(R.id.text);
        String state = row.getText().toString();
        click(row);
        click(form.findViewById(R.id.ptcity));
        click(((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.educationLevelRV)).getChildAt(1).findViewById(R.id.text));
        String city = ((TextView) form.findViewById(R.id.ptcity)).getText().toString();
        // With a valid email the submit succeeds: the server gets every field, and Prefs also
        // keeps state and city.
        type(form, R.id.ptemail, "ali@example.com");
        click(form.findViewById(R.id.handle));
        JsonObject user = user();
        assertEquals("علی رضایی", user.get("fullname").getAsString());
        assertEquals("ali@example.com", user.get("email").getAsString());
        assertEquals(birthday, user.get("birthday").getAsString());
        assertEquals(state, user.get("state").getAsString());
        assertEquals(city, user.get("city").getAsString());
        assertEquals(state, prefs.getString("state", ""));
        assertEquals(city, prefs.getString("city", ""));
        // A fresh profile screen from the menu must show the saved values.
        form = fragment(next(menu.findViewById(R.id.userimage), ProfileTwoActivity.class), changeProfileFragment.class).getView();
        assertEquals("علی رضایی", ((TextView) form.findViewById(R.id.ptfullname)).getText().toString());
        assertEquals("ali@example.com", ((TextView) form.findViewById(R.id.ptemail)).getText().toString());
        assertEquals(birthday, ((TextView) form.findViewById(R.id.ptbirthday)).getText().toString());

        // The phone fragment of the first profile screen: number, send, confirm in the
        // AlertDialog, then the SMS code updates both Prefs and the server's tel.
        View phone = fragment(profile, changePhoneNumberFragment.class).getView();
        type(phone, R.id.phoneNumberEdit, "09125555555");
        click(phone.findViewById(R.id.sendCodeText));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        type(phone, R.id.codeSent, StubServer.sentCode("09125555555"));
        assertEquals("09125555555", prefs.getString("PHONE", ""));
        assertEquals("09125555555", user().get("tel").getAsString());
    }

    @Test
    public void logOutFromTheDrawer() throws Exception {
        // Another device buys book 1 first, so this device's sign-in receives it in "books" and
        // signIn stores it as owned.
        call("buyBook", "mac", SEED, "token", signIn(null, SEED, "other"), "book_id", "1");
        String token = signIn(context, SEED, THIS_DEVICE);
        MainMenu menu = open(MainMenu.class, null);
        DatabaseManager db = new DatabaseManager(context);
        assertTrue(db.isSell(1));
        // Logging out from the drawer and confirming clears login, turns guest mode on, empties
        // tel (the "?" default would expose a missing key), sets MOBILE_ID back to "-1", drops the
        // owned book and makes the server refuse the token.
        click(menu.findViewById(R.id.menu_header_exit));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(prefs.getBoolean("login", false));
        assertTrue(prefs.getBoolean("asGuest", false));
        assertEquals("", prefs.getString("tel", "?"));
        assertEquals("-1", prefs.getString("MOBILE_ID", ""));
        assertFalse(db.isSell(1));
        assertFalse(call("bookList", "mac", SEED, "token", token).get("done").getAsBoolean());
    }

    // ---- helpers, also used by the other job tests ----

    /** Starts the stand-in from its seed and prepares the host, past the first-run intro. */
    static Context setUpApp() throws Exception {
        // start comes before reset; reset brings the server back to its seed so no test sees
        // accounts or data left by another.
        StubServer.start();
        StubServer.reset();
        Context context = RuntimeEnvironment.getApplication();
        Start.createProviders(context);
        Start.bindMediaBrowserServices(context);
        // With the first start marked done, MainMenu skips the intro in every test except the one
        // that removes this flag.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(MainMenu.PREF_KEY_FIRST_START, false).commit();
        return context;
    }

    /** Disk space for the app's files and for /, which Robolectric reports as none (NOTES.md). */
    static void diskSpace(Context context) {
        // registerStats takes a path and then total, free and available block counts: 100000
        // blocks in all, 50000 of them free and available.
        ShadowStatFs.registerStats(context.getFilesDir().getParentFile(), 100000, 50000, 50000);
        ShadowStatFs.registerStats("/", 100000, 50000, 50000);
    }

    /**
     * Signs in on the code screen that the intent opens (as the login screen hands it over) with the
     * code the stand-in's SMS gateway sent; opens the menu that the login starts.
     */
    static ActivityController<MainMenu> signInWithCode(Intent codeScreen) throws Exception {
        // The intent must carry PHONE_NUMBER; the same extra selects which sent code to fetch.
        SentCodeActivity code = open(SentCodeActivity.class, codeScreen);
        type(code, R.id.codeSent, StubServer.sentCode(codeScreen.getStringExtra("PHONE_NUMBER")));
        // A short wait lets the login finish before the started intent is read; that intent must
        // be for MainMenu.
        Start.settle(500);
        Intent intent = shadowOf(code).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class, intent).setup();
        // A longer wait gives the menu's start-up calls time to complete before the caller checks
        // anything.
        Start.settle(4000);
        return menu;
    }

    /**
     * Signs a device in on the stand-in by SMS code; with a context, writes what SentCodeActivity's
     * login writes. Returns the session token.
     */
    static String signIn(Context context, String phone, String model) throws Exception {
        // SendUserSMS makes the server issue a code for this phone; VerifySMS with that code
        // answers with data holding user, access and books.
        call("SendUserSMS", "mac", phone, "mobilemodel", model);
        JsonObject data = call("VerifySMS", "mac", phone, "Message", StubServer.sentCode(phone)).getAsJsonObject("data");
        // Without a context only the server session exists, which is how tests add another device
        // of the same user.
        if (context != null) {
            JsonObject user = data.getAsJsonObject("user");
            // Writes the same keys the code screen's login writes, plus the APP_VERSION taken from
            // the package's versionName.
            context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putBoolean("login", true)
                    .putString("avatar", user.get("avatar").getAsString()).putString("USERNAME", user.get("username").getAsString())
                    .putString("PHONE", phone).putString("tel", phone).putString("APP_VERSION",
                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName).commit();
            Tools.setData(user, context);
            Tools.settocken(data.getAsJsonObject("access"), context);
            // Each book is parsed with Gson, marked valid and saved in the local database as
            // owned.
            for (JsonElement b : data.getAsJsonArray("books")) {
                Book book = new Gson().fromJson(b, Book.class);
                book.setElementValid();
                new DatabaseManager(context).addMyBooks(book);
            }
        }
        // The caller passes this token as the "token" field of later calls.
        return data.getAsJsonObject("access").get("token").getAsString();
    }

    /** A form POST to the stand-in's api/v2 route; the JSON answer, whatever the status. */
    static JsonObject call(String route, String... kv) throws Exception {
        // kv holds key/value pairs: kv[0]=kv[1]&kv[2]=kv[3]. Values are URL-encoded as UTF-8 and
        // keys are not, so ("a", "x y") gives "a=x+y".
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // setDoOutput(true) makes HttpURLConnection send the request as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(Tools.getMainAddress() + "api/v2/" + route).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // From status 400 on, the error stream is read, so a refused call still returns its JSON
        // for the test to check instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static JsonObject user() throws Exception {
        // Logs in with the seeded username and password and returns data.user, the server's
        // current record of that account.
        return call("login", "username", "madras", "password", "madras123").getAsJsonObject("data").getAsJsonObject("user");
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() runs the activity up to resumed and visible; the 3000 ms wait lets its
        // background work finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Start.settle(3000);
        return activity;
    }

    /** Opens the screen that the given one started, checking that it is of that type. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity removes the recorded intent, so each started screen can be opened
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Clicks a view and opens the screen its activity started. */
    static <T extends Activity> T next(View clicked, Class<T> type) throws Exception {
        click(clicked);
        // The view's context may be a ContextWrapper, as in dialogs; unwrapping reaches the
        // activity whose started intent is checked.
        Context c = clicked.getContext();
        while (!(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return next((Activity) c, type);
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) throws Exception {
        return fragment(activity, type, null);
    }

    /** The fragment of that type, with its view, of that level ("sath" argument) if one is given; waits for it a while. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type, String sath) throws Exception {
        // Up to 50 rounds with a 100 ms wait after each, about five seconds. A fragment counts
        // only once its view exists and, when sath is given, its "sath" argument matches.
        for (int t = 0; t < 50; t++, Start.settle(100)) {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null
                        && (sath == null || sath.equals(f.getArguments().getString("sath")))) return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + sath);
    }

    static void click(View view) throws InterruptedException {
        // performClick returns true only when a click listener handled the click, so the assert
        // fails on a view that has no click handler.
        assertTrue(view.performClick());
        Start.settle(1500);
    }

    static void type(Activity activity, int id, String text) throws InterruptedException {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /**
     * setText runs the field's text watchers as typing would; the wait lets any resulting work
     * finish.
     */
    static void type(View root, int id, String text) throws InterruptedException {
        ((TextView) root.findViewById(id)).setText(text);
        Start.settle(1500);
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Start.visibleTexts fills the list; tests search it for snackbar and error messages.
        Start.visibleTexts(view, texts);
        return texts;
    }
}
