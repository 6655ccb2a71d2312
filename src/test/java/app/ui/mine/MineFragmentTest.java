/*
 * Opens the mine tab of MainActivity and checks that each of its buttons starts the right screen:
 * three open WebActivity with a fixed page URL, and the setting button opens SettingsActivity.
 */
package app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.ui.Ids;
import quarovex.hauster.MainActivity;
import quarovex.hauster.SettingsActivity;
import quarovex.hauster.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Test
    public void buttonsOpenTheirPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(Ids.main_btn_my).performClick();
        // Idling the main looper lets the tab switch finish before the buttons are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);

        int[] buttons = {Ids.my_about, Ids.my_update, Ids.my_donate};
        String[] urls = {"file:///android_asset/about.html", "file:///android_asset/update.html", "https://pay.example/donate"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent, so each loop pass sees only the intent
            // from its own tap.
            Intent started = shadow.getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra("url"));
        }
        activity.findViewById(Ids.my_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
