package com.dorravex.System.Encrypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dorravex.OAConnect.UI.GlobalApplication;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible protection of the chat password kept in preferences: AES-GCM with a random key made
 * once per install and kept in the app's private preferences; text out is Base64(iv + ciphertext).
 */
public class Encrypt {
    private static final String PREFS = "encrypt_key";
    private static final int IV_LENGTH = 12;
    private static SecretKey key;

    public static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** "" for text it cannot read. */
    public static String decrypt(String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static synchronized SecretKey key() throws Exception {
        if (key == null) {
            SharedPreferences prefs = GlobalApplication.globalContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString("key", null);
            if (stored == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                key = generator.generateKey();
                prefs.edit().putString("key", Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            } else {
                key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            }
        }
        return key;
    }
}
