/*
 * Keeps APM tasks in one SQLite table with an autoincrement id, an int type, a text payload and a
 * creation time in milliseconds. All access goes through one lazily built singleton. Its insert,
 * delete and queryAll methods are synchronized, and each catches every exception and logs it
 * instead of throwing. queryAll returns rows in id order, with taskInfo set to the stored string.
 */
package com.q1.sdk.apm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计任务的离线缓存（q1_apm_task.db）：任务先落表再消费，进程被杀后下次启动从表中恢复。
 */
public class TaskDBHelper extends SQLiteOpenHelper {

    private static final String TABLE = "apm_task";
    private static volatile TaskDBHelper instance;

    public static TaskDBHelper getInstance() {
        if (instance == null) {
            synchronized (TaskDBHelper.class) {
                if (instance == null) {
                    // Q1ContextWrapper must hold a context by the first call; the helper is built
                    // once and kept for the life of the process.
                    instance = new TaskDBHelper(Q1ContextWrapper.getContext());
                }
            }
        }
        return instance;
    }

    private TaskDBHelper(Context context) {
        // Schema version 1. The database file is opened lazily, on the first getWritableDatabase
        // or getReadableDatabase call.
        super(context, "q1_apm_task.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, info TEXT, create_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** @return 新任务的 id，失败时 -1 */
    public synchronized long insert(int type, String info) {
        try {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("info", info);
            values.put("create_time", System.currentTimeMillis());
            // SQLiteDatabase.insert returns the new row id, or -1 on a failed insert without
            // throwing.
            return getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM_DB, "TaskDB insert: " + e.getMessage());
            return -1;
        }
    }

    public synchronized void delete(long id) {
        try {
            // Deleting an id that no longer exists affects no rows and is not an error.
            getWritableDatabase().delete(TABLE, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM_DB, "TaskDB delete: " + e.getMessage());
        }
    }

    /** @return 表中全部任务，先进先出 */
    public synchronized List<Task> queryAll() {
        List<Task> tasks = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws. Columns are read by
        // position, in the same order as the projection.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "type", "info"}, null, null, null, null, "id ASC")) {
            while (c.moveToNext()) {
                Task task = new Task();
                task.id = c.getLong(0);
                task.type = c.getInt(1);
                task.taskInfo = c.getString(2);
                tasks.add(task);
            }
        } catch (Exception e) {
            // On error, the rows read before the failure are still returned.
            LogUtils.e(ApmTag.Q1_APM_DB, "TaskDB query: " + e.getMessage());
        }
        return tasks;
    }
}
