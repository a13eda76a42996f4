/*
 * Holds the SQL that creates the push message table and the key-value table of the push database.
 */
package com.peltevio.sdk.push.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables of push_db.
 */
public class DbStructure {

    public static class PushMessageDb {
        public static void createTable(SQLiteDatabase db) {
            // IF NOT EXISTS makes a repeated call harmless on a database that already has the
            // table.
            db.execSQL("CREATE TABLE IF NOT EXISTS push_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, msg_content TEXT, msg_localtime INTEGER, msg_servertime INTEGER, msg_localexpire INTEGER, msg_status INTEGER, msg_module INTEGER, servertime INTEGER, msg_type INTEGER)");
        }
    }

    public static class KeyValueDb {
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS keyvalue (key TEXT PRIMARY KEY, value TEXT)");
        }
    }
}
