/*
 * Runs the study features (reader highlights, tags, saved words, Leitner cards and sync) through
 * the app's screens, reusing the setup, sign-in and call helpers of AccountJobsTest. Many tests
 * first seed data as another device of the same user through post, then sign this device in
 * through the code screen so the data comes down. Screens are opened from the intents Robolectric
 * records, via next, open and the sheet helpers, and the local DatabaseManager is checked against
 * the server's routes. Activities are built directly from recorded intents, so a test itself
 * pauses, resumes or destroys controllers where the app acts on those life-cycle steps, and
 * returnResult carries results back.
 */
package app.meltatix.madras;

import static app.meltatix.madras.AccountJobsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import app.meltatix.madras.buybook.DetailsBookActivity;
import app.meltatix.madras.hozebook.MainMenu;
import app.meltatix.madras.hozebook.activitys.SentCodeActivity;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.Word;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.models.Highlight;

/** Highlights, tags, words, Leitner and sync, each job through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {

    /**
     * Used both for signing in through the code screen and as the "mac" field in post.
     */
    private static final String PHONE = "09121112233";
    private Context context;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        context = AccountJobsTest.setUpApp();
        // Registers free disk space so the book download in openBook can go ahead.
        AccountJobsTest.diskSpace(context);
        db = new DatabaseManager(context);
    }

    @Test
    public void highlightFromTheReader() throws Exception {
        signIn();
        ActivityController<ReadBookActivity> reader = openBook(1);
        RecyclerView pages = reader.get().findViewById(R.id.recyclerView);
        // Offsets into the first page's text: a six-character selection from 2 up to 8.
        int start = 2, end = 8;
        View page = select(pages, start, end);
        String selected = ((TextView) page.findViewById(R.id.bookText)).getText().subSequence(start, end).toString();

        // The card's remove view copies here: the clipboard text must begin with the six selected
        // characters.
        page.findViewById(R.id.remove).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(selected));

        // The tag is added before the highlight exists, and the highlight saved next must carry
        // it.
        addTags(reader, page.findViewById(R.id.addTagText), "کارت-سبز");

        // Selecting again and tapping colour icon 3 stores one row with colour 3, offsets 2 to 8
        // and the tag as a JSON array, plus one tag row.
        select(pages, start, end).findViewById(R.id.highlightIcon3).performClick();
        Start.settle(500);
        List<Highlight> rows = db.getAllHighlights();
        assertEquals(1, rows.size());
        Highlight h = rows.get(0);
        assertEquals(selected, h.highlight_title);
        assertEquals(3, h.highlight_color);
        assertEquals(start, h.highlight_start);
        assertEquals(end, h.highlight_end);
        assertEquals("[\"کارت-سبز\"]", h.highlight_tags);
        assertEquals(1, db.getAllTags().size());
        // The page redrawn at position 0 must show exactly one background span, starting at offset
        // 2.
        Spannable shown = (Spannable) ((TextView) pages.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.bookText)).getText();
        BackgroundColorSpan[] spans = shown.getSpans(start, end, BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, shown.getSpanStart(spans[0]));

        // The note editor from the card: two tags, "add to Leitner" (which saves first), then save.
        select(pages, 10, 14).findViewById(R.id.copy).performClick();
        ActivityController<Activity> editor = next(reader.get());
        addTags(editor, editor.get().findViewById(R.id.addTagText), "صرف", "مرور");
        ((EditText) editor.get().findViewById(R.id.noteText)).setText("یادداشت");
        editor.get().findViewById(R.id.addToLeitner).performClick();
        Start.settle(1000);
        editor.get().findViewById(R.id.saveChangeParent).performClick();
        // After save there are 2 highlights, 1 Leitner card, and 3 tags: the earlier one plus the
        // two new ones.
        assertEquals(2, db.getAllHighlights().size());
        assertEquals(1, db.getLeitners().size());
        assertEquals(3, db.getAllTags().size());

        // A selection dragged backwards is stored from its lower end.
        select(pages, 20, 16).findViewById(R.id.highlightIcon1).performClick();
        Start.settle(500);
        assertTrue(db.getAllHighlights().stream().anyMatch(r -> r.highlight_start == 16 && r.highlight_end == 20));
    }

    @Test
    public void highlightsList() throws Exception {
        // Notes are seeded as another device before this device signs in, so both arrive locally:
        // colour 3 first, then colour 2.
        String other = otherDevice();
        addHighlight(other, 3, "یادداشت سبز");
        addHighlight(other, 2, "یادداشت سرخ");
        ActivityController<MainMenu> menu = signIn();
        ActivityController<Activity> listScreen = open(menu.get(), R.id.highlightParent);
        Activity list = listScreen.get();
        RecyclerView rows = list.findViewById(R.id.highlightRecyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());

        EditText search = list.findViewById(R.id.book_search_edt);
        // Search narrows the list by note text, so one of the two rows matches; clearing it brings
        // both back.
        search.setText("سبز");
        Start.settle(300);
        assertEquals(1, rows.getAdapter().getItemCount());
        search.setText("");
        Start.settle(300);
        assertEquals(2, rows.getAdapter().getItemCount());

        // On the filter screen red leaves one row once the result is handed back; reset, and a
        // pause and resume after it, must keep both rows, and the next filter screen gets an empty
        // colorIds list.
        ActivityController<Activity> filter = open(list, R.id.filterParent);
        filter.get().findViewById(R.id.redParent).performClick();
        filter.get().findViewById(R.id.saveFilterParent).performClick();
        returnResult(filter, list);
        assertEquals(1, rows.getAdapter().getItemCount());
        list.findViewById(R.id.resetFilterParent).performClick();
        Start.settle(500);
        assertEquals(2, rows.getAdapter().getItemCount());
        listScreen.pause().resume();
        Start.settle(300);
        assertEquals(2, rows.getAdapter().getItemCount());
        list.findViewById(R.id.filterParent).performClick();
        assertTrue(shadowOf(list).getNextStartedActivity().getIntegerArrayListExtra("colorIds").isEmpty());

        // A row tap opens the option sheet; two taps on deleteParent in the sheet on top remove
        // the row from the list and from the database.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainParent).performClick();
        Start.settle(300);
        tapInSheet(list, R.id.deleteParent);
        tapInSheet(list, R.id.deleteParent);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, db.getAllHighlights().size());
    }

    @Test
    public void words() throws Exception {
        String other = otherDevice();
        // Two words on books 1 and 3; choosing the first book row in the filter leaves one of
        // them.
        addWord(other, "بیت", "خانه", 1);
        addWord(other, "قلم", "خودکار", 3);
        ActivityController<MainMenu> menu = signIn();
        Activity words = open(menu.get(), R.id.wordsParent).get();
        RecyclerView rows = words.findViewById(R.id.wordList);
        assertEquals(2, rows.getAdapter().getItemCount());

        ActivityController<Activity> filter = open(words, R.id.filterParent);
        RecyclerView books = filter.get().findViewById(R.id.bookRecyclerView);
        books.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent).performClick();
        filter.get().findViewById(R.id.saveFilterParent).performClick();
        returnResult(filter, words);
        assertEquals(1, rows.getAdapter().getItemCount());
        words.findViewById(R.id.resetFilterParent).performClick();
        Start.settle(300);
        assertEquals(2, rows.getAdapter().getItemCount());

        // From a word's option sheet, a translation suggestion: sending it empty shows the empty
        // toast, and a filled one shows the sent toast after the server call.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.option).performClick();
        Start.settle(300);
        tapInSheet(words, R.id.suggestTranslateParent);
        Activity suggest = next(words).get();
        suggest.findViewById(R.id.sendSuggestText).performClick();
        assertEquals(context.getString(R.string.suggest_translate_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) suggest.findViewById(R.id.suggestEdt)).setText("منزل");
        suggest.findViewById(R.id.sendSuggestText).performClick();
        Start.settle(1000);
        assertEquals(context.getString(R.string.suggest_translate_sent), ShadowToast.getTextOfLatestToast());

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.option).performClick();
        Start.settle(300);
        tapInSheet(words, R.id.deleteParent);
        tapInSheet(words, R.id.deleteParent);
        Start.settle(1000);
        assertEquals(1, rows.getAdapter().getItemCount());
        // After the delete, the server's word list for this device's token also holds one word.
        assertEquals(1, post(null, "getUserKalameh", "Limitstart", "0", "Limit", "100").getAsJsonArray("msg").size());

        // The settings view opens the dictionary screen; after the offline download a lookup must
        // return the expected translation.
        Activity dictionary = open(words, R.id.setting).get();
        dictionary.findViewById(R.id.downloadOffline).performClick();
        Start.settle(2000);
        ((EditText) dictionary.findViewById(R.id.lookupEdt)).setText("ماء");
        dictionary.findViewById(R.id.lookupBtn).performClick();
        assertTrue(((TextView) dictionary.findViewById(R.id.lookupResult)).getText().toString().contains("آب"));

        // Two save taps on the same word must leave a single stored row, linked to book 1.
        saveWord(openBook(1).get(), 2);
        assertEquals(1, db.getBookmarkWords().stream().filter(w -> w.getSource().equals("علم")).count());
        assertEquals(1, db.getBookmarkWord("علم").getBookId());
        Activity sorted = open(menu.get(), R.id.wordsParent).get();
        rows = sorted.findViewById(R.id.wordList);
        assertTrue(AccountJobsTest.texts(rows).containsAll(Arrays.asList("علم", "دانش")));
        // The sort item labelled "newest" puts the word just saved first.
        sorted.findViewById(R.id.sortParent).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int newest = 0;
        while (!items.getAdapter().getItem(newest).toString().equals(context.getString(R.string.newset_word))) newest++;
        items.performItemClick(null, newest, newest);
        Start.settle(300);
        assertTrue(AccountJobsTest.texts(rows.findViewHolderForAdapterPosition(0).itemView).contains("علم"));
    }

    @Test
    public void leitner() throws Exception {
        String other = otherDevice();
        addWord(other, "بیت", "خانه", 1);
        addWord(other, "قلم", "خودکار", 1);
        ActivityController<MainMenu> menu = signIn();
        Activity words = open(menu.get(), R.id.wordsParent).get();
        RecyclerView rows = words.findViewById(R.id.wordList);
        // Rows 0 and 1 are each sent to Leitner from their option sheet.
        for (int i = 0; i < 2; i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.option).performClick();
            Start.settle(300);
            tapInSheet(words, R.id.leitnerParent);
            Start.settle(1000);
        }
        assertEquals(2, db.getLeitners().size());

        Activity home = open(menu.get(), R.id.leitnerParent).get();
        Activity create = open(home, R.id.startLearning).get();
        create.findViewById(R.id.createLearning).performClick();
        Activity review = next(create).get();
        review.findViewById(R.id.iKnow).performClick();
        Start.settle(300);
        review.findViewById(R.id.iDoNotKnow).performClick();
        Start.settle(1000);
        List<Integer> levels = new ArrayList<>();
        for (Leitner card : db.getLeitners()) levels.add(card.getLevel());
        Collections.sort(levels);
        assertEquals(Arrays.asList(1, 2), levels);
        List<Integer> served = new ArrayList<>();
        // The server's cards for lid "1" must show the same levels, each with readcount 1.
        for (JsonElement card : post(null, "getLeitner", "lid", "1").getAsJsonArray("msg")) {
            served.add(card.getAsJsonObject().get("level").getAsInt());
            assertEquals(1, card.getAsJsonObject().get("readcount").getAsInt());
        }
        Collections.sort(served);
        assertEquals(levels, served);

        // A tag removed from a card that has a server id stays removed.
        ActivityController<Activity> list = open(home, R.id.wordLeitnerParent);
        View option = ((RecyclerView) list.get().findViewById(R.id.leitnerRv)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.option);
        option.performClick();
        Start.settle(300);
        // The tag is added through the view in the option sheet, then removed as a chip on the tag
        // screen and saved, which leaves no Leitner tags.
        addTags(list, sheet((FragmentActivity) list.get()).getDialog().findViewById(R.id.tagParent), "مرور");
        option.performClick();
        Start.settle(300);
        tapInSheet(list.get(), R.id.tagParent);
        Activity tags = next(list.get()).get();
        ((Chip) ((ChipGroup) tags.findViewById(R.id.chip_group)).getChildAt(0)).performCloseIconClick();
        tags.findViewById(R.id.saveTagsBtn).performClick();
        assertEquals(0, db.getLeitnerTags().size());

        // Reset on the option sheet sets level 1 also for a card changed while offline (sync 1).
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device read as offline until online is restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        option.performClick();
        Start.settle(300);
        tapInSheet(list.get(), R.id.tagParent);
        next(list.get()).get().findViewById(R.id.saveTagsBtn).performClick();
        list = open(home, R.id.wordLeitnerParent);
        ((RecyclerView) list.get().findViewById(R.id.leitnerRv)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.option).performClick();
        Start.settle(300);
        tapInSheet(list.get(), R.id.resetParent);
        for (Leitner card : db.getLeitners()) assertEquals(1, card.getLevel());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // Resuming the menu before the settings screen lets it act on the changes made above.
        menu.pause().resume();
        Activity settings = open(home, R.id.setting).get();
        settings.findViewById(R.id.notifTime).performClick();
        Start.settle(300);
        DialogFragment sheet = sheet((FragmentActivity) settings);
        ((NumberPicker) sheet.getDialog().findViewById(R.id.hourPicker)).setValue(7);
        ((NumberPicker) sheet.getDialog().findViewById(R.id.minutePicker)).setValue(30);
        tapInSheet(settings, R.id.setTimeText);
        // Three more resumes must still leave exactly one enqueued notificationWork, with no
        // duplicate queued.
        for (int i = 0; i < 3; i++) menu.pause().resume();
        List<WorkInfo> enqueued = new ArrayList<>();
        for (WorkInfo work : WorkManager.getInstance(context).getWorkInfosByTag("notificationWork").get()) {
            if (work.getState() == WorkInfo.State.ENQUEUED) enqueued.add(work);
        }
        assertEquals(1, enqueued.size());
        // Reads the work's initialDelay from WorkManager's database through supplyAsync, off the
        // main thread, since Room refuses queries made there by default.
        long delay = CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(context).getWorkDatabase()
                .workSpecDao().getWorkSpec(enqueued.get(0).getId().toString()).initialDelay).get();
        Calendar due = Calendar.getInstance();
        // Now plus the delay, plus 30 s of margin, must fall in the minute 07:30 picked above.
        due.setTimeInMillis(System.currentTimeMillis() + 30000 + delay);
        assertEquals("07:30", String.format(Locale.US, "%02d:%02d", due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE)));
    }

    @Test
    public void sync() throws Exception {
        ActivityController<MainMenu> menu = signIn();
        // A note added on another device comes down at the app's next start with the offsets it went up with.
        post(otherDevice(), "HNS", "data", "{\"notes\":{\"added\":[{\"text_id\":101,\"not_text\":\"علم\","
                + "\"not_text_user\":\"یادداشت\",\"title\":\"\",\"notstart\":10,\"end\":14,\"sharh\":0}]}}");
        // Destroying and rebuilding the menu is the app's next start, when the note added by the
        // other device comes down.
        menu.pause().stop().destroy();
        menu = Robolectric.buildActivity(MainMenu.class).setup();
        Start.settle(2000);
        assertEquals(10, db.getAllHighlights().get(0).highlight_start);
        assertEquals(14, db.getAllHighlights().get(0).highlight_end);
        // The offline dictionary is needed by saveWord below.
        open(open(menu.get(), R.id.wordsParent).get(), R.id.setting).get().findViewById(R.id.downloadOffline).performClick();
        Start.settle(2000);
        ActivityController<ReadBookActivity> reader = openBook(1);
        // One highlight, one word saved once, and that word then sent to Leitner, all from this
        // device.
        select(reader.get().findViewById(R.id.recyclerView), 2, 8).findViewById(R.id.highlightIcon3).performClick();
        saveWord(reader.get(), 1);
        reader.pause().stop().destroy();
        Activity words = open(menu.get(), R.id.wordsParent).get();
        ((RecyclerView) words.findViewById(R.id.wordList)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.option).performClick();
        Start.settle(300);
        tapInSheet(words, R.id.leitnerParent);
        Start.settle(1000);
        // Three resumes with waits give the app's sync passes time to push the local changes.
        for (int i = 0; i < 3; i++) {
            menu.pause().resume();
            Start.settle(1500);
        }
        // The server must hold one highlight, one card and one word, and the local word must be
        // marked sync 1 with the server's id.
        assertEquals(1, post(null, "Highlights").getAsJsonObject("data").getAsJsonArray("highlights").size());
        assertEquals(1, post(null, "getLeitner", "lid", "1").getAsJsonArray("msg").size());
        JsonArray served = post(null, "getUserKalameh").getAsJsonArray("msg");
        assertEquals(1, served.size());
        Word word = db.getBookmarkWord("علم");
        assertEquals(1, word.getSync());
        assertEquals(served.get(0).getAsJsonObject().get("id").getAsInt(), word.getId());

        menu.get().findViewById(R.id.menu_header_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle(1500);
        assertEquals(0, db.getAllHighlights().size());
        // After logout has emptied the local highlights, signing in again restores 2 highlights, 1
        // card and 1 word from the server.
        signIn();
        assertEquals(2, db.getAllHighlights().size());
        assertEquals(1, db.getLeitners().size());
        assertEquals(1, db.getBookmarkWords().size());
        assertEquals(1, post(null, "Highlights").getAsJsonObject("data").getAsJsonArray("highlights").size());
    }

    /** Selects a range of the first page's text; the system then starts the selection's action mode. */
    private static View select(RecyclerView pages, int start, int end) throws Exception {
        View page = pages.getLayoutManager().findViewByPosition(0);
        TextView text = page.findViewById(R.id.bookText);
        // The selection may be given backwards (end below start); setSelection keeps that order.
        Selection.setSelection((Spannable) text.getText(), start, end);
        // Starts the floating action mode with the TextView's own custom callback, which shows the
        // card whose views callers tap.
        text.startActionMode(text.getCustomSelectionActionModeCallback(), ActionMode.TYPE_FLOATING);
        Start.settle(200);
        return page;
    }

    /** Selects the first page's "علم", a word of the offline dictionary, and taps save on the sheet it opens. */
    private static void saveWord(ReadBookActivity reader, int taps) throws Exception {
        // Finds "علم" by indexOf on the first page and selects its three characters; the reader
        // must show the expected translation.
        RecyclerView pages = reader.findViewById(R.id.recyclerView);
        int start = ((TextView) pages.getLayoutManager().findViewByPosition(0).findViewById(R.id.bookText))
                .getText().toString().indexOf("علم");
        select(pages, start, start + 3);
        assertEquals("دانش", ((TextView) reader.findViewById(R.id.translateText)).getText().toString());
        // Only the latest toast is checked, so the repeated taps in the sync test still expect the
        // saved message.
        for (int i = 0; i < taps; i++) reader.findViewById(R.id.saveWord).performClick();
        assertEquals(reader.getString(R.string.reader_word_saved), ShadowToast.getTextOfLatestToast());
    }

    /** Adds tags on the tag screen that the button opens, and comes back. */
    private static void addTags(ActivityController<? extends Activity> opener, View button, String... tags) throws Exception {
        // The opener is paused while the tag screen is in front and resumed afterwards, as the
        // system would do, so it can react to the saved tags.
        button.performClick();
        opener.pause();
        ActivityController<Activity> screen = next(opener.get());
        for (String tag : tags) {
            ((EditText) screen.get().findViewById(R.id.tagTextInputEditText)).setText(tag);
            screen.get().findViewById(R.id.addTagBtn).performClick();
        }
        screen.get().findViewById(R.id.saveTagsBtn).performClick();
        screen.pause().stop().destroy();
        opener.resume();
        Start.settle(200);
    }

    /** Signs in through the code screen with the code the stand-in's SMS gateway sent, then starts the menu. */
    private ActivityController<MainMenu> signIn() throws Exception {
        return AccountJobsTest.signInWithCode(new Intent(context, SentCodeActivity.class).putExtra("PHONE_NUMBER", PHONE));
    }

    /** Opens a free book as its details screen does: downloaded, unpacked, then the reader. */
    private ActivityController<ReadBookActivity> openBook(int id) throws Exception {
        Intent intent = new Intent(context, DetailsBookActivity.class).putExtra("id", id);
        DetailsBookActivity details = Robolectric.buildActivity(DetailsBookActivity.class, intent).setup().get();
        Start.settle(1000);
        details.findViewById(R.id.d_moshahedeketab).performClick();
        Intent next = null;
        // Waits up to 100 rounds of 100 ms for the download and unpacking, ignoring started
        // intents that are not for the reader.
        for (int i = 0; i < 100 && next == null; i++) {
            Start.settle(100);
            next = shadowOf(details).getNextStartedActivity();
            if (next != null && !ReadBookActivity.class.getName().equals(next.getComponent().getClassName())) next = null;
        }
        ActivityController<ReadBookActivity> reader = Robolectric.buildActivity(ReadBookActivity.class, next).setup();
        Start.settle(500);
        return reader;
    }


    /** Opens the screen that a tap on the view starts. */
    private static ActivityController<Activity> open(Activity from, int view) throws Exception {
        from.findViewById(view).performClick();
        Start.settle(300);
        return next(from);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<Activity> screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        Start.settle(500);
        return screen;
    }

    /** Hands a finished screen's result back to its opener, as the system does. */
    private static void returnResult(ActivityController<Activity> screen, Activity opener) throws Exception {
        // The screen's own intent serves as the request, with the result code and data it set.
        shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        screen.pause().stop().destroy();
        Start.settle(500);
    }

    private static DialogFragment sheet(FragmentActivity activity) {
        // Keeps the last added DialogFragment, which is the sheet on top.
        DialogFragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) shown = (DialogFragment) f;
        }
        return shown;
    }

    /** Taps a view of the bottom sheet on top. */
    private static View tapInSheet(Activity activity, int id) throws Exception {
        // Looks the view up in the sheet's dialog, not in the activity, because the sheet's views
        // live in that dialog's window.
        View view = sheet((FragmentActivity) activity).getDialog().findViewById(id);
        view.performClick();
        Start.settle(300);
        return view;
    }

    /** Signs in another device of the same user over the stand-in's own routes; returns its token. */
    private String otherDevice() throws Exception {
        return AccountJobsTest.signIn(null, PHONE, "other");
    }

    private void addHighlight(String token, int color, String note) throws Exception {
        post(token, "addHighlight", "highlight_id", "0", "text_id", "101", "highlight_color", String.valueOf(color),
                "highlight_text", "علم صرف", "highlight_description", note, "highlight_start", "0", "highlight_end", "7");
    }

    private void addWord(String token, String word, String translation, int book) throws Exception {
        post(token, "getUserKalameh", "kalameh", word, "translate", translation, "fromlang", "3", "tolang", "1",
                "bookid", String.valueOf(book), "dicid", "0");
    }

    /** A call to the stand-in as a device of this user makes it (token null: this device's). */
    private JsonObject post(String token, String route, String... params) throws Exception {
        // With no token, this device's own token from Prefs "token" is used.
        if (token == null) token = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("token", "");
        // Every call starts with mac and token, as the server expects from a device; params follow
        // as key/value pairs.
        List<String> form = new ArrayList<>(Arrays.asList("mac", PHONE, "token", token));
        form.addAll(Arrays.asList(params));
        return call(route, form.toArray(new String[0]));
    }
}
