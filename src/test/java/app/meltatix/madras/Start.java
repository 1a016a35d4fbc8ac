package app.meltatix.madras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app under Robolectric (its host here) as a device's launcher would. Robolectric
 * creates the application from the manifest; this launches the activity that answers the
 * MAIN/LAUNCHER intent, lets it load, prints the screen's visible texts and writes a screenshot to
 * target/. Where the app moves on to another of its screens (a first run goes to the intro, then to
 * login), that screen is shown the same way. README: "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Started before the app so its first calls find the server answering.
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        // Providers and media browser services exist before the first activity, as on a device.
        createProviders(context);
        bindMediaBrowserServices(context);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Null when no activity answers MAIN/LAUNCHER, and the next line then fails.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(context, launcher.activityInfo.name));
        // At most four screens. The walk ends sooner when a screen starts nothing.
        for (int screen = 1; intent != null && screen <= 4; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Three seconds lets a splash's delayed jump happen before the next started intent is
            // read.
            settle(3000);
            show(activity, screen);
            intent = shadowOf(activity).getNextStartedActivity();
            // An implicit intent or another package's screen ends the walk, since Class.forName
            // could not load it from here.
            if (intent != null && (intent.getComponent() == null
                    || !context.getPackageName().equals(intent.getComponent().getPackageName()))) {
                intent = null;
            }
        }
    }

    /** Creates the manifest's content providers, as a device does before the app's first screen. */
    @SuppressWarnings("unchecked")
    static void createProviders(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        if (info.providers == null) return;
        for (ProviderInfo provider : info.providers) {
            // create(provider) passes the ProviderInfo, so the authority is the manifest's.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name))
                    .create(provider);
        }
    }

    /**
     * Lets the app's media browser services be bound, as a device does: the service is created and
     * its binder handed to whoever binds it with the MediaBrowserService action.
     */
    static void bindMediaBrowserServices(Context context) throws Exception {
        Intent query = new Intent("android.media.browse.MediaBrowserService").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            ComponentName name = new ComponentName(context, info.serviceInfo.name);
            Intent intent = new Intent("android.media.browse.MediaBrowserService").setComponent(name);
            Service service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent)
                    .create().get();
            // Robolectric's bindService then hands this binder to any bind with an equal intent.
            shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                    intent, name, service.onBind(intent));
        }
    }

    /**
     * Runs the main looper, its clock moving with real time, while the app's background calls
     * come back and its delayed work (the splash) runs.
     */
    static void settle(long millis) throws InterruptedException {
        // Steps of 50 ms: the sleep lets background threads finish, and the idle advances the
        // looper clock as far. settle(1500) runs 30 steps. A value off the grid rounds up:
        // settle(120) waits 150 ms.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        visibleTexts(root, texts);
        System.out.println("Screen " + screen + ": " + activity.getClass().getName());
        for (String text : texts) System.out.println("  " + text);
        // A root that was never laid out has zero size, and createBitmap rejects a zero width or
        // height.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws
            // FileNotFoundException.
            File file = new File("target", "start-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file.getPath());
        }
    }

    static void visibleTexts(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText reports its hint instead.
            if ((text == null || text.length() == 0) && view instanceof EditText) text = ((EditText) view).getHint();
            // Whitespace-only texts are dropped, and the others are trimmed.
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleTexts(group.getChildAt(i), texts);
        }
    }
}
