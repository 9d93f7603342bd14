/*
 * Answers security-related questions: three static flags return fixed values, and whether the
 * server certificate is checked is read from the default SharedPreferences. The certificate flag
 * takes both its key name and its default from app resources, so an unset preference falls back to
 * the resource value. Every read goes through GlobalApplication.globalContext, which must be set
 * before these methods run.
 */
package com.dorravex.OAConnect.Data;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;

public class SecurityConfig implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * No handling is needed because each getter reads the preference anew.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // nothing to do
    }

    /**
     * AppLogger's enabled flag depends on this returning true.
     */
    public static boolean isSupported() {
        return true;
    }

    public static boolean isAvailable() {
        return true;
    }

    public static boolean isDisabledByDefault() {
        return false;
    }

    /**
     * Returns true if we check the server's certificate.
     */
    public static boolean isCertificateCheckEnabled() {
        return readBooleanRes(
                R.string.security_check_certificate_key,
                R.bool.security_check_certificate_default);
    }

    private static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(GlobalApplication.globalContext);
    }

    private static boolean readBoolean(int keyId, boolean defaultValue) {
        SharedPreferences prefs = getDefaultPrefs();
        String keyName = GlobalApplication.globalContext.getString(keyId);
        return prefs.getBoolean(keyName, defaultValue);
    }

    /**
     * Resolves the default bool resource first, then reads the preference under the key taken from
     * the string resource.
     */
    private static boolean readBooleanRes(int keyid, int defaultValueId) {
        Resources res = GlobalApplication.globalContext.getResources();
        boolean dflt = res.getBoolean(defaultValueId);
        return readBoolean(keyid, dflt);
    }

}
