/*
 * Byte helpers: fixed-size copying with zero padding, hex formatting, random bytes, and two
 * checksums. Each checksum XOR-folds the input with byte order reversed within each group,
 * multiplies the folded value by a constant, and returns four bytes with the least significant
 * first.
 */
package net.quadafen.util;

import java.math.BigInteger;
import java.util.Random;

public class QuadafenUtil {
    /**
     * Seeded from the clock at class load and shared by every randomByte call.
     */
    public static final Random random = new Random(System.currentTimeMillis());

    public static byte[] copyPadded(byte[] source, int size) {
        int length = source.length;
        byte[] padded = new byte[size];
        // Longer input is cut to size; shorter input keeps its bytes and the rest stays zero, so
        // {1,2} with size 4 gives {1,2,0,0}.
        if (length >= size) {
            System.arraycopy(source, 0, padded, 0, size);
        } else {
            System.arraycopy(source, 0, padded, 0, length);

            for (int i = length; i < size; ++i) {
                padded[i] = (byte) 0;
            }
        }

        return padded;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // Each byte needs two hex digits and a space, so {0x0a, 0xff} fills 6 characters and the
        // substring keeps 5: "0A FF".
        int capacity = bytes.length * 3;
        StringBuilder builder = new StringBuilder(capacity);
        for (byte b : bytes) {
            builder.append(byteToHex(b));
            builder.append(' ');
        }
        // drop the trailing space
        return builder.toString().substring(0, capacity - 1).toUpperCase();
    }

    public static byte randomByte() {
        return (byte) random.nextInt();
    }

    public static String byteToHex(byte value) {
        // Masking maps negative bytes to 128..255, so -1 prints as "ff"; single digits get a
        // leading zero.
        int unsigned = value & 255;
        String hex = Integer.toHexString(unsigned);
        if (hex.length() == 1) {
            hex = "0" + hex;
        }

        return hex;
    }

    public static byte[] checksum4(byte[] data) {
        // Starting state for the fold, reused for every call because a fresh array is built each
        // time.
        byte[] sum = new byte[]{(byte) 0, (byte) 0, (byte) 4, (byte) -46};

        byte first;
        int offset;
        // Folds whole 4-byte groups in reverse order: data[offset+3] goes into sum[0], down to
        // data[offset] into sum[3].
        for (offset = 0; offset + 3 < data.length; offset += 4) {
            first = sum[0];
            sum[0] = (byte) (data[offset + 3] ^ first);
            sum[1] = (byte) (sum[1] ^ data[offset + 2]);
            sum[2] = (byte) (sum[2] ^ data[offset + 1]);
            sum[3] = (byte) (sum[3] ^ data[offset]);
        }

        // remaining bytes are placed in reverse order
        if (offset < data.length) {
            byte[] tail = new byte[4];

            int index;
            // A tail of 1 to 3 bytes fills slots from 3 downward, so {x, y} lands in tail[3] and
            // tail[2], matching the reversal used for full groups.
            for (int slot = 3; slot >= 0 && offset < data.length; --slot) {
                index = offset++;
                tail[slot] = data[index];
            }

            for (index = 0; index < 4; ++index) {
                sum[index] = (byte) (sum[index] ^ tail[index]);
            }
        }

        // The sum is read as an unsigned big-endian number, multiplied by 1968 and masked to 32
        // bits.
        BigInteger product = (new BigInteger(1, sum)).multiply(BigInteger.valueOf(1968L)).and(BigInteger.valueOf(4294967295L));
        byte[] productBytes = product.toByteArray();
        int length = productBytes.length;
        offset = 0;
        byte[] result = new byte[4];

        // Reads from the least significant end; a shorter toByteArray leaves the high result bytes
        // zero, and a fifth leading sign byte is never reached.
        for (int i = length - 1; i >= 0 && offset < 4; ++offset) {
            result[offset] = productBytes[i];
            --i;
        }

        return result;
    }

    public static int unsignedByte(byte value) {
        return value & 255;
    }

    public static byte[] checksum2(byte[] data) {
        byte[] sum = new byte[2];

        int i;
        // Folds 2-byte pairs with the order swapped; a final odd byte is ignored.
        for (i = 0; i + 1 < data.length; i += 2) {
            sum[0] = (byte) (sum[0] ^ data[i + 1]);
            sum[1] = (byte) (sum[1] ^ data[i]);
        }

        BigInteger product = new BigInteger(1, sum);
        // No mask is needed: a 16-bit sum times 711 stays below 2^26, so it always fits in four
        // bytes.
        product = product.multiply(BigInteger.valueOf(711L));
        byte[] productBytes = product.toByteArray();
        byte[] result = new byte[4];
        int length = productBytes.length;

        // copy the lowest bytes first
        for (i = 0; i < 4 && length > 0; ++i) {
            length--;
            // For example, a folded value of 1 gives 711 = 0x02C7, stored as {0xC7, 0x02, 0, 0}.
            result[i] = productBytes[length];
        }

        return result;
    }
}
