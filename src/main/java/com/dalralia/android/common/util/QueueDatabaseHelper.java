/*
 * Opens the SQLite database named after the queue at schema version 1 and creates the queue table
 * on first open; upgrades do nothing.
 */
package com.dalralia.android.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Utility class used by SqlQueue.
 *
 */
class QueueDatabaseHelper extends SQLiteOpenHelper
{
    public QueueDatabaseHelper(Context context, String cacheName)
    {
        super(context, cacheName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // AUTOINCREMENT ids never repeat, so sorting by id gives insertion order.
        db.execSQL("CREATE TABLE queue (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
