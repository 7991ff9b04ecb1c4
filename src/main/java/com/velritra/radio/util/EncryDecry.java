package com.velritra.radio.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a value (the password, or the upload's request time) before it is sent: AES with the
 * fixed app key, ECB with PKCS5 padding, as Base64 without line breaks. The same input always
 * gives the same output, because the server compares the value as sent.
 */
public class EncryDecry {

    private static final String KEY = "VelriTraRadioKey";

    public String encrypt(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
