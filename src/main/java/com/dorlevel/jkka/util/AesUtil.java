/*
 * Encrypts and decrypts UTF-8 text with AES; both directions share one cipher factory, so the key
 * handling and mode always match.
 */
package com.dorlevel.jkka.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（ECB，PKCS5填充）加解密，密钥为16个字符，密文为不换行的Base64文本
 */
public class AesUtil {

    public static String encrypt(String text, String key) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key) throws Exception {
        // Reverses encrypt step by step: Base64 decode, then AES, then UTF-8 decoding.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(decrypted, "UTF-8");
    }

    /**
     * The key's UTF-8 bytes are used as they are, so they must total 16, 24 or 32 bytes; 16 ASCII
     * characters give AES-128, and any other length makes init throw.
     */
    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
