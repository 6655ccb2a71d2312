/*
 * Plain JUnit tests, without Android, for MacAddress parsing and for the QuadafenUtil checksum and
 * padding helpers.
 */
package net.quadafen.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PacketRulesTest {
    @Test
    public void macAddressTakesThreeFormsAndRejectsOthers() {
        byte[] expected = {0x00, 0x1A, 0x2B, 0x3C, 0x4D, (byte) 0xFF};
        // Dash-separated, lowercase colon-separated and bare hex forms all give the same six
        // bytes.
        for (String mac : new String[] {"00-1A-2B-3C-4D-FF", "00:1a:2b:3c:4d:ff", "001A2B3C4DFF"}) {
            // macBytes holds the parsed address in written order.
            assertArrayEquals(mac, expected, new MacAddress("id", "password", mac).macBytes);
        }
        // Five groups are too few and GG is not hex; any RuntimeException counts as a rejection,
        // and fail runs if none is thrown.
        for (String mac : new String[] {"00:1A:2B:3C:4D", "00:1A:2B:3C:4D:GG"}) {
            try {
                new MacAddress("id", "password", mac);
                fail(mac);
            } catch (RuntimeException expectedError) {
                // rejected
            }
        }
    }

    @Test
    public void checksumsAndPadding() {
        // sum {0,0,4,D2}; leftovers 1, 2 give tail {0,0,2,1}: 0x06D3 * 1968 = 0x347610
        assertArrayEquals(new byte[] {0x10, 0x76, 0x34, 0}, QuadafenUtil.checksum4(new byte[] {1, 2}));
        // block {1,2,3,4} reversed, tail {0,0,0,5}: 0x040306D6 * 1968, low 32 bits 0xD7448D20
        assertArrayEquals(new byte[] {0x20, (byte) 0x8D, 0x44, (byte) 0xD7},
                QuadafenUtil.checksum4(new byte[] {1, 2, 3, 4, 5}));
        // 0xFFFFFB2D * 1968, low 32 bits 0xFFDAE9F0: toByteArray carries a leading sign byte
        assertArrayEquals(new byte[] {(byte) 0xF0, (byte) 0xE9, (byte) 0xDA, (byte) 0xFF},
                QuadafenUtil.checksum4(new byte[] {-1, -1, -1, -1}));
        // sum {00,01} gives 711 = {C7,02,00,00}; the odd last byte is left out
        assertArrayEquals(new byte[] {(byte) 0xC7, 2, 0, 0}, QuadafenUtil.checksum2(new byte[] {1, 0, 0x7F}));
        // copyPadded fills with zero bytes up to the given length, or cuts the input down to it
        // when the length is shorter.
        assertArrayEquals(new byte[] {1, 2, 3, 0, 0}, QuadafenUtil.copyPadded(new byte[] {1, 2, 3}, 5));
        assertArrayEquals(new byte[] {1, 2}, QuadafenUtil.copyPadded(new byte[] {1, 2, 3}, 2));
    }
}
