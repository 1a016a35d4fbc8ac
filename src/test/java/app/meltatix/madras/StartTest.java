/*
 * Checks the app's entry path under Robolectric against the stub server. The first test resolves
 * the MAIN/LAUNCHER activity and sees a first run handed to the intro screen. The second seeds a
 * signed-in state and compares the main menu's tabs with the level list the server returns. Both
 * start from setUp, which prepares the stub server and the app's providers and media services the
 * same way Start does.
 */
package app.meltatix.madras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.meltatix.madras.buybook.IntroActivity;
import app.meltatix.madras.hozebook.MainMenu;
import app.meltatix.madras.hozebook.tools.Tools;
import stubserver.StubServer;

/** The start: the launcher activity routes a first run, and a signed-in user sees the levels. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The application Robolectric builds for the test, set again in each setUp.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // reset follows start in every setUp, so each test begins from the state reset gives,
        // whatever an earlier test changed on the server.
        StubServer.reset();
        context = RuntimeEnvironment.getApplication();
        // Providers and media browser bindings are made before any activity is built, in Start's
        // order, so an activity that reaches them while it is created finds them.
        Start.createProviders(context);
        Start.bindMediaBrowserServices(context);
    }

    @Test
    public void launcherSendsAFirstRunToTheIntro() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        // The routing checks below only mean something if MainMenu is the manifest's launcher.
        assertEquals(MainMenu.class.getName(), launcher.activityInfo.name);

        intent.setComponent(new ComponentName(context, launcher.activityInfo.name));
        // No settle follows, so the redirect must already be recorded once setup returns.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, intent).setup().get();

        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // The menu closes itself when it hands off, rather than staying under the intro.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void signedInUserSeesTheLevelTabsOfTheServer() throws Exception {
        // The first-start flag lives in the default preferences and login in the "Prefs" file, so
        // both are written; commit writes them before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(MainMenu.PREF_KEY_FIRST_START, false).commit();
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("login", true).putString("PHONE", "09120000001").commit();

        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Gives the menu's background calls time to return before the tabs are counted.
        Start.settle(3000);

        JsonArray levels;
        // Reads the endpoint the app itself calls, so the expected names follow the stub's current
        // data instead of being copied into the test.
        try (InputStreamReader in = new InputStreamReader(
                new URL(Tools.getMainAddress() + "api/v2/getCategoryArray").openStream(), StandardCharsets.UTF_8)) {
            levels = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("data");
        }
        TabLayout tabs = menu.findViewById(R.id.tabs);
        // The first tab is the user's own courses; one tab follows for each level.
        assertEquals(levels.size() + 1, tabs.getTabCount());
        // Tab i+1 matches level i; with three levels there are four tabs and tabs 1 to 3 carry the
        // levels' names in order.
        for (int i = 0; i < levels.size(); i++) {
            assertEquals(levels.get(i).getAsJsonObject().get("name").getAsString(),
                    tabs.getTabAt(i + 1).getText().toString());
        }
    }
}
