/*
 * Computes MD5 digests of a single array, or of several arrays joined in argument order; md5Concat
 * copies the parts into one buffer and passes it to md5.
 */
package net.quadafen.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static final byte[] EMPTY_DIGEST = new byte[16];

    public static byte[] md5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            // Returns EMPTY_DIGEST, which matches MD5's 16-byte output length, instead of throwing
            // when the algorithm is missing.
            return EMPTY_DIGEST;
        }
    }

    public static byte[] md5Concat(byte[]... parts) {
        int total = 0;

        for (int i = 0; i < parts.length; ++i) {
            byte[] part = parts[i];
            // The total is summed first so each part is copied only once; a null part throws
            // NullPointerException here.
            total += part.length;
        }

        byte[] joined = new byte[total];
        int offset = 0;

        for (int i = 0; i < parts.length; ++i) {
            byte[] part = parts[i];
            System.arraycopy(part, 0, joined, offset, part.length);
            offset += part.length;
        }

        return md5(joined);
    }
}
