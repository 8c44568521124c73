/*
 * Persists one row per diagnosis task in its own SQLite file, keyed by task id, so a task's stage,
 * serialized task, recover count and execution extras survive process restarts. All access goes
 * through a lazily built singleton whose public methods are synchronized on that instance, so
 * reads and read-modify-write helpers such as incrementRecoverCount do not interleave. Writes use
 * insert-or-replace, reads rebuild DiagnosisState objects through fromCursor, and list queries
 * order rows by creation time, oldest first. Rows in stage 7 or 8 count as terminal;
 * evictTerminalIfNeeded prunes them by age and count, then removes their zip file and task
 * directory.
 */
package com.q1.sdk.apm.perf.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊断任务持久化存储
 * 使用独立数据库文件 q1_apm_diagnosis.db
 */
public class DiagnosisDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "q1_apm_diagnosis.db";
    /**
     * Any change to this version triggers onUpgrade, which drops the table, so all stored task
     * rows are lost when it is raised.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "perf_diagnosis_state";

    // 列名定义
    private static final String COL_TASK_ID = "task_id";
    private static final String COL_STAGE = "stage";
    private static final String COL_TASK_JSON = "task_json";
    private static final String COL_RECOVER_COUNT = "recover_count";
    private static final String COL_STATE_JSON = "state_json";
    private static final String COL_CREATE_TIME = "create_time";
    private static final String COL_UPDATE_TIME = "update_time";

    /**
     * task_id is the primary key, which is what lets upsert replace an existing row instead of
     * adding a second one; recover_count defaults to 0 for rows inserted without it.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COL_TASK_ID + " TEXT PRIMARY KEY, "
            + COL_STAGE + " INTEGER, "
            + COL_TASK_JSON + " TEXT, "
            + COL_RECOVER_COUNT + " INTEGER DEFAULT 0, "
            + COL_STATE_JSON + " TEXT, "
            + COL_CREATE_TIME + " INTEGER, "
            + COL_UPDATE_TIME + " INTEGER)";

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000; terminal rows whose
     * createTime is older than this are evicted whatever their count.
     */
    private static final long TERMINAL_KEEP_MS = 7L * 24 * 60 * 60 * 1000;
    /**
     * Upper bound on terminal rows that survive eviction once the age pass has run.
     */
    private static final int TERMINAL_KEEP_COUNT = 100;

    // region 单例

    private static volatile DiagnosisDBHelper instance;

    /**
     * Double-checked locking on the volatile field: the unsynchronized check skips the lock once
     * the helper is built, and the second check inside the lock stops two racing threads from each
     * constructing one.
     */
    public static DiagnosisDBHelper getInstance() {
        if (instance == null) {
            synchronized (DiagnosisDBHelper.class) {
                if (instance == null) {
                    instance = new DiagnosisDBHelper(Q1ContextWrapper.getContext());
                }
            }
        }
        return instance;
    }

    private DiagnosisDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // endregion

    // region 建表与升级

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL(CREATE_TABLE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null) {
            // The upgrade path discards existing rows instead of migrating them, then rebuilds the
            // current schema through onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    // endregion

    // region CRUD操作

    /**
     * 插入或更新任务状态
     */
    public synchronized boolean upsert(DiagnosisState state) {
        if (state == null || TextUtils.isEmpty(state.taskId)) {
            return false;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;

            // Timestamps are written onto the caller's object before the insert, so the caller
            // sees the new updateTime even if the insert then fails; createTime is set only while
            // it is still 0 or negative.
            state.updateTime = System.currentTimeMillis();
            if (state.createTime <= 0) {
                state.createTime = state.updateTime;
            }

            ContentValues values = toContentValues(state);
            // CONFLICT_REPLACE removes any row with the same task_id and inserts the full new row,
            // so every column comes from this state object; insertWithOnConflict returns -1 on
            // failure.
            long result = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return result != -1;
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM_DB, "DiagnosisDB upsert exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * 按taskId查询
     */
    public synchronized DiagnosisState query(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return null;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) return null;

            cursor = db.query(TABLE_NAME, null, COL_TASK_ID + "=?",
                    new String[]{taskId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM_DB, "DiagnosisDB query exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null covers an empty id, no matching row, an unavailable database and any exception, so
        // callers cannot tell these cases apart.
        return null;
    }

    /**
     * 按stage查询
     */
    public synchronized List<DiagnosisState> queryByStage(int stage) {
        // An empty list, never null, is returned when nothing matches, the database is unavailable
        // or an exception occurs.
        List<DiagnosisState> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) return result;

            cursor = db.query(TABLE_NAME, null, COL_STAGE + "=?",
                    new String[]{String.valueOf(stage)}, null, null, COL_CREATE_TIME + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM_DB, "DiagnosisDB queryByStage exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 查询所有未终态任务
     */
    public synchronized List<DiagnosisState> queryAllActive() {
        List<DiagnosisState> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) return result;

            // Active means any stage other than TERMINAL_SUCCESS and TERMINAL_FAILURE, so stage
            // values outside the defined set also count as active.
            cursor = db.query(TABLE_NAME, null, COL_STAGE + "!=? AND " + COL_STAGE + "!=?",
                    new String[]{String.valueOf(DiagnosisStage.TERMINAL_SUCCESS),
                            String.valueOf(DiagnosisStage.TERMINAL_FAILURE)},
                    null, null, COL_CREATE_TIME + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM_DB, "DiagnosisDB queryAllActive exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 查询未终态任务数量
     */
    public synchronized int countActive() {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) return 0;

            // Uses the same predicate as queryAllActive without building state objects; 0 is also
            // the result on error.
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME
                            + " WHERE " + COL_STAGE + "!=? AND " + COL_STAGE + "!=?",
                    new String[]{String.valueOf(DiagnosisStage.TERMINAL_SUCCESS),
                            String.valueOf(DiagnosisStage.TERMINAL_FAILURE)});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM_DB, "DiagnosisDB countActive exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 判断是否已完成
     */
    public synchronized boolean isTerminal(String taskId) {
        // query is synchronized on the same instance, and Java monitors are reentrant, so the
        // nested call does not block; a missing task reports false.
        DiagnosisState state = query(taskId);
        return state != null && state.isTerminal();
    }

    /**
     * 判断任务是否存在
     */
    public synchronized boolean exists(String taskId) {
        return query(taskId) != null;
    }

    /**
     * 增加恢复计数，保存失败时返回0
     */
    public synchronized int incrementRecoverCount(String taskId) {
        // Read-modify-write under this instance's lock: a stored count of 2 becomes 3, and 3 is
        // returned once upsert succeeds, which also refreshes updateTime; a missing task or a
        // failed save returns 0.
        DiagnosisState state = query(taskId);
        if (state == null) return 0;

        state.recoverCount++;
        return upsert(state) ? state.recoverCount : 0;
    }

    /**
     * 淘汰旧的终态任务
     */
    public synchronized void evictTerminalIfNeeded() {
        // Declared outside the try so the file cleanup at the end still sees whatever rows were
        // selected before an exception.
        List<DiagnosisState> toDelete = new ArrayList<>();
        try {
            List<DiagnosisState> terminalList = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getReadableDatabase();
                if (db == null) return;
                // Terminal rows are loaded oldest createTime first; the count pass below relies on
                // this order to pick the oldest survivors.
                cursor = db.query(TABLE_NAME, null, COL_STAGE + "=? OR " + COL_STAGE + "=?",
                        new String[]{String.valueOf(DiagnosisStage.TERMINAL_SUCCESS),
                                String.valueOf(DiagnosisStage.TERMINAL_FAILURE)},
                        null, null, COL_CREATE_TIME + " ASC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        terminalList.add(fromCursor(cursor));
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }

            if (terminalList.isEmpty()) return;

            long now = System.currentTimeMillis();
            for (DiagnosisState state : terminalList) {
                // Age pass. Example: with 130 terminal rows, 10 of them older than seven days,
                // those 10 are marked, remaining is 120 and excess is 20, so the count pass marks
                // the 20 oldest of the rest and 100 are left.
                if (now - state.createTime > TERMINAL_KEEP_MS) {
                    toDelete.add(state);
                }
            }
            int remaining = terminalList.size() - toDelete.size();
            int excess = remaining - TERMINAL_KEEP_COUNT;
            if (excess > 0) {
                int deleted = 0;
                for (DiagnosisState state : terminalList) {
                    if (deleted >= excess) break;
                    // contains compares the very objects taken from terminalList, so a row already
                    // marked by age is skipped rather than counted twice.
                    if (!toDelete.contains(state)) {
                        toDelete.add(state);
                        deleted++;
                    }
                }
            }

            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // All deletes run in one transaction; setTransactionSuccessful is reached only if
                // no delete throws, otherwise endTransaction rolls the deletes back.
                db.beginTransaction();
                try {
                    for (DiagnosisState state : toDelete) {
                        db.delete(TABLE_NAME, COL_TASK_ID + "=?", new String[]{state.taskId});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM_DB, "DiagnosisDB evict exception: " + e.getMessage());
        }

        // Files are removed after the database work and outside its try; DiagnosisExtra.fromJson
        // never returns null, so a row with empty or unparsable stateJson still reaches both
        // delete calls, with null paths.
        for (DiagnosisState state : toDelete) {
            DiagnosisExtra extra = DiagnosisExtra.fromJson(state.stateJson);
            FileUtils.deleteFile(extra.zipPath);
            FileUtils.deleteDir(extra.taskDir);
        }
    }

    // endregion

    // region 内部方法

    private ContentValues toContentValues(DiagnosisState state) {
        ContentValues values = new ContentValues();
        values.put(COL_TASK_ID, state.taskId);
        values.put(COL_STAGE, state.stage);
        // A null task is stored as an empty string rather than SQL NULL.
        values.put(COL_TASK_JSON, state.task != null ? state.task.toJson() : "");
        values.put(COL_RECOVER_COUNT, state.recoverCount);
        values.put(COL_STATE_JSON, state.stateJson);
        values.put(COL_CREATE_TIME, state.createTime);
        values.put(COL_UPDATE_TIME, state.updateTime);
        return values;
    }

    private DiagnosisState fromCursor(Cursor cursor) {
        DiagnosisState state = new DiagnosisState();
        state.taskId = cursor.getString(cursor.getColumnIndexOrThrow(COL_TASK_ID));
        state.stage = cursor.getInt(cursor.getColumnIndexOrThrow(COL_STAGE));
        String taskJson = cursor.getString(cursor.getColumnIndexOrThrow(COL_TASK_JSON));
        state.task = DiagnosisTask.fromJson(taskJson);
        // Falls back to the task id as batchId when the stored task has none: taskId "12345" gives
        // batchId 12345, while a non-numeric id leaves batchId unchanged.
        if (state.task.batchId <= 0 && !TextUtils.isEmpty(state.taskId)) {
            try {
                state.task.batchId = Long.parseLong(state.taskId);
            } catch (NumberFormatException ignored) {
            }
        }
        state.recoverCount = cursor.getInt(cursor.getColumnIndexOrThrow(COL_RECOVER_COUNT));
        state.stateJson = cursor.getString(cursor.getColumnIndexOrThrow(COL_STATE_JSON));
        state.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(COL_CREATE_TIME));
        state.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow(COL_UPDATE_TIME));
        return state;
    }

    // endregion
}
