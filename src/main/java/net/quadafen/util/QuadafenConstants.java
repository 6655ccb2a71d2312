/*
 * Holds one shared two-byte array whose bytes are both 127.
 */
package net.quadafen.util;

public class QuadafenConstants {
    public static final byte[] markerBytes = new byte[]{(byte) 127, (byte) 127};
}
