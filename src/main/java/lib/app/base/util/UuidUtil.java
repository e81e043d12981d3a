/*
 * Encrypts the UTF-8 bytes with AES under a fixed key and returns single-line Base64 for request
 * bodies; each call builds its own Cipher, so calls may run on any thread.
 */
package lib.app.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a value (phone or uuid) for a request body: AES with the key shared with the server,
 * as Base64.
 */
public class UuidUtil {
    private static final String KEY = "XingChengKa2020!";

    public static String encode(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        // Padding fills out a 16-byte block, so an 11-digit phone becomes 16 bytes and then 24
        // Base64 characters.
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the result on one line, so no newline ends up inside the JSON string.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
