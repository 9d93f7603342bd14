package com.dorravex.System.contacts.bll;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.System.contacts.model.ContactInfo;

import java.util.HashMap;

/**
 * Reads the device address book: number (without spaces, dashes or a leading +86) -> entry.
 */
public class PhoneContacts {
    private static PhoneContacts instance;

    public static synchronized PhoneContacts getInstance() {
        if (instance == null) {
            instance = new PhoneContacts();
        }
        return instance;
    }

    /** Empty when READ_CONTACTS is not granted. */
    public HashMap<String, ContactInfo> getContacts() {
        HashMap<String, ContactInfo> contacts = new HashMap<String, ContactInfo>();
        Context context = GlobalApplication.globalContext;
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return contacts;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = normalize(cursor.getString(1));
                if (!number.isEmpty()) {
                    contacts.put(number, new ContactInfo(cursor.getString(0)));
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    static String normalize(String number) {
        if (number == null) {
            return "";
        }
        String n = number.replace(" ", "").replace("-", "");
        return n.startsWith("+86") ? n.substring(3) : n;
    }
}
