// Stand-in for com.czhj (the ad platform's common library): AES/ECB/PKCS5Padding with a 16-byte key.
package com.czhj.sdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static byte[] doFinal(int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] Encrypt(byte[] data, String key) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public static String EncryptString(String text, String key) {
        return Base64.getEncoder().encodeToString(Encrypt(text.getBytes(StandardCharsets.UTF_8), key));
    }

    public static String DecryptString(String base64, String key) {
        return new String(doFinal(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(base64), key), StandardCharsets.UTF_8);
    }
}
