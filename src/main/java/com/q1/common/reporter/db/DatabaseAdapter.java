/*
 * Stores report events in a local SQLite table so they can be sent later. getInstance keeps one
 * adapter per context from Q1ContextWrapper, and each adapter owns an SQLiteOpenHelper that
 * creates the events table on first open. Inserts, deletes and queries all lock on that helper, so
 * calls on one adapter from several threads run one at a time. Rows hold the URL, the payload
 * bytes and the insert time in milliseconds, keyed by an auto-incremented id.
 */
package com.q1.common.reporter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.q1.common.Q1ContextWrapper;
import com.q1.common.logsys.entity.Q1Tag;
import com.q1.common.reporter.entity.EventDBEntity;
import com.q1.common.util.CommLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter class that wraps a database. Used for offline caching in report.
 */
public class DatabaseAdapter {

    /**
     * Raising this makes onUpgrade drop and recreate the events table, which discards every stored
     * event.
     */
    private static final int DB_VERSION = 1;
    private static final String DATABASE_NAME = "q1sdk_android.db";

    private static final String KEY_URL = "url";
    private static final String KEY_DATA = "data";
    private static final String KEY_CREATED_AT = "create_at";

    /**
     * queryHistoryList reads columns by position and relies on this order: id is 0, url 1, data 2,
     * create_at 3.
     */
    private static final String CREATE_EVENTS_TABLE = "CREATE TABLE " +
            Table.EVENTS.getName() + " (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_URL + " TEXT NOT NULL, " +
            KEY_DATA + " TEXT NOT NULL, " +
            KEY_CREATED_AT + " LONG NOT NULL)";

    /**
     * Guarded by synchronising on the map itself in getInstance.
     */
    private static final Map<Context, DatabaseAdapter> sInstances = new HashMap<>();

    private final DatabaseHelper mDb;

    public enum Table {
        EVENTS("events");

        Table(String name) {
            mTableName = name;
        }

        private final String mTableName;

        public String getName() {
            return mTableName;
        }

    }

    public static DatabaseAdapter getInstance() {
        synchronized (sInstances) {
            Context context = Q1ContextWrapper.getContext();
            // Contexts are compared with the map's equals and hashCode, so a context that does not
            // match gets its own adapter and helper on the same database file name.
            if (!sInstances.containsKey(context)) {
                DatabaseAdapter instance = new DatabaseAdapter(context);
                sInstances.put(context, instance);
                return instance;
            }

            return sInstances.get(context);
        }
    }

    DatabaseAdapter(Context context) {
        this(context, DATABASE_NAME);
    }

    DatabaseAdapter(Context context, String databaseName) {
        mDb = new DatabaseHelper(context, databaseName);
    }

    public boolean insert(String url, byte[] data) {
        // SQLiteDatabase.insert returns the new row id or -1 on failure, so any id of 0 or more
        // counts as stored.
        return insertEvent(url, data) >= 0;
    }

    public long insertEvent(String url, byte[] data) {
        // Null arguments are refused before the database is opened, which matches the NOT NULL
        // columns.
        if (url == null || data == null) return -1;
        String table = Table.EVENTS.getName();
        try {
            synchronized (mDb) {
                SQLiteDatabase sqLiteDatabase = mDb.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_URL, url);
                contentValues.put(KEY_DATA, data);
                contentValues.put(KEY_CREATED_AT, System.currentTimeMillis());
                return sqLiteDatabase.insert(table, null, contentValues);
            }
        } catch (SQLiteException e) {
            CommLogUtils.e(Q1Tag.Q1_REPORT, "database add data failed, error msg :"+e.getMessage());
            // After an SQLite error the helper is closed, so the next call opens the database
            // afresh instead of reusing the failed connection.
            mDb.closeDatabase();
            return -1;
        }

    }

    public boolean contains(long id) {
        synchronized (mDb) {
            SQLiteDatabase database = mDb.getReadableDatabase();
            try (Cursor cursor = database.query(
                    Table.EVENTS.getName(), new String[] { "id" }, "id=?",
                    new String[] { String.valueOf(id) }, null, null, null)) {
                // True only when a row with this id exists, since moveToFirst returns false on an
                // empty result.
                return cursor.moveToFirst();
            }
        }
    }

    public void delete(int id) {
        // Widens the int id to the long overload, so both forms delete the same row.
        delete((long) id);
    }

    public void delete(long id) {
        try {
            synchronized (mDb) {
                SQLiteDatabase database = mDb.getWritableDatabase();
                // Any failure here, including a null database, is logged and swallowed, so the
                // caller gets no signal that the row remains.
                if (database == null) {
                    throw new SQLiteException("getWritableDatabase() is null");
                }
                database.delete(Table.EVENTS.getName(), "id=?", new String[] { String.valueOf(id) });
            }
        } catch (Exception e) {
            CommLogUtils.e(Q1Tag.Q1_REPORT, "database delete id("+id+") failed, error msg :"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Retrieves a list of previously stored events.
     */
    public List<EventDBEntity> queryHistoryList() {
        List<EventDBEntity> list = new ArrayList<>();

        synchronized (mDb) {
            SQLiteDatabase database = mDb.getWritableDatabase();
            if (database == null) {
                return list;
            }
            try (Cursor cursor = database.query(Table.EVENTS.getName(), null, null, null, null, null, null)) {
                // The query asks for all columns, so each row is read by fixed position in table
                // order.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        EventDBEntity entity = new EventDBEntity();
                        entity.setId(cursor.getInt(0));
                        entity.setUrl(cursor.getString(1));
                        entity.setData(cursor.getBlob(2));
                        entity.setCreate_at(cursor.getLong(3));
                        list.add(entity);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                // Other errors are ignored; the events read so far are returned
            }
        }

        return list;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String databaseName) {
            super(context, databaseName, null, DB_VERSION);
        }

        /**
         * Called by insertEvent after an error to close any database this helper has open.
         */
        void closeDatabase() {
            close();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_EVENTS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades do not migrate rows: the table is dropped and recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + Table.EVENTS.getName());
            db.execSQL(CREATE_EVENTS_TABLE);
        }
    }
}
