package com.tormelin.net;

import com.tormelin.commonlib.storage.StorageUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lower-case hex, used among others to name the cache file of a URL. */
public class Md5Util {

    public static String md5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hash(String text) {
        return md5(text);
    }

    public static String md5Hex(String text) {
        return md5(text);
    }

    /** Absolute path of the cache file of url: "/temp/&lt;md5 of url&gt;.dat" under the storage root. */
    public static String getDataAbsolutePath(String url) {
        return StorageUtil.getAbsolutePath(String.format("/temp/%1$s.dat", md5(url)));
    }
}
