/*
 * Runs the app's start-up once under Robolectric and reports what appears. Native graphics mode
 * makes drawing produce real pixels, and DeviceHost.Scanner is registered as a shadow for the
 * whole run. The steps run in order: install the host, copy the files, launch the launcher
 * activity, let queued work settle, print the visible view tree, then lay out the window at 1080
 * by 1920 and save it as a PNG.
 */
package music.mp3.player.musicplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import music.mp3.player.musicplayer.host.DeviceHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start in its host (README: "Start the app"): the manifest's Application is created (its onCreate runs),
 * the device stand-in (host/DeviceHost) is set up, the audio files of -Dmusic.dir are placed in the device's shared storage (Music/), and the launcher activity starts
 * with the permissions granted. Prints what the screen shows and writes target/start.png.
 * Not part of the test suite (surefire runs only *Test classes); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceHost.Scanner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        DeviceHost.install(app);
        // Empty when the property is unset, in which case no files are placed.
        String dir = System.getProperty("music.dir", "");
        if (!dir.isEmpty()) {
            File music = DeviceHost.musicDir();
            File[] files = new File(dir).listFiles();
            // A null listing, from a missing or non-directory path, is treated as empty;
            // subfolders are not copied.
            for (File f : files == null ? new File[0] : files) {
                if (f.isFile()) {
                    Files.copy(f.toPath(), new File(music, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("placed " + music + "/" + f.getName());
                }
            }
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("No launcher activity in the build yet (the manifest names none): nothing more to start.");
            return;
        }
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Twenty rounds of idling with real 100 ms sleeps give background work about two seconds
        // to post results to the main looper, each batch run by the next idle; the extra idle
        // after the loop catches posts from the final sleep.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        System.out.println("Launcher: " + cls.getName() + ", title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // EXACTLY specs force the window to 1080 by 1920 whatever its layout params ask, so it
        // matches the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("user.dir"), "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    private static void dump(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
