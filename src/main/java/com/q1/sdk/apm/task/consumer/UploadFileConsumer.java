/*
 * Consumes file-upload tasks. It first removes the task row from TaskDBHelper, and parses the task
 * info from JSON into UploadFileTaskExtraInfo when it arrives as a string. checkRecord then
 * applies a per-day cap to crash (type 1) and block (type 2) uploads. uploadFile picks the
 * directory for the type, zips the file that sorts last by name and hands the zip to FileUploader.
 * The result arrives in a callback: success raises the day's count in MMKV through saveRecord and
 * deletes the zip, while failure publishes message 83 with the task id.
 */
package com.q1.sdk.apm.task.consumer;

import android.os.Environment;
import android.text.TextUtils;

import com.q1.common.Q1ContextWrapper;
import com.q1.common.util.FileUtils;
import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.bean.UploadFileTaskExtraInfo;
import com.q1.sdk.apm.db.TaskDBHelper;
import com.q1.sdk.apm.fileserver.FileUploader;
import com.q1.sdk.apm.fileserver.UploadFileAPI;
import com.q1.sdk.apm.fileserver.UploadTaskUtils;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.matrix.helper.MatrixHelper;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.report.BcReporterHelper;
import com.q1.sdk.apm.utils.MmkvUtils;
import com.q1.sdk.apm.utils.TimeSync;
import com.q1.sdk.apm.utils.ZipUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Handles file-upload tasks. It drops the task row first, applies a per-day limit to crash and
 * block uploads, then zips the newest file (the last by name) of the type's directory and uploads it.
 */
public class UploadFileConsumer implements ITaskConsumer {



    //第一次上传的时间
    private final String LastUploadCrashLogTime = "LastUploadCrashLogTime";
    private final String LastUploadBlockLogTime = "LastUploadCrashLogTime";

    /**
     * Keys under which saveRecord would keep the previous day's count key so that key can be
     * removed; with both empty, saveRecord returns before that step.
     */
    private final String PreUploadBlockCountKey = "";
    private final String PreUploadCrashCountKey = "";

    private int spaceTime = 1000 * 60 * 15;

    /**
     * Daily cap, checked in checkRecord as count >= DayMaxTimes. With 1, the first upload of the
     * day passes (count 0) and any later one that day is refused (count 1).
     */
    private final int DayMaxTimes = 1;

    public UploadFileConsumer() {
    }


    /**
     * Zip names are fileDir + millis + ".zip" with no separator, for example
     * "block_log<millis>.zip". They therefore land in the data directory beside crash_log and
     * block_log, which is why the parent of block_log is cleaned. The anr zips land beside the
     * Matrix trace dir, in the external Documents directory, which is cleaned too.
     */
    public static void cleanExpiredUploadZips() {
        cleanParentZipFiles(LogUtils.getDirPath() + File.separator + "data" + File.separator + "block_log");
        UploadFileAPI.cleanExpiredZipFiles(Q1ContextWrapper.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
    }

    /**
     * Cleans the parent of the given path, not the path itself, because zip names are built by
     * appending to the directory path and so sit one level up. For ".../data/block_log" the
     * scanned folder is ".../data", which also holds the crash_log zips.
     */
    private static void cleanParentZipFiles(String dirPath) {
        File file = new File(dirPath);
        UploadFileAPI.cleanExpiredZipFiles(file.getParentFile());
    }

    /**
     * Every path returns false, including after an upload has started. The task row is already
     * gone from the database by then, and the upload outcome is reported only through the
     * callbacks in uploadFile.
     */
    @Override
    public boolean consumeTask(Task task) {
        //默认先删除
        TaskDBHelper.getInstance().delete(task.id);
        // Tasks read back from storage may carry taskInfo as a JSON string. It is replaced in
        // place by the parsed bean so that checkRecord, uploadFile and saveRecord can cast it. A
        // parse failure logs, publishes message 87 and ends the task.
        if (task.taskInfo instanceof String) {
            try {
                task.taskInfo = GsonUtils.toBean((String) task.taskInfo, UploadFileTaskExtraInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(ApmTag.Q1_APM_UPLOAD, "上传文件出错," + e.getMessage());
                MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, "上传文件出错," + e.getMessage()));
                return false;
            }
        }

        LogUtils.d(ApmTag.Q1_APM_UPLOAD, "--------UploadLogFileConsumer 开始消费任务 id: " + task.id);
        // Rejects a null taskInfo, or any object that is neither a string nor
        // UploadFileTaskExtraInfo, because the later casts would otherwise throw
        // ClassCastException.
        if (task.taskInfo == null || !(task.taskInfo instanceof UploadFileTaskExtraInfo)) {
            LogUtils.e(ApmTag.Q1_APM_UPLOAD, "UploadFileConsumer, consumeTask() task数据有问题, taskId: " + task.id + ", task.taskInfo == null:" + (task.taskInfo == null));
            return false;
        }
        // A task refused by the daily cap is dropped rather than kept for later, since its row is
        // deleted.
        if (!checkRecord(task)) {
            TaskDBHelper.getInstance().delete(task.id);
            return false;
        }

        uploadFile(task);

        return false;
    }

    /**
     * Returns true to allow the upload. Types 1 and 2 read a per-day counter from MMKV. Type 3
     * skips the cap, and any other type clears uploadTimeKey, so it also passes. The day string in
     * the key makes the limit reset daily: on a new day the key differs, getInt returns the
     * default 0, and the upload passes.
     */
    private boolean checkRecord(Task task) {
        int uploadType = ((UploadFileTaskExtraInfo) task.taskInfo).uploadType;
        String uploadTimeKey = LastUploadCrashLogTime;
        //默认是空key
        String uploadCountKey = "";
        String title = "";
        switch (uploadType) {
            case 1:
                uploadCountKey = UploadTaskUtils.getDayStr(TimeSync.currentTimeMillis()) + "_crash_upload";
                title = "crash";
                break;
            case 2:
                uploadCountKey = UploadTaskUtils.getDayStr(TimeSync.currentTimeMillis()) + "_block_upload";
                title = "block";
                break;
            case 3:
                return true;
            default:
                uploadTimeKey = "";
                break;
        }
        if (TextUtils.isEmpty(uploadTimeKey)) {
            return true;
        }

        MmkvUtils.getInstance().getLong(uploadTimeKey);
        //一个key 表示上传了几次
        int count = MmkvUtils.getInstance().getInt(uploadCountKey, 0);
        MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, "今天已上传次数： " + count + ",uploadCountKey: " + uploadCountKey));

        // Example: the first crash upload today reads count 0, and 0 >= 1 is false, so it passes.
        // After a successful upload saveRecord has stored 1, so the next crash task today reads 1
        // and is refused. Block uploads are counted under their own key and capped separately.
        if (count >= DayMaxTimes) {
            LogUtils.d(ApmTag.Q1_APM_UPLOAD, "(总崩溃文件上传)今天已经上传过" + DayMaxTimes + "次 " + title + " 日志了 id: " + task.id);
            MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, "今天已经上传过" + DayMaxTimes + "次 " + title + " 日志了 id: " + task.id));
            return false;
        }

        return true;
    }

    /**
     * Returns false only when the type's directory exists but lists no files (listFiles null or
     * empty). Otherwise it returns true, even when the directory is missing or the upload later
     * fails. An unknown type leaves fileDir empty; new File("") does not exist, so the method
     * returns true without uploading. sType, later passed to reportUploadResult, is 2 for crash
     * and 4 for block and anr.
     */
    public boolean uploadFile(final Task task) {
        String fileDir = "";
        String title = "";
        int uploadType = ((UploadFileTaskExtraInfo) task.taskInfo).uploadType;
        int sType = 0;

        switch (uploadType) {
            case 1:
                fileDir = LogUtils.getDirPath() + File.separator + "data" + File.separator + "crash_log";
                title = "crash";
                sType = 2;
                break;
            case 2:
                fileDir = LogUtils.getDirPath() + File.separator + "data" + File.separator + "block_log";
                title = "block";
                sType = 4;
                break;
            case 3:
                fileDir = Q1ContextWrapper.getContext().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MatrixHelper.MATRIX_TRACE_DIR;
                title = "anr";
                sType = 4;
                break;
        }

        LogUtils.d(ApmTag.Q1_APM_UPLOAD, "开始上传，fileDir:" + fileDir + ", taskId: " + task.id);
        try {
            // Blocks the calling thread for half a second before the directory is listed. An
            // interrupt only prints the stack trace, and the method carries on.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        File logDir = new File(fileDir);
        if (logDir.exists() && logDir.isDirectory()) {
            File[] files = logDir.listFiles();
            if (files == null || files.length == 0) {
                return false;
            }
            // the files are named by their time, so the newest sorts last
            Arrays.sort(files);
            //以时间戳命名压缩包
            final String zipFileName = fileDir + TimeSync.currentTimeMillis() + ".zip";
            //上传最新的
            String[] zipFilesPath = new String[]{files[files.length - 1].getAbsolutePath()};
            // Anything thrown while zipping or starting the upload lands in the catch below. That
            // catch reports the failure the same way onFailed does, with fileUploadFail and
            // message 83.
            try {
                //压缩最新的文件
                ZipUtils.toZip(zipFilesPath, zipFileName, true);
                FileUploader fileUploader = new FileUploader();
                // Extra locals are needed because title and fileDir are reassigned in the switch
                // and so are not effectively final, which the anonymous callback requires for any
                // local it captures.
                String finalTitle = title;
                String finalFileDir = fileDir;
                final int finalSType = sType;
                fileUploader.uploadFile(zipFileName, new FileUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String url) {

                        LogUtils.d(ApmTag.Q1_APM_UPLOAD, "上传成功，fileUrl:" + url + ", taskId: " + task.id);
                        // The upload counts against today's limit only here, on success; a failed
                        // upload leaves the count unchanged.
                        saveRecord(task);

                        // The local zip is deleted only after a successful upload. On failure it
                        // stays on disk until cleanExpiredUploadZips scans its folder.
                        File file = new File(zipFileName);
                        boolean delResult = FileUtils.deleteFile(file);
                        LogUtils.d(ApmTag.Q1_APM_UPLOAD, "日志回捞 ZIP 删除, taskId=" + task.id + ", path=" + zipFileName + ", deleted=" + delResult);
                        UploadFileAPI.reportUploadResult(finalSType, url, 0L);

                        BcReporterHelper.fileUploadSuc(finalTitle, finalFileDir, url);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        LogUtils.d(ApmTag.Q1_APM_UPLOAD, "上传失败, errorMsg: " + errorMsg + ", taskId: " + task.id);

                        BcReporterHelper.fileUploadFail(finalTitle, finalFileDir);

                        // Publishes message 83 carrying the task id on the ordinary bus, so
                        // listeners learn that this task's upload failed.
                        MsgPublisher.get()
                                .with(MsgPublisher.Module.ORDINARY)
                                .publishMsg(new Message(83, task.id));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(ApmTag.Q1_APM_UPLOAD, "uploadFile(), Exception" + e.toString() + ", taskId: " + task.id);
                BcReporterHelper.fileUploadFail(title, fileDir);
                MsgPublisher.get()
                        .with(MsgPublisher.Module.ORDINARY)
                        .publishMsg(new Message(83, task.id));
            }
        }
        return true;
    }

    /**
     * Runs on upload success. For block (2) and crash (1) it writes the current time under
     * LastUploadCrashLogTime and raises the day's count by one, e.g. from 0 to 1, which
     * checkRecord then reads. Other types write nothing.
     */
    private void saveRecord(Task task) {
        UploadFileTaskExtraInfo extraInfo = (UploadFileTaskExtraInfo) task.taskInfo;
        LogUtils.d(ApmTag.Q1_APM_UPLOAD, "saveRecord(), extraInfo.uploadType: " + extraInfo.uploadType);
        switch (extraInfo.uploadType) {
            case 2: {
                String uploadBlockCountKey = UploadTaskUtils.getDayStr(TimeSync.currentTimeMillis()) + "_block_upload";
                //上次一上传的时间， 保存就行
                MmkvUtils.getInstance().put(LastUploadCrashLogTime, TimeSync.currentTimeMillis());
                //一个key 表示上传了几次
                int count = MmkvUtils.getInstance().getInt(uploadBlockCountKey, 0);
                LogUtils.d(ApmTag.Q1_APM_UPLOAD, "saveRecord(), uploadBlockCountKey 取出count: " + count + ",uploadBlockCountKey: " + uploadBlockCountKey);
                //保存的时候count++
                MmkvUtils.getInstance().put(uploadBlockCountKey, ++count);
                // Reads the value back only to log what was stored.
                int afterPutCount = MmkvUtils.getInstance().getInt(uploadBlockCountKey, 0);
                LogUtils.d(ApmTag.Q1_APM_UPLOAD, "saveRecord(), afterCount: " + afterPutCount + ",uploadBlockCountKey: " + uploadBlockCountKey);
                //删除前一天的,每天只记录最新的key
                if (TextUtils.isEmpty(PreUploadBlockCountKey) || uploadBlockCountKey.equals(PreUploadBlockCountKey)) {
                    return;
                }

                String preBlockKey = MmkvUtils.getInstance().getString(PreUploadBlockCountKey);
                MmkvUtils.getInstance().remove(preBlockKey);
                MmkvUtils.getInstance().put(PreUploadBlockCountKey, uploadBlockCountKey);
                break;
            }

            case 1: {
                String uploadCrashCountKey = UploadTaskUtils.getDayStr(TimeSync.currentTimeMillis()) + "_crash_upload";
                //上次一上传的时间， 保存就行
                MmkvUtils.getInstance().put(LastUploadCrashLogTime, TimeSync.currentTimeMillis());
                //一个key 表示上传了几次
                int count = MmkvUtils.getInstance().getInt(uploadCrashCountKey, 0);
                LogUtils.d(ApmTag.Q1_APM_UPLOAD, "saveRecord(), uploadCrashCountKey: " + count);
                //保存的时候count++
                MmkvUtils.getInstance().put(uploadCrashCountKey, ++count);

                LogUtils.d(ApmTag.Q1_APM_UPLOAD, "saveRecord(), PreUploadCrashCountKey: " + PreUploadCrashCountKey + ", uploadCrashCountKey" + uploadCrashCountKey);
                //删除前一天的
                if (TextUtils.isEmpty(PreUploadCrashCountKey) || uploadCrashCountKey.equals(PreUploadCrashCountKey)) {
                    return;
                }

                String preCrashKey = MmkvUtils.getInstance().getString(PreUploadCrashCountKey);
                LogUtils.d(ApmTag.Q1_APM_UPLOAD, "saveRecord(), 开始删除旧的key, preCrashKey: " + preCrashKey);
                MmkvUtils.getInstance().remove(preCrashKey);
                MmkvUtils.getInstance().put(PreUploadCrashCountKey, uploadCrashCountKey);
                break;
            }
        }
    }

    /**
     * Always accepts; the daily cap is applied per task inside consumeTask rather than here.
     */
    @Override
    public boolean couldConsumeTask() {
        return true;
    }


}
