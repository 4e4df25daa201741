package com.dalralia.android.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements a queue on top of a SQLite backing-store.  Entries
 * are enqueued with a timestamp and stored in a table of a SQLite
 * database named after the queue.
 *
 */
public class SqlQueue
{
    private String name;
    private Context context;
    private int maxEntries;
    private long maxAgeMillis;

    private static final String[] COLUMNS =
    {
        "id",
        "time",
        "data"
    };

    /**
     * Creates a queue with the specified name.
     * @param name the name of the queue, used as the name of the database.
     * @param maxEntries the maximum number of entries to allow in the queue, or 0 for no limit.
     * @param maxAgeMillis the maximum age of any entry in the queue, in milliseconds, or 0 for no limit.
     */
    public SqlQueue(Context context, String name, int maxEntries, long maxAgeMillis)
    {
        this.context = context;
        this.name = name;
        this.maxEntries = maxEntries;
        this.maxAgeMillis = maxAgeMillis;
    }
    
    /**
     * Pushes a new string entry into the queue.
     * The 'data' parameter must not be null.
     */
    public synchronized void enqueue(String data)
    {
        // The data column is stored as given, and dequeue treats a null result as "empty", so null
        // entries are refused here.
        if( data == null )
        {
            throw new NullPointerException("data parameter is null");
        }

        // A helper and database are opened and closed on each call, so the queue holds no open
        // handle between calls.
        QueueDatabaseHelper dbh = new QueueDatabaseHelper(context, name);
        try
        {
            SQLiteDatabase db = dbh.getWritableDatabase();
            try
            {
                // if we specified a limit on the number of entries,
                // then check for it and remove some entries if needed.
                if( maxEntries > 0 )
                {
                    long count = DatabaseUtils.queryNumEntries(db, "queue");
                    // The trim happens before the insert and only removes the surplus over the
                    // limit, so the table can hold maxEntries + 1 rows afterwards. With maxEntries
                    // 10 and a count of 12, 2 rows are removed and then 1 is added, leaving 11.
                    if( count > maxEntries )
                    {
                        removeOldest(db, (int)(count - maxEntries));
                    }
                }

                // store the entry in the database
                ContentValues vals = new ContentValues();
                vals.put("time", System.currentTimeMillis());
                vals.put("data", data);

                db.insert("queue", null, vals);
            }
            finally
            {
                db.close();
            }
        }
        finally
        {
            dbh.close();
        }
    }

    /**
     * Returns the first entry in the queue, leaving it in the queue.  Returns null if the queue is empty.
     */
    public synchronized String peek()
    {
        return dequeue(false);
    }

    /**
     * Returns and removes the first entry in the queue.  Returns null if the queue is empty.
     */
    public synchronized String poll()
    {
        return dequeue(true);
    }

    // core dequeue implementation, used by either peek() or poll()
    private String dequeue(boolean unqueue)
    {
        long id = 0;
        String data = null;

        QueueDatabaseHelper dbh = new QueueDatabaseHelper(context, name);
        try
        {
            SQLiteDatabase db = dbh.getWritableDatabase();
            try
            {
                // first, we make sure to cleanup any old cached data
                deleteExpired(db);

                // query for the specific entry wanted
                Cursor cursor = queryQueue(db);
                try
                {
                    if( cursor.moveToFirst() )
                    {
                        id = cursor.getLong(0);
                        data = cursor.getString(2);
                    }
                }
                finally
                {
                    cursor.close();
                }

                // The data != null check stands in for "a row was found", which works because
                // enqueue never stores null.
                if( unqueue && data != null )
                {
                    deleteById(db, id);
                }
            }
            finally
            {
                db.close();
            }
        }
        finally
        {
            dbh.close();
        }

        return data;
    }

    // removes the oldest N entries in the queue under the assumption
    // that the capacity of the queue has been exceeded.
    // this method returns the number of entries removed.
    private int removeOldest(SQLiteDatabase db, int count)
    {
        // get a set of the oldest entries in the queue
        Cursor cursor = queryQueue(db);

        // aggregate the ID values from the queue
        List<Long> ids = new LinkedList<Long>();
        try
        {
            int index = 0;
            while( index < count && cursor.moveToNext() )
            {
                ids.add(cursor.getLong(0));
                index++;
            }
        }
        finally
        {
            cursor.close();
        }

        // remove each record by id
        int deleted = 0;
        // The ids are gathered first and the cursor is closed before anything is deleted, so no
        // rows are removed while the cursor is still open.
        for( Long id : ids )
        {
            deleted += deleteById(db, id);
        }

        return deleted;
    }

    // utility method to delete a queue entry by ID
    private int deleteById(SQLiteDatabase db, long id)
    {
        return db.delete("queue", "id=?", new String[] {Long.toString(id) });
    }

    // cleans up any expired entries
    private int deleteExpired(SQLiteDatabase db)
    {
        int deld = 0;
        if( maxAgeMillis > 0 )
        {
            long cutoff = System.currentTimeMillis() - maxAgeMillis;
            // Rows with time strictly below now - maxAgeMillis are deleted; with a max age of
            // 60000, a row stored 60001 ms ago is removed.
            deld += db.delete("queue", "time<?", new String[] { Long.toString(cutoff) });
        }
        return deld;
    }

    // utility method to query the entries of this
    // queue in the specified database in insertion order.
    private Cursor queryQueue(SQLiteDatabase db)
    {
        // Ordering by id ASC keeps FIFO order even if the clock moves backwards, because the time
        // column is not used for ordering.
        return db.query("queue", COLUMNS, null, new String[0], null, null, "id ASC", null);
    }
}
