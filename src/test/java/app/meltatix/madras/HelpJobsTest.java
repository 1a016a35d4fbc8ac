/*
 * Runs app screens under Robolectric, starting from MainMenu opened as a guest. The first test
 * follows the menu to the help screen, where an answer appears only after its question is tapped.
 * It then checks the about screen's version line and the share chooser's wrapped send intent. The
 * second test takes the NotificationService intent the app started itself and runs two start
 * commands on it. It expects one notification after the first command and nothing new after the
 * second, while the menu still shows the count.
 */
package app.meltatix.madras;

import static app.meltatix.madras.AccountJobsTest.click;
import static app.meltatix.madras.AccountJobsTest.next;
import static app.meltatix.madras.AccountJobsTest.open;
import static app.meltatix.madras.AccountJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import app.meltatix.madras.hozebook.MainMenu;
import app.meltatix.madras.hozebook.NotificationService;
import app.meltatix.madras.hozebook.activitys.AboutUsActivity;
import app.meltatix.madras.hozebook.activitys.SoalatMotedavel;

/** Help, about and share from the main menu, and the server's notifications. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    private Context context;
    private MainMenu menu;

    @Before
    public void setUp() throws Exception {
        context = AccountJobsTest.setUpApp();
        // commit() writes synchronously, so the guest flag is stored before MainMenu reads it on
        // opening.
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putBoolean("asGuest", true).commit();
        menu = open(MainMenu.class, null);
    }

    @Test
    public void helpAboutAndShare() throws Exception {
        SoalatMotedavel help = next(menu.findViewById(R.id.message), SoalatMotedavel.class);
        String question = "آیا کتاب‌ها بدون اینترنت هم خوانده می‌شوند؟", answer = "بله، پس از دریافت کتاب خواندن آن اینترنت نمی‌خواهد.";
        // The question is listed from the start, but its answer must be absent until the question
        // is tapped.
        assertTrue(texts(help).contains(question));
        assertFalse(texts(help).contains(answer));
        click(help.findViewById(R.id.questionText));
        assertTrue(texts(help).contains(answer));

        AboutUsActivity about = next(menu.findViewById(R.id.webSite), AboutUsActivity.class);
        // The expected line is the localized version label, a space, then the version number.
        assertEquals(context.getString(R.string.version) + " 1.8.8", ((TextView) about.findViewById(R.id.versionText)).getText().toString());

        click(menu.findViewById(R.id.shareParent));
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        // The share tap starts a chooser, so the real send intent has to be read from its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("www.sample-app.example/app.apk"));
    }

    @Test
    public void notificationsArePostedOnceAndCounted() throws Exception {
        // Uses the service intent the app itself started during setup, not one built by the test.
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The arguments are flags 0 and startId 1; a second command with startId 2 is sent later.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        Start.settle(1500);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification is expected after the first command, posted under id 1 and not
        // under id 2.
        assertEquals(1, notifications.size());
        assertNotNull(notifications.getNotification(1));
        assertNull(notifications.getNotification(2));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        service.startCommand(0, 2);
        Start.settle(1500);
        // Zero after the second command shows that the same message is not posted again.
        assertEquals(0, notifications.size());
        menu = open(MainMenu.class, null);
        // A freshly opened menu still shows a count of 1, even though the notification itself was
        // cleared.
        assertEquals("1", ((TextView) menu.findViewById(R.id.textView2)).getText().toString());
    }
}
