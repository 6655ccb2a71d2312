/*
 * Captures the system WifiManager and a snapshot of the current connection info, taken once at
 * construction and never refreshed.
 */
package net.quadafen.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiState {
    public WifiManager wifiManager;
    public WifiInfo connectionInfo;

    public WifiState(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.connectionInfo = this.wifiManager.getConnectionInfo();
    }
}
