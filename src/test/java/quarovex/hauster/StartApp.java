/*
 * Runs the whole app once under Robolectric and reports what its first screen shows. Order
 * matters: both local servers start and the HTTP proxy properties are set before the launcher
 * activity exists, so any request made during startup already goes to them; the window is drawn
 * and its texts printed only after the main looper has drained; the servers are stopped last.
 */
package quarovex.hauster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import campusauth.AuthServer;
import newsites.NewsSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test: with the stand-ins of stubs/ running, it starts the
 * manifest's launcher activity in Robolectric, saves target/start.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and sites.port() reads back the one it chose.
        NewsSites sites = NewsSites.start(0);
        // Sending plain HTTP through the local news server keeps the fetchers' own addresses
        // unchanged while their answers come from local data files.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sites.port()));
        // The account matches the values the app uses when no settings are stored, so a login from
        // the default settings succeeds.
        AuthServer auth = AuthServer.start("1234567890", "1234567890");
        System.out.println("Stand-ins: news sites on proxy port " + sites.port()
                + ", campus authentication on UDP port " + AuthServer.PORT);

        // Resolving the launcher from the manifest keeps the command working whatever activity the
        // manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("quarovex.hauster");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The decor view is already laid out to the qualifier's size: 360x640 dp at xhdpi (two
        // pixels per dp) gives a 720x1280 pixel bitmap. NATIVE graphics mode makes draw() produce
        // real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + ", screen saved to target/start.png");
        printTexts(root);
        auth.stop();
        sites.stop();
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView text, indented. A view
     * that is INVISIBLE or GONE is skipped together with all its children. Buttons are TextViews
     * too, so their labels are printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
