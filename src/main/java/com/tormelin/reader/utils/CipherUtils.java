package com.tormelin.reader.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts secrets sent to the server (passwords): DES with the given key, as Base64 text. */
public class CipherUtils {
    private static final CipherUtils instance = new CipherUtils();

    public static CipherUtils getInstance() {
        return instance;
    }

    /** The text encrypted with the key (its first 8 bytes, zero-padded); "" on failure. */
    public String encrypt(String key, String text) {
        try {
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
