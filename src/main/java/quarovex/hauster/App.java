/*
 * Application entry point that installs the crash handler with a crash folder under the app's
 * external files, then copies saved preferences into the static GlobalStore and the four account
 * stores. applySettings runs once at startup and again whenever the settings screen is destroyed,
 * so the stores follow the latest edits.
 */
package quarovex.hauster;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import f.crash.CrashHandler;
import app.state.ConfigStore;
import app.state.GlobalStore;
import app.state.NetStore;
import app.state.SessionStore;
import app.state.UserStore;

public final class App extends Application {
    public SharedPreferences sp;

    @Override
    public void onCreate() {
        CrashHandler.instance.init(this,getExternalFilesDir("crash"));
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        applySettings();

        super.onCreate();
    }

    /**
     * Each account store gets an on switch, a sign-in switch, an id and a password from keys
     * prefixed with its section name. When a key is missing, the second argument of each getter is
     * used, so a fresh install starts with both switches on for all four account sections.
     */
    public final void applySettings() {
        GlobalStore.setShowCodePicture(sp.getBoolean("CodePicture.on", false));
        GlobalStore.setLightBackground(sp.getBoolean("CodePicture.light", true));
        GlobalStore.setCodePicturePath(sp.getString("CodePicture.path", ""));

        ConfigStore.INSTANCE.setAutoFill(sp.getBoolean("DeanOffice.on", true));
        ConfigStore.INSTANCE.ignoreAutoLogin(sp.getBoolean("DeanOffice.sign", true));
        ConfigStore.INSTANCE.setUsername(sp.getString("DeanOffice.id", "1234567890"));
        ConfigStore.INSTANCE.setPassword(sp.getString("DeanOffice.password", "1234567890"));


        UserStore.INSTANCE.setAutoFill(sp.getBoolean("Library.on", true));
        UserStore.INSTANCE.setAutoLogin(sp.getBoolean("Library.sign", true));
        UserStore.INSTANCE.setUsername(sp.getString("Library.id", "1234567890"));
        UserStore.INSTANCE.setPassword(sp.getString("Library.password", ""));

        NetStore.INSTANCE.setAutoFill(sp.getBoolean("SmartSchool.on", true));
        NetStore.INSTANCE.setAutoLogin(sp.getBoolean("SmartSchool.sign", true));
        NetStore.INSTANCE.setUsername(sp.getString("SmartSchool.id", "1234567890"));
        NetStore.INSTANCE.setPassword(sp.getString("SmartSchool.password", "1234567890"));

        SessionStore.INSTANCE.setAutoFill(sp.getBoolean("WIFI.on", true));
        SessionStore.INSTANCE.setAutoLogin(sp.getBoolean("WIFI.sign", true));
        SessionStore.INSTANCE.setUsername(sp.getString("WIFI.id", "1234567890"));
        SessionStore.INSTANCE.setPassword(sp.getString("WIFI.password", "1234567890"));
    }
}
