/*
 * Checks under Robolectric that the settings screen offers one header per row of SCREENS, that
 * each header opens a fragment holding exactly that row's keys, and that edits made in the
 * fragments reach SessionStore and UserStore only when a screen's activity is torn down. Every
 * check opens SettingsActivity through open(), which picks the fragment by name and drains the
 * main looper, then reads the displayed fragment through shown().
 */
package quarovex.hauster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.state.SessionStore;
import app.state.UserStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Each row holds a nested fragment class name of SettingsActivity, then every preference key
     * that screen must contain. Rows must follow the header order, and a row's key count (its
     * length minus one) must equal the screen's preference count exactly; the WIFI row has four
     * keys, so its screen must show four preferences.
     */
    private static final String[][] SCREENS = {
        {"CodePictureFragment", "CodePicture.on", "CodePicture.light", "CodePicture.path"},
        {"WIFIFragment", "WIFI.on", "WIFI.sign", "WIFI.id", "WIFI.password"},
        {"LibraryFragment", "Library.on", "Library.sign", "Library.id", "Library.password"},
        {"DeanOfficeFragment", "DeanOffice.on", "DeanOffice.sign", "DeanOffice.id", "DeanOffice.password"},
        {"SmartSchoolFragment", "SmartSchool.on", "SmartSchool.sign", "SmartSchool.id", "SmartSchool.password"},
    };

    private static ActivityController<SettingsActivity> open(String fragment) {
        // PreferenceActivity opens directly on the fragment named in EXTRA_SHOW_FRAGMENT. A nested
        // class goes by its binary name Outer$Inner, so "WIFIFragment" becomes the activity's
        // class name followed by "$WIFIFragment".
        Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                SettingsActivity.class.getName() + "$" + fragment);
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // setup() goes through resume, but fragment work can still be queued on the paused main
        // looper; idling it attaches the fragment before callers look for it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static PreferenceFragment shown(SettingsActivity activity) {
        // Takes the first fragment the manager lists as the displayed screen, which holds while
        // open() leaves that fragment first.
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void headersOpenTheirScreensWithTheKeysTheAppReads() {
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        // The header list can be built by any opened activity, so the first screen serves only to
        // get an instance.
        open(SCREENS[0][0]).get().onBuildHeaders(headers);
        assertEquals(SCREENS.length, headers.size());
        for (int i = 0; i < SCREENS.length; i++) {
            // Headers carry the fragment's full binary name, so only the part from "$" onward is
            // compared.
            assertTrue(headers.get(i).fragment.endsWith("$" + SCREENS[i][0]));
            // Each screen gets its own fresh activity instead of a header click, so its preference
            // set is checked on its own.
            PreferenceFragment screen = shown(open(SCREENS[i][0]).get());
            assertEquals(SCREENS[i].length - 1, screen.getPreferenceScreen().getPreferenceCount());
            for (int k = 1; k < SCREENS[i].length; k++) {
                // The key doubles as the failure message, so a failing run names the missing key.
                assertNotNull(SCREENS[i][k], screen.findPreference(SCREENS[i][k]));
            }
        }
    }

    @Test
    public void editsReachTheStoresWhenTheScreenCloses() {
        ActivityController<SettingsActivity> wifi = open("WIFIFragment");
        ((SwitchPreference) shown(wifi.get()).findPreference("WIFI.on")).setChecked(false);
        ActivityController<SettingsActivity> library = open("LibraryFragment");
        ((EditTextPreference) shown(library.get()).findPreference("Library.id")).setText("20231234");

        // While the library activity is still alive, auto-fill is on and the user name is still
        // the default, so the edits are not applied as they are made.
        assertTrue(SessionStore.INSTANCE.getAutoFill());
        assertEquals("1234567890", UserStore.INSTANCE.getUsername());
        // Only the library activity is torn down, yet the test expects the WIFI switch to reach
        // SessionStore as well, so closing one screen applies the stored values of every screen.
        library.pause().stop().destroy();
        assertFalse(SessionStore.INSTANCE.getAutoFill());
        assertEquals("20231234", UserStore.INSTANCE.getUsername());
    }
}
