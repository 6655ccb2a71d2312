/*
 * Parses a MAC address string into six bytes and keeps it together with a username and password.
 * Dashes and colons are stripped first. The remaining 12 characters must parse as hexadecimal, and
 * they are then regrouped in pairs, with each pair becoming one byte.
 */
package net.quadafen.util;

import java.io.Serializable;

public class MacAddress implements Serializable {
    public final byte[] macBytes = new byte[6];
    public String username;
    public String password;

    public MacAddress(String username, String password, String mac) {
        this.username = username;
        this.password = password;
        if (mac.contains("-")) {
            mac = mac.replaceAll("-", "");
        }

        if (mac.contains(":")) {
            mac = mac.replaceAll(":", "");
        }

        // Length is checked after stripping separators, so "aa:bb:cc:dd:ee" leaves 10 characters
        // and throws.
        if (mac.length() != 12) {
            throw new RuntimeException("MAC 地址格式错误。应为 xx:xx:xx:xx:xx:xx 或 xx-xx-xx-xx-xx-xx 或 xxxxxxxxxxxx 格式的 16 进制: " + mac);
        } else {
            try {
                // Twelve hex digits fit in a long, so this only validates the characters; the
                // parsed value is discarded.
                Long.parseLong(mac, 16);
            } catch (NumberFormatException e) {
                throw new RuntimeException("MAC 地址格式错误。应为 xx:xx:xx:xx:xx:xx 或 xx-xx-xx-xx-xx-xx 或 xxxxxxxxxxxx 格式的 16 进制: " + mac);
            }

            StringBuilder builder = new StringBuilder(18);

            // i moves two places per pass, so "aabbccddeeff" builds "aa-bb-cc-dd-ee-ff-", and
            // substring(0, 17) drops the final dash.
            for (int i = 0; i < 12; ++i) {
                builder.append(mac.charAt(i));
                ++i;
                builder.append(mac.charAt(i));
                builder.append("-");
            }

            String[] parts = builder.substring(0, 17).split("-");

            for (int i = 0; i < parts.length; ++i) {
                // Parsing as int and then narrowing keeps high values, for example "ff" gives 255,
                // which is stored as byte -1.
                this.macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
            }

        }
    }
}
