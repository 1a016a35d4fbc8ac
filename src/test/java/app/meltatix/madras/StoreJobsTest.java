/*
 * Drives the store screens opened from MainMenu against the stub server, using AccountJobsTest's
 * helpers to build the app, open activities, find fragments, follow the next started activity and
 * collect visible texts. Most tests mark the user as a guest or as signed in through the "Prefs"
 * file before opening the menu. The others sign in through the code screen, so purchases made on
 * the server under another session reach the local database. Assertions check both what the
 * screens show and what DatabaseManager holds afterwards, such as sold flags and downloaded
 * content files.
 */
package app.meltatix.madras;

import static app.meltatix.madras.AccountJobsTest.call;
import static app.meltatix.madras.AccountJobsTest.fragment;
import static app.meltatix.madras.AccountJobsTest.next;
import static app.meltatix.madras.AccountJobsTest.open;
import static app.meltatix.madras.AccountJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.meltatix.madras.buybook.DetailsBookActivity;
import app.meltatix.madras.hozebook.MainMenu;
import app.meltatix.madras.hozebook.activitys.LoginWithSMSActivity;
import app.meltatix.madras.hozebook.activitys.MoreBookActivity;
import app.meltatix.madras.hozebook.activitys.PayBookActivity;
import app.meltatix.madras.hozebook.activitys.SearchBooks;
import app.meltatix.madras.hozebook.activitys.SentCodeActivity;
import app.meltatix.madras.hozebook.dialog.updateDetailDialog;
import app.meltatix.madras.hozebook.fragments.MyBooks;
import app.meltatix.madras.hozebook.fragments.NewSathFragment;
import app.meltatix.madras.hozebook.fragments.SearchResultNameFragment;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import stubserver.StubServer;
import views.MainAlertDialog;
import views.UpdateBottomSheet;

/** The store's jobs from the main menu: shelves, my courses, search, details, download, update check. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    /**
     * The phone for every signed-in path here; the other-device sign-in and signIn both use it, so
     * books bought under one show under the other.
     */
    private static final String TEL = "09120000002";
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // prefs is the same "Prefs" file the app reads "login", "asGuest" and "PHONE" from.
        context = AccountJobsTest.setUpApp();
        prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void levelTabShowsItsSubLevelsWithBooksAndARowOpensThatSubLevel() throws Exception {
        // The guest flag lets the menu open its shelves without a sign-in.
        prefs.edit().putBoolean("asGuest", true).commit();
        MainMenu menu = open(MainMenu.class, null);
        // Level 2 has sub-levels 21 (one book) and 22 (none): only 21 gets a row.
        ViewGroup rows = fragment(menu, NewSathFragment.class, "2").getView().findViewById(R.id.mainLl);
        assertEquals(1, rows.getChildCount());
        assertEquals(Arrays.asList("پایه سوم", "بیشتر", "بلاغت", "گروه مدرس"), texts(rows));
        // The row's book also comes back from the local database under sub-level 21 of level 2, so
        // the shelf matches what was stored.
        assertEquals("بلاغت", new DatabaseManager(context).getBooksFromPS(21, 2).get(0).getName());

        // Clicking the row's category header, not a book card, is what opens the sub-level's full
        // list.
        rows.getChildAt(0).findViewById(R.id.bookCategoryParent).performClick();
        MoreBookActivity more = next(menu, MoreBookActivity.class);
        assertTrue(texts(more.findViewById(R.id.bookRv)).contains("بلاغت"));
        assertEquals(2, ((RecyclerView) more.findViewById(R.id.bookRv)).getAdapter().getItemCount());
    }

    /**
     * The tall-screen qualifier gives the RecyclerView room to lay out all five rows, since it
     * only creates children for rows on screen and getChildCount would count fewer.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void myCoursesAskAGuestToSignInAndShowWhatTheUserBoughtBySubLevel() throws Exception {
        prefs.edit().putBoolean("asGuest", true).commit();
        // A controller is kept instead of using open(), so this guest menu can be paused and
        // stopped before the signed-in menu is built.
        ActivityController<MainMenu> guest = Robolectric.buildActivity(MainMenu.class).setup();
        Start.settle(3000);
        View login = fragment(guest.get(), MyBooks.class, "").getView().findViewById(R.id.btnVorud);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(LoginWithSMSActivity.class.getName(), shadowOf(guest.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing and stopping keeps the guest menu from staying resumed alongside the signed-in
        // one.
        guest.pause().stop();

        // On another device the user takes free book 1 (marked updated) and pays for book 4.
        String token = AccountJobsTest.signIn(null, TEL, "other");
        // In these calls the arguments after the endpoint name alternate keys and values.
        call("buyBook", "mac", TEL, "token", token, "book_id", "1");
        // The second buy answers with a payment link; marking that link paid on the stub makes
        // book 4 count as bought without the payment screen.
        StubServer.markPaid(call("buyBook", "mac", TEL, "token", token, "book_id", "4").getAsJsonObject("data").get("link").getAsString());

        MainMenu menu = signIn();
        // The flag set once the signed-in menu has loaded the user's books.
        assertTrue(prefs.getBoolean("GET_MY_BOOKS_FIRST_LOAD", false));
        List<String> mine = new ArrayList<>();
        for (Book b : new DatabaseManager(context).getMyBooks()) mine.add(b.getName());
        // The names of book 1 and then book 4, in that order.
        assertEquals(Arrays.asList("صرف ساده", "بلاغت"), mine);
        ViewGroup rows = fragment(menu, MyBooks.class, "").getView().findViewById(R.id.main_Rv);
        // Rows are checked by position, the first only by its first text and the others by all
        // their texts, so a change in row order fails here.
        assertEquals(5, rows.getChildCount());
        assertEquals("دوره‌های جدید", texts(rows.getChildAt(0)).get(0));
        assertEquals(Arrays.asList("2"), texts(rows.getChildAt(1)));
        assertEquals(Arrays.asList("کتاب‌های به‌روز شده", "صرف ساده", "گروه مدرس"), texts(rows.getChildAt(2)));
        assertEquals(Arrays.asList("پایه اول", "به‌روز شده", "صرف ساده", "گروه مدرس"), texts(rows.getChildAt(3)));
        assertEquals(Arrays.asList("پایه سوم", "بلاغت", "گروه مدرس"), texts(rows.getChildAt(4)));
    }

    @Test
    public void searchShowsTheBooksOfATypedNameOrTheEmptyView() throws Exception {
        prefs.edit().putBoolean("asGuest", true).commit();
        MainMenu menu = open(MainMenu.class, null);
        menu.findViewById(R.id.search).performClick();
        SearchBooks search = next(menu, SearchBooks.class);
        // The results view is taken once and read after each query, so both queries go through the
        // same fragment.
        View results = fragment(search, SearchResultNameFragment.class).getView();

        ((EditText) search.findViewById(R.id.book_search_edt)).setText("نحو");
        // The search answers through the main looper, so texts are read only after settle has run
        // it.
        Start.settle(1000);
        assertEquals(Arrays.asList("نحو مقدماتی", "گروه مدرس"), texts(results));

        ((EditText) search.findViewById(R.id.book_search_edt)).setText("فقه");
        Start.settle(1000);
        // A term with no match leaves only the empty view's text, with no rows left from the
        // earlier query.
        assertEquals(Arrays.asList("کتابی پیدا نشد"), texts(results));
    }

    @Test
    public void aBookCardOpensItsDetailsWithNameLevelAndPriceAndNoFalseNotice() throws Exception {
        // Signing in through the preferences alone is enough for the details screen.
        prefs.edit().putBoolean("login", true).putString("PHONE", TEL).commit();
        DetailsBookActivity details = openBook(open(MainMenu.class, null), "1", "نحو مقدماتی");
        List<String> shown = texts(details.getWindow().getDecorView());
        // shown.toString() is the failure message, listing every visible text. The price is
        // grouped with a comma and followed directly by its unit.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("نحو مقدماتی", "گروه مدرس | سطح یک | پایه اول", "25,000تومان")));
        for (int id : new int[]{R.id.notAllowedBookText, R.id.updateNeedText, R.id.noBookDataText}) {
            // isShown is false when the view or any ancestor is not visible, so each notice may be
            // hidden itself or sit in a hidden parent.
            assertFalse(details.findViewById(id).isShown());
        }
    }

    @Test
    public void aFreeBookIsTakenDownloadedAndOpenedAndAPricedOneGoesToPayment() throws Exception {
        AccountJobsTest.diskSpace(context);
        MainMenu menu = signIn();
        DatabaseManager db = new DatabaseManager(context);

        DetailsBookActivity free = openBook(menu, "1", "صرف ساده");
        // The same buy button serves free and priced books; the price decides whether the book is
        // taken or payment opens.
        free.findViewById(R.id.d_kharid_ketab_btn).performClick();
        Start.settle(3000);
        assertTrue(db.isSell(1));
        // The content is stored under the app's "Documents" directory, in a folder named by the
        // book id.
        assertTrue(new File(context.getDir("Documents", 0), "1/content.json").exists());
        ReadBookActivity reader = next(free, ReadBookActivity.class);
        // The first page: paragraph 101, after the placeholder of its video icon.
        assertEquals("## علم صرف دربارهٔ ساختمان کلمه سخن می‌گوید.", texts(reader.findViewById(R.id.recyclerView)).get(1));

        DetailsBookActivity priced = openBook(menu, "1", "نحو مقدماتی");
        priced.findViewById(R.id.d_kharid_ketab_btn).performClick();
        Start.settle(1000);
        Intent pay = shadowOf(priced).getNextStartedActivity();
        assertEquals(PayBookActivity.class.getName(), pay.getComponent().getClassName());
        // The price extra is the plain number, without the grouping the details screen shows.
        assertEquals("25000", pay.getStringExtra("price"));
        // Opening payment leaves the book unsold in the local database.
        assertFalse(db.isSell(2));
    }

    @Test
    public void updateCheckShowsThePanelOrTheForcedDialogAndTheChangeLogShowsOnce() throws Exception {
        prefs.edit().putBoolean("asGuest", true).commit();
        // A last version above the app's own makes the menu show the update panel.
        StubServer.setting("app_last_version", "1.9.0");
        MainMenu menu = open(MainMenu.class, null);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.updateAvailableParent).getVisibility());
        menu.findViewById(R.id.downloadAppText).performClick();
        Start.settle(500);
        fragment(menu, UpdateBottomSheet.class).getView().findViewById(R.id.directLinkText).performClick();
        Start.settle(1000);
        // The bottom sheet's direct link is handed on as an ACTION_VIEW intent carrying the file
        // address.
        Intent link = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://books.example/files/madras.apk", link.getDataString());

        // One change-log dialog after the first menu opening.
        assertEquals(1, changeLogs());
        ((updateDetailDialog) ShadowDialog.getShownDialogs().get(0)).findViewById(R.id.btnsend).performClick();
        // The app is 1.8.8: a two-digit part counts as a number, so 1.10.0 is newer.
        StubServer.setting("app_last_version", "1.10.0");
        // open builds a fresh menu, so the update check runs again with the new setting.
        assertEquals(View.VISIBLE, open(MainMenu.class, null).findViewById(R.id.updateAvailableParent).getVisibility());

        // A minimum version above the app's own brings up the forced-update dialog, whose message
        // names that minimum.
        StubServer.setting("app_min_version", "1.9.0");
        open(MainMenu.class, null);
        // Still one after two more menu openings and a click on the first dialog's button, so the
        // change log is shown only once.
        assertEquals(1, changeLogs());
        // The cast holds only if the forced dialog is the last one shown.
        MainAlertDialog forced = (MainAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) forced.findViewById(R.id.message)).getText().toString().contains("1.9.0"));
    }

    private static int changeLogs() {
        // ShadowDialog keeps every dialog shown during the test, so this counts change-log dialogs
        // among all of them by type.
        int shown = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof updateDetailDialog) shown++;
        return shown;
    }

    /** Signs TEL in on this device through the code screen, as the login screen hands it over. */
    private MainMenu signIn() throws Exception {
        // The code screen gets the phone as the login screen would pass it; the returned
        // controller's activity is the signed-in menu.
        return AccountJobsTest.signInWithCode(new Intent(context, SentCodeActivity.class).putExtra("PHONE_NUMBER", TEL)).get();
    }

    /** Opens a book's details from its card on the shelves of a level tab. */
    private DetailsBookActivity openBook(MainMenu menu, String level, String name) throws Exception {
        // The level tab is found by its level string, then its view tree is searched for the card.
        View card = find(fragment(menu, NewSathFragment.class, level).getView(), name);
        card.performClick();
        return next(menu, DetailsBookActivity.class);
    }

    /** The card (R.id.card_view) beside the book name shown. */
    private static View find(View view, String name) {
        // findViewById returns the first match within the subtree in depth-first order, so at a
        // container of several cards only its first name is compared. The walk descends until a
        // subtree whose first name is the wanted one, then returns that subtree's first card.
        if (view.findViewById(R.id.card_view) != null && view.findViewById(R.id.name) != null
                && name.equals(((TextView) view.findViewById(R.id.name)).getText().toString())) {
            return view.findViewById(R.id.card_view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View card = find(((ViewGroup) view).getChildAt(i), name);
                if (card != null) return card;
            }
        }
        // No shown name matched; openBook then fails with a NullPointerException at the click.
        return null;
    }
}
