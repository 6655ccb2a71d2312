/*
 * Tests MainActivity's tab bar, title icon and back button. The controller built for each test is
 * kept so that a configuration change can recreate the activity, after which the activity field
 * points at the new instance. The tab helper taps a button, idles the main looper, checks every
 * icon's drawable resource and returns the single visible fragment.
 */
package quarovex.hauster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.ui.Ids;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private MainActivity activity = controller.get();

    @Test
    public void eachTabShowsItsOwnFragmentMadeOnceWithOnlyItsIconBlue() {
        // News loads of the messages tab fail at once: the proxy port is closed.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        try {
            // The message button toggles: from another tab it shows the messages list, and pressed
            // again it shows the collection list, with its own blue icon on the same button.
            assertSame(tab(Ids.main_btn_message, R.drawable.tab_message_blue), activity.messageFragment);
            assertSame(tab(Ids.main_btn_message, R.drawable.tab_school_bbs_blue), activity.collectionFragment);
            assertSame(tab(Ids.main_btn_my, R.drawable.tab_my_blue), activity.mineFragment);
            assertSame(tab(Ids.main_btn_home, R.drawable.tab_servece_blue), activity.homeFragment);
            assertSame(tab(Ids.main_btn_message, R.drawable.tab_message_blue), activity.messageFragment);
            // Each fragment is made once: returning to messages gives the same instance, and the
            // list holds four fragments.
            assertEquals(4, activity.fragments.size());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void rotationOnTheMineTabKeepsOneTabShownAndTheButtonsWorking() {
        tab(Ids.main_btn_my, R.drawable.tab_my_blue);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = 640;
        landscape.screenHeightDp = 360;
        // configurationChange recreates the activity, so the field is swapped for the new instance
        // before any lookup.
        activity = controller.configurationChange(landscape).get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the restore, exactly one fragment in the manager is left unhidden.
        assertEquals(1, activity.getFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count());
        assertSame(activity.homeFragment, tab(Ids.main_btn_home, R.drawable.tab_servece_blue));
        assertSame(activity.mineFragment, tab(Ids.main_btn_my, R.drawable.tab_my_blue));
    }

    /** Taps a tab button, checks that only its icon is blue, returns the one fragment shown. */
    private Fragment tab(int button, int blueIcon) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] buttons = {Ids.main_btn_home, Ids.main_btn_message, Ids.main_btn_my};
        int[] grayIcons = {R.drawable.tab_servece_gray, R.drawable.tab_message_gray, R.drawable.tab_my_gray};
        for (int i = 0; i < 3; i++) {
            ImageButton icon = activity.findViewById(buttons[i]);
            // Robolectric records the resource each drawable was made from; the tapped button must
            // show blueIcon and the other two their gray icons.
            assertEquals(buttons[i] == button ? blueIcon : grayIcons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        Fragment shown = null;
        for (Fragment fragment : activity.fragments) {
            if (fragment.isVisible()) {
                // Fails if a second fragment is visible; the method returns null when none is
                // visible.
                assertNull(shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void titleIconCopiesTheDownloadLink() {
        activity.findViewById(Ids.title_imgvr).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("https://www.coolapk.com/apk/org.example.hauster", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("已复制下载链接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        activity.onBackPressed();
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        // lastBackPressTime is the field the two second window is measured from, so lowering it
        // stands in for waiting.
        activity.lastBackPressTime -= 2500; // the first press was 2.5 s ago: toasts again
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // This press falls within the window of the second press, so it finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
