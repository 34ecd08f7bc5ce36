/*
 * Computes an MD5 digest as 32 lower-case hex characters, high nibble first; null input is hashed
 * as zero bytes.
 */
package digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests as lower-case hex. */
public final class HashUtil {
    private HashUtil() {
    }

    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data == null ? new byte[0] : data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask drops sign bits: byte -1 (0xFF) gives "ff".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
