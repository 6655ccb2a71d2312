/*
 * Runs only while Wi-Fi is enabled. It takes the username and password from SessionStore, works
 * out the Wi-Fi MAC address and packs all three into a MacAddress that reaches QuadafenService as
 * the "info" extra. The MAC comes from WifiInfo, from a fixed fallback when there is no connection
 * info, or from the wlan0 interface when WifiInfo reports 02:00:00:00:00:00.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Toast;

import net.quadafen.util.MacAddress;
import net.quadafen.util.WifiState;
import app.state.SessionStore;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

import quarovex.hauster.wifi.quadafen.QuadafenService;

/**
 * Starts QuadafenService with the session id, nickname and Wi-Fi MAC, but only when Wi-Fi is enabled;
 * otherwise it shows a toast.
 */
public final class WifiMacClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    @Override
    public final void onClick(View view) {
        Activity context = fragment.getActivity();

        WifiState wifiState = new WifiState(context);
        // Only the enabled state counts; the enabling, disabling and unknown states go to the
        // toast branch.
        if (wifiState.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            String studentId = SessionStore.INSTANCE.getUsername();
            String password = SessionStore.INSTANCE.getPassword();
            String macAddress;
            WifiInfo info = wifiState.connectionInfo;
            // With no connection info, a fixed fallback address is used.
            if (info == null) {
                macAddress = "01:02:03:04:05:06";
            } else {
                macAddress = info.getMacAddress();
                // placeholder MAC reported by WifiInfo: read the wlan0 interface instead
                if ("02:00:00:00:00:00".equals(macAddress)) {
                    try {
                        // Any exception while listing the interfaces goes to the catch, which
                        // leaves the WifiInfo value in place.
                        ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                        // If no interface is named wlan0, the loop ends without a match and the
                        // WifiInfo value stays.
                        for (NetworkInterface intf : interfaces) {
                            if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                            byte[] mac = intf.getHardwareAddress();
                            // A wlan0 with no hardware address yields an empty string instead of
                            // the WifiInfo value.
                            if (mac == null) {
                                macAddress = "";
                                break;
                            }
                            StringBuilder buf = new StringBuilder();
                            // Each byte is printed as two uppercase hex digits and a colon, and
                            // %02X prints a negative byte as unsigned. Example: bytes 0x0A and
                            // 0xBC give "0A:BC:".
                            for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                            // Drops the trailing colon, so "0A:BC:" becomes "0A:BC"; an empty
                            // array leaves an empty string.
                            if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                            macAddress = buf.toString();
                            break;
                        }
                    } catch (Exception ex) {
                        // keep the MAC reported by WifiInfo
                    }

                }
            }
            MacAddress mac = new MacAddress(studentId, password, macAddress);
            Intent quadafenIntent = new Intent(fragment.getActivity(), QuadafenService.class);
            quadafenIntent.putExtra("info", mac);
            // The service is started through the activity, so the fragment must be attached when
            // the click happens.
            fragment.getActivity().startService(quadafenIntent);
        } else {
            Toast.makeText(fragment.getActivity(), "\u8bf7\u6253\u5f00WIFI", Toast.LENGTH_LONG).show();
        }
    }

    public WifiMacClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
