/*
 * Runs the reader under Robolectric. Each test signs in through the SMS screen and buys a book
 * with openBook, which returns the opened reader. setUp binds a real MusicService to app bind
 * requests and uses reflection to pull out its media session callback, so a test can press play.
 * The DevicePlayer shadow gives MediaPlayer non-null playback params. The tests cover the
 * contents, search and text-size paths, then a paragraph's sound icon through playback,
 * notification and the favourites screen, and finally a paragraph's video link.
 */
package app.meltatix.madras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.meltatix.madras.buybook.DetailsBookActivity;
import app.meltatix.madras.hozebook.activitys.LoginWithSMSActivity;
import app.meltatix.madras.hozebook.activitys.NewSoundActivity;
import app.meltatix.madras.hozebook.fragments.SoundFragment;
import app.meltatix.madras.media.service.MusicService;
import app.meltatix.madras.media.service.player.MediaPlayerAdapter;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.activitys.VideoPlayerActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;

/** Reading a book, a paragraph's audio and a paragraph's video, from the details screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderJobsTest.DevicePlayer.class)
public class ReaderJobsTest {

    /**
     * The number typed on the login screen.
     */
    private static final String PHONE = "09120000001";
    private Context context;
    /**
     * The session callback taken from MusicService, so the test can start playback as a media
     * button would.
     */
    private MediaSessionCompat.Callback music;

    /** A device's MediaPlayer gives its playback params; Robolectric's gives null. */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        @Implementation
        protected PlaybackParams getPlaybackParams() {
            // Returns normal speed (1f), so code that reads the speed gets a real value.
            return new PlaybackParams().setSpeed(1f);
        }
    }

    @Before
    public void setUp() throws Exception {
        context = AccountJobsTest.setUpApp();
        // The host's part: disk space, sounds that play, and the music service bound to the instance driven here.
        AccountJobsTest.diskSpace(context);
        // Every data source reports a duration of 60000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Uses the MediaBrowserService action with an explicit component, so the app's bind
        // request matches this intent.
        Intent intent = new Intent("android.media.browse.MediaBrowserService").setComponent(new ComponentName(context, MusicService.class));
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().get();
        // Makes every bind for that intent return this service instance's binder.
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        // Reads the private session and then its implementation, using field(), which also
        // searches superclasses.
        Object impl = field(field(service, "mSession"), "mImpl");
        Method callback = impl.getClass().getMethod("getCallback");
        // Needed because getCallback lives on an implementation class that may not be public.
        callback.setAccessible(true);
        music = (MediaSessionCompat.Callback) callback.invoke(impl);
    }

    @Test
    public void readABook() throws Exception {
        ReadBookActivity reader = openBook(1);
        RecyclerView pages = reader.findViewById(R.id.recyclerView);
        // Book 1 is expected to have four pages.
        assertEquals(4, pages.getAdapter().getItemCount());
        // The first open starts the reading tour at the contents.
        TapTargetView tour = null;
        ViewGroup decor = (ViewGroup) reader.getWindow().getDecorView();
        // The tour view is added straight to the decor view; the loop keeps the last one found,
        // and with none the field lookup fails the test.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) tour = (TapTargetView) decor.getChildAt(i);
        }
        // The tour's target must be the contents button itself.
        assertSame(reader.findViewById(R.id.bookMenu), field(field(tour, "target"), "view"));

        DatabaseManager db = new DatabaseManager(context);
        reader.findViewById(R.id.bookMenu).performClick();
        Start.settle(500);
        RecyclerView menu = reader.findViewById(R.id.menuList);
        // Picking contents row 3 stores page 3 as the last seen page of book 1.
        menu.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.parent).performClick();
        assertEquals(3, db.getLastSeenPage(1));

        reader.findViewById(R.id.searchIcon).performClick();
        ListView found = reader.findViewById(R.id.searchList);
        ((EditText) reader.findViewById(R.id.searchText)).setText("نحو");
        // Setting the text alone updates the results: the first term finds 0 matches, the second
        // finds 1.
        assertEquals(0, found.getAdapter().getCount());
        ((EditText) reader.findViewById(R.id.searchText)).setText("ماضی");
        assertEquals(1, found.getAdapter().getCount());
        found.getAdapter().getView(0, null, found).findViewById(R.id.boxsearchitem).performClick();
        // Tapping that single result moves the last seen page to 2.
        assertEquals(2, db.getLastSeenPage(1));

        Start.settle(500);
        // Page 2's holder must already be bound; findViewHolderForAdapterPosition returns null
        // otherwise.
        TextView page = pageText(reader, 2);
        float size = page.getTextSize();
        reader.findViewById(R.id.setting).performClick();
        // The settings button opens optionDialog, the latest dialog, and its plus button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.sizePlus).performClick();
        // Only the direction is checked: the page text must end up larger than before.
        assertTrue(page.getTextSize() > size);
    }

    @Test
    public void paragraphAudio() throws Exception {
        ReadBookActivity reader = openBook(3);
        TextView page = pageText(reader, 0);
        // The icons cover their placeholders only, and no '#' (placeholder or the description's
        // mark) shows in the first paragraph, which has a sound and a description.
        Spanned text = (Spanned) page.getText();
        // A copy in which each icon's range is blanked, so any '#' left over would be visible to
        // the reader.
        StringBuilder shown = new StringBuilder(text);
        for (ImageSpan icon : text.getSpans(0, text.length(), ImageSpan.class)) {
            // Each ImageSpan must cover one or more '#' characters and nothing else.
            assertTrue(text.subSequence(text.getSpanStart(icon), text.getSpanEnd(icon)).toString().matches("#+"));
            for (int k = text.getSpanStart(icon); k < text.getSpanEnd(icon); k++) shown.setCharAt(k, ' ');
        }
        // Within the first line, up to the first newline, no '#' may remain once the icons are
        // blanked.
        assertEquals(-1, shown.substring(0, shown.indexOf("\n")).indexOf('#'));
        ((Spanned) page.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(page);
        Start.settle(1500);
        // The sound tap stores its audio address under AUDIO_URL in "Prefs".
        assertEquals("http://books.example/files/sounds/301.wav",
                context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("AUDIO_URL", ""));
        // Playback is started through the session callback, not through a view.
        music.onPlay();
        Start.settle(500);
        assertTrue(MediaPlayerAdapter.mMediaPlayer.isPlaying());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The notification's remote view is inflated to read the book name shown in it.
        View player = notification.contentView.apply(context, new FrameLayout(context));
        assertEquals("منطق با صوت", ((TextView) player.findViewById(R.id.bookName)).getText().toString());

        reader.findViewById(R.id.archive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.soundParent).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        // The archive's sound entry starts the sounds screen for book 3.
        assertEquals(3, intent.getIntExtra("id", -1));
        // Built by hand from the captured intent so the test keeps a controller to drive its
        // lifecycle later.
        ActivityController<NewSoundActivity> soundsScreen = Robolectric.buildActivity(NewSoundActivity.class, intent).setup();
        NewSoundActivity sounds = soundsScreen.get();
        Start.settle(500);
        SoundFragment.downloadAllSounds.performClick();
        Start.settle(4000);
        // After the download-all tap, the downloaded list holds three sounds.
        assertEquals(3, SoundFragment.soundAdapter.getItemCount());
        // The heart of row "303" stores 303, not the sound last played (301).
        RecyclerView rows = sounds.findViewById(R.id.downloadedSoundRV);
        // Scrolling first makes sure row 1 is bound before its holder is looked up.
        rows.scrollToPosition(1);
        Start.settle(500);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favoriteSound).performClick();
        DatabaseManager db = new DatabaseManager(context);
        // The favourite is stored for sound 303 in book 3, and it is the only one.
        assertTrue(db.isFavorit(303, 3));
        assertEquals(1, db.getFavoritSounds(3).size());
        // Off to the reader and back: the tab still lists the sounds.
        soundsScreen.pause().stop().restart().start().resume();
        assertEquals(3, SoundFragment.soundAdapter.getItemCount());
    }

    @Test
    public void videoOfAParagraph() throws Exception {
        ReadBookActivity reader = openBook(1);
        TextView page = pageText(reader, 0);
        ((Spanned) page.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(page);
        // The first span on page 0 of book 1 opens VideoPlayerActivity with the paragraph's video
        // address in "url".
        Intent video = shadowOf(reader).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://books.example/files/videos/101.mp4", video.getStringExtra("url"));
    }

    /**
     * Signs in (the intro already seen), lets the start screen load the catalogue, then buys the
     * free book on its details screen, which downloads and opens it.
     */
    private ReadBookActivity openBook(int id) throws Exception {
        Activity login = Robolectric.buildActivity(LoginWithSMSActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneNumber)).setText(PHONE);
        login.findViewById(R.id.btnVorud).performClick();
        // The positive button belongs to the phone confirmation dialog that the login button
        // opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Continues the sign-in with the activity that confirming the phone number started.
        AccountJobsTest.signInWithCode(shadowOf(login).getNextStartedActivity());
        Activity details = Robolectric.buildActivity(DetailsBookActivity.class, new Intent().putExtra("id", id)).setup().get();
        // Pressing buy on the details screen downloads the book and then starts the reader.
        details.findViewById(R.id.d_kharid_ketab_btn).performClick();
        Start.settle(4000);
        // The reader is built from the exact intent the details screen started.
        return Robolectric.buildActivity(ReadBookActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    private static TextView pageText(ReadBookActivity reader, int page) {
        RecyclerView pages = reader.findViewById(R.id.recyclerView);
        // Throws if the page is not laid out, because the holder lookup then returns null.
        return pages.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.bookText);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the lookup walks up through the
        // superclasses.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }
}
