/*
 * Creates the chat message, message list and contacts tables from DatabaseSchema's SQL, then
 * round-trips one unread count. A second test checks which reply codes ServerConfig treats as auth
 * errors.
 */
package com.dorravex.OAConnect.Data;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Data.migration.DatabaseSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseSchemaTest {

    @Test
    public void chatMessageTablesAcceptRows() {
        // A null path gives an in-memory database, which disappears when it is closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(DatabaseSchema.getChatMessageTableSql());
        db.execSQL(DatabaseSchema.getChatMessageListTableSql());
        db.execSQL(DatabaseSchema.getContactsTableSql());
        // Values are bound as arguments, and the query reads back the same column to prove the
        // table takes the row.
        db.execSQL("insert into dbn_chat_messagelist(msgList_to, msgList_UnReadCount) values (?, ?)", new Object[]{"bob", 2});
        Cursor c = db.rawQuery("select msgList_UnReadCount from dbn_chat_messagelist where msgList_to = ?", new String[]{"bob"});
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        c.close();
        db.close();
    }

    @Test
    public void onlyTheSixAuthCodesLogOut() {
        assertTrue(ServerConfig.isAuthErrorCode(ServerConfig.RCODE_001002));
        assertTrue(ServerConfig.isAuthErrorCode(ServerConfig.RCODE_001008));
        // A bare "1002" is expected to be rejected, and so is null, which must not throw.
        assertFalse(ServerConfig.isAuthErrorCode("1002"));
        assertFalse(ServerConfig.isAuthErrorCode(null));
    }
}
