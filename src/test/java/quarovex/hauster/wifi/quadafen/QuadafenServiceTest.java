/*
 * Runs QuadafenService against a local AuthServer on UDP port 61440. Each test gets the service
 * intent the way the app does, by tapping home_motto in MainActivity, starts the service with it,
 * and waits for the service's worker thread to finish its exchange with the server. It then idles
 * the main looper so that the service's toasts are posted before it reads them. stopServer()
 * closes the socket after every test so the next test can bind the same port.
 */
package quarovex.hauster.wifi.quadafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import campusauth.AuthServer;
import net.quadafen.util.MacAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import app.ui.Ids;
import quarovex.hauster.App;
import quarovex.hauster.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class QuadafenServiceTest {
    /**
     * Every test must assign this before it ends, because stopServer() calls stop() on it.
     */
    private AuthServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps home_motto on the home tab; returns the service intent it asked for, if any. */
    private Intent tapMotto(boolean wifiOn) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi state and connection info are set after setup but before the tap, because the tap
        // handler reads them when building the intent.
        wifi.setWifiEnabled(wifiOn);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("AC:DE:48:00:11:22");
        shadowOf(wifi).setConnectionInfo(info);
        activity.findViewById(Ids.home_motto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started no service, as happens with Wi-Fi off.
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    @Test
    public void tapLogsInKeepsAliveAndStopsWhenWifiGoesOff() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // commit() writes the values at once, and applySettings() copies them into the app's
        // stores before the tap builds the intent from them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("WIFI.id", "2019010101").putString("WIFI.password", "secret").commit();
        app.applySettings();
        server = AuthServer.start("2019010101", "secret");
        Intent intent = tapMotto(true);
        MacAddress info = (MacAddress) intent.getSerializableExtra("info");
        assertEquals("2019010101/secret", info.username + "/" + info.password);
        // "AC:DE:48:00:11:22" parses to six bytes, from 0xAC to 0x22.
        assertArrayEquals(new byte[] {(byte) 0xAC, (byte) 0xDE, 0x48, 0, 0x11, 0x22}, info.macBytes);

        ServiceController<QuadafenService> controller =
                Robolectric.buildService(QuadafenService.class, intent).create().startCommand(0, 1);
        QuadafenService service = controller.get();
        Thread worker = service.workerThread;
        // Polls for up to 200 × 50 ms = 10 s until the server has answered the last step of one
        // keep-alive round.
        for (int i = 0; i < 200 && server.keepAliveRounds() == 0; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Quadafen:Login Successful", ShadowToast.getTextOfLatestToast());
        // Exactly one round is expected within this wait, so a second round must not come this
        // soon.
        assertEquals(1, server.keepAliveRounds());

        // A broadcast that Wi-Fi is disabled makes the service stop itself. destroy() then lets
        // the worker end, and join waits up to 5 s for it.
        service.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        worker.join(5000);
    }

    @Test
    public void wrongPasswordAndWifiOffAreToasted() throws Exception {
        // The server's password differs from the default credentials the app sends, so the login
        // answer carries error code 3. The worker ends after toasting, which lets join return.
        server = AuthServer.start("1234567890", "another");
        QuadafenService service = Robolectric.buildService(QuadafenService.class, tapMotto(true))
                .create().startCommand(0, 1).get();
        service.workerThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Quadafen:ID or PASSWORD ERROR", ShadowToast.getTextOfLatestToast());

        // With Wi-Fi disabled, the tap starts no service and shows a toast instead.
        assertNull(tapMotto(false));
        assertEquals("请打开WIFI", ShadowToast.getTextOfLatestToast());

        // Restarted with no intent after its process was killed, it stops instead of crashing.
        QuadafenService restarted = Robolectric.buildService(QuadafenService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, Service.START_FLAG_RETRY, 1));
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
