/*
 * Test helpers shared by several tests. login stores a LoginConfig whose fields all derive from
 * the given user, then closes the DatabaseManager so that the next database access follows that
 * user. Media is a ContentProvider that answers queries with rows registered per URI through
 * serve.
 */
package com.dorravex.OAConnect;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.UserInfo;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared test set-up: a stored login as LoginBusiness leaves it, and a MediaStore stand-in. */
public class Fixtures {

    /** Stores a login the way LoginBusiness does, then reopens the per-user database. */
    public static LoginConfig login(String user) {
        LoginConfig config = new LoginConfig();
        config.setUserName(user);
        config.setJID(user + "@im.example");
        config.setJIDPWD("pw");
        config.setSessionId("session-" + user);
        config.setUserID("uid-" + user);
        config.setArchiveId("arch-" + user);
        config.setNickname(user);
        config.setLoginType(LoginType.NORMAL);
        config.setLoginUserInfo(new UserInfo());
        LoginConfigStore.saveLoginConfig(config);
        // Closing must come after the save, so the reopen picks up the new JID.
        DatabaseManager.getInstance().close();
        return config;
    }

    /** Answers MediaStore queries with the given rows (column -> value) per content URI. */
    public static class Media extends ContentProvider {
        /**
         * The map is static, so rows persist across tests until the same URI is served again.
         */
        static final Map<Uri, List<Map<String, Object>>> ROWS = new HashMap<>();

        public static void serve(Uri uri, List<Map<String, Object>> rows) {
            ROWS.put(uri, rows);
            // Registers the provider under the URI's authority, so the rows must be stored before
            // queries arrive.
            Robolectric.setupContentProvider(Media.class, uri.getAuthority());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, and each value is looked up by column name.
            // A column missing from a row comes back as null, and an unregistered URI gives an
            // empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Map<String, Object>> rows = ROWS.get(uri);
            for (int r = 0; rows != null && r < rows.size(); r++) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = rows.get(r).get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Only query is served, and every other operation reports nothing done.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
