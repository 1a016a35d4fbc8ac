package app.meltatix.madras.hozebook.tools;

import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest's application class starts: Font.onCreate runs to its last line, which publishes the
 * instance, past the push, analytics, font and image viewer set-up before it.
 */
@RunWith(RobolectricTestRunner.class)
public class FontTest {

    @Test
    public void applicationStartsToTheEnd() {
        Application app = RuntimeEnvironment.getApplication();
        // Both getters must return the very application Robolectric created, which shows onCreate
        // reached its last line.
        assertSame(app, Font.getInstance());
        assertSame(app, Font.getContext());
    }
}
