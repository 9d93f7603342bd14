/*
 * Checks two kinds of secret handling: the chat password that LoginConfigStore keeps in
 * preferences through Encrypt, and the jniEncryptInterface calls that encode credentials and sign
 * requests.
 */
package com.dorravex.System;

import android.content.Context;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.System.Encrypt.Encrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void theStoredChatPasswordIsEncryptedAndReadBack() {
        LoginConfig login = new LoginConfig();
        login.setJID("alice@im.example");
        login.setJIDPWD("pässwörd 密码");
        LoginConfigStore.saveLoginConfig(login);

        // The raw preference under "password" must differ from the plain text, while loading
        // through the store gives it back, non-ASCII characters included.
        assertNotEquals("pässwörd 密码", PreferenceUtil.getString("password", ""));
        assertEquals("pässwörd 密码", LoginConfigStore.loadLoginConfig().getJIDPWD());
        // Text that is not stored ciphertext, and the encryption of null, both decrypt to an empty
        // string instead of throwing.
        assertEquals("", Encrypt.decrypt("not a stored password"));
        assertEquals("", Encrypt.decrypt(Encrypt.encrypt(null)));
    }

    @Test
    public void credentialsDecodeOnTheServerAndSignaturesDependOnTimestampAndToken() {
        Context ctx = RuntimeEnvironment.getApplication();
        jniEncryptInterface jni = jniEncryptInterface.getInstance();
        // StringUtil.decode reverses jniencrypt, shown for digits and for mixed-script text.
        assertEquals("13800001111", StringUtil.decode(jni.jniencrypt("13800001111", ctx)));
        assertEquals("密码 p@ss", StringUtil.decode(jni.jniencrypt("密码 p@ss", ctx)));

        // The same timestamp and token give the same signature; changing either by one character
        // changes it, and jnisign without a token still varies with the timestamp.
        String sign = jni.jnisignToken(ctx, "1700000000000", "tok-1");
        assertEquals(sign, jni.jnisignToken(ctx, "1700000000000", "tok-1"));
        assertNotEquals(sign, jni.jnisignToken(ctx, "1700000000001", "tok-1"));
        assertNotEquals(sign, jni.jnisignToken(ctx, "1700000000000", "tok-2"));
        assertNotEquals(jni.jnisign(ctx, "1700000000000"), jni.jnisign(ctx, "1700000000001"));
    }
}
