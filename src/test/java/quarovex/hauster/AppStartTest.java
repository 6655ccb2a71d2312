/*
 * Starts MainActivity through Robolectric and checks the app's start state: the crash handler is
 * the default uncaught handler, the home tab is visible, and its grid shows 16 shortcuts with the
 * expected first label.
 */
package quarovex.hauster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.home.HomeFragment;
import app.ui.Ids;
import f.crash.CrashHandler;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appAndLauncherStartOnTheHomeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        HomeFragment home = activity.homeFragment;
        assertTrue(home.isVisible());
        RecyclerView grid = (RecyclerView) activity.findViewById(Ids.home_recyclerv);
        assertEquals(16, grid.getAdapter().getItemCount());
        // Child 0 is the first shortcut laid out, and its text view holds the label.
        TextView first = (TextView) grid.getChildAt(0).findViewById(Ids.home_recyclerv_item_textv);
        assertEquals("学校简介", first.getText().toString());
    }
}
