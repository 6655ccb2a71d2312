/*
 * Drives the home tab of MainActivity under Robolectric. Taps on grid shortcuts must start
 * WebActivity with each shortcut's page. The card picture takes its on flag and its path from
 * default shared preferences; it must show the image file and change window brightness on taps.
 * Each activity is built only after the settings are written and applied, so the order inside
 * start matters.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.Ids;
import quarovex.hauster.App;
import quarovex.hauster.MainActivity;
import quarovex.hauster.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Writes the card settings with commit, which is synchronous, before applySettings runs and
     * before the activity is built, so the new activity reads these values; the light flag is
     * false in every call.
     */
    private MainActivity start(boolean on, String path) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CodePicture.on", on)
                .putBoolean("CodePicture.light", false).putString("CodePicture.path", path).commit();
        app.applySettings();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void shortcutOpensItsPageInWebActivity() {
        MainActivity activity = start(false, "");
        RecyclerView grid = activity.findViewById(Ids.home_recyclerv);
        String[] urls = {"file:///android_asset/college.html", "http://my.haust.edu.cn/"};
        for (int i = 0; i < 2; i++) {
            // Children 0 and 4 of the grid are tapped and matched to urls[0] and urls[1];
            // getNextStartedActivity pops each tap's intent before the next tap.
            grid.getChildAt(4 * i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra("url"));
        }
        // A recreated view lists the 16 shortcuts once.
        HomeFragment home = MainActivity.getHomeFragment(activity);
        activity.getFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getFragmentManager().beginTransaction().attach(home).commitNow();
        // The count is 16 and not 32, so the adapter's list is not added to again when the view is
        // rebuilt.
        assertEquals(16, home.adapter.getItemCount());
    }

    @Test
    public void cardShowsTheImageAndTapsToggleBrightness() throws Exception {
        // A path with no file behind it must produce the path error toast at start.
        start(true, "/no/such/card.png");
        assertEquals("条形码图片路径错误！", ShadowToast.getTextOfLatestToast());
        File image = new File(app.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a 30 by 20 PNG into the cache dir; the width check below tells this bitmap
            // apart from any default drawable.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = start(true, image.getPath());
        ImageView card = activity.findViewById(Ids.home_imgv);
        assertEquals(30, ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth());
        // With the light setting false, the card's background is opaque black.
        assertEquals(0xff000000, ((ColorDrawable) card.getBackground()).getColor());

        card.performClick();
        card.performClick(); // with no system setting to go back to, this tap raises again
        assertEquals("ER：亮度最大", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Once a system brightness value exists, the next two taps raise brightness to full and
        // then go back to the system value, which the window shows as -1, the no-override value.
        Settings.System.putInt(activity.getContentResolver(), "screen_brightness", 100);
        card.performClick();
        card.performClick();
        assertEquals("ER：亮度还原", ShadowToast.getTextOfLatestToast());
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }
}
