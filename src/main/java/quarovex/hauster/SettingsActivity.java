/*
 * Header-based settings screen that loads its section list from pref_headers and shows each
 * section in its own preference fragment. When the screen is destroyed, it calls App.applySettings
 * so the edited values reach the stores.
 */
package quarovex.hauster;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {
    @Override
    public boolean isValidFragment(String fragmentName) {
        return CodePictureFragment.class.getName().equals(fragmentName)
                || WIFIFragment.class.getName().equals(fragmentName)
                || LibraryFragment.class.getName().equals(fragmentName)
                || DeanOfficeFragment.class.getName().equals(fragmentName)
                || SmartSchoolFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is built with it, and getActionBar
        // relies on this theme having an action bar.
        setTheme(android.R.style.Theme_DeviceDefault_Light_DarkActionBar);
        setTitle("设置");
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDestroy() {
        ((App)getApplication()).applySettings();
        super.onDestroy();
    }

    /**
     * Each section fragment only inflates its XML; PreferenceFragment saves edits to the default
     * shared preferences that App reads.
     */
    public static class CodePictureFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_codepicture);
        }
    }
    public static class WIFIFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_wifi);
        }
    }

    public static class LibraryFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_library);
        }
    }

    public static class DeanOfficeFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_deanoffice);
        }
    }

    public static class SmartSchoolFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_smartschool);
        }
    }
}
