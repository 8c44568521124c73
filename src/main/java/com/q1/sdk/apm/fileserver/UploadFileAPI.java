/*
 * Collects log files for a time range, zips them into an upload_tmp folder under the log
 * directory, uploads the archive through FileUploader and reports either the returned URL or a
 * failed task status to the backend. There are two entry points into this pipeline.
 * handleLogUploadPeriod serves a server-issued retrieval period with its rid. uploadLogFile
 * uploads logs from yesterday onward with task id 0 and passes the outcome to a caller callback.
 * Both take their files from UploadTaskUtils.queryTargetLogFiles, then go through doZipFile and
 * uploadFile, whose success handler deletes the zip and calls reportUploadResult. Zips that were
 * never deleted stay in the same folder until cleanExpiredLogUploadZips removes those older than
 * seven days.
 */
package com.q1.sdk.apm.fileserver;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.q1.common.Q1ContextWrapper;
import com.q1.common.util.FileUtils;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.bean.QueryLogUploadTaskRsp;
import com.q1.sdk.apm.constants.TaskTypeEnum;
import com.q1.sdk.apm.constants.UploadSourceTypeEnum;
import com.q1.sdk.apm.core.UploadCallback;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.network.ApmReportClient;
import com.q1.sdk.apm.network.Router;
import com.q1.sdk.apm.report.BcReporterHelper;
import com.q1.sdk.apm.report.Properties;
import com.q1.sdk.apm.utils.TimeSync;
import com.q1.sdk.apm.utils.TimeUtils;
import com.q1.sdk.apm.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 上传文件
 */
public class UploadFileAPI {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long ZIP_KEEP_MS = 7L * 24 * 60 * 60 * 1000;
    /**
     * Appended to LogUtils.getDirPath(). doZipFile writes archives here and
     * cleanExpiredLogUploadZips sweeps the same folder, so both must keep using this one constant.
     */
    private static final String LOG_UPLOAD_TMP_PATH = "/log/upload_tmp";

    public static void cleanExpiredLogUploadZips() {
        File logUploadTmpDir = new File(LogUtils.getDirPath() + LOG_UPLOAD_TMP_PATH);
        cleanExpiredZipFiles(logUploadTmpDir);
    }

    /**
     * Only direct children are examined, not subfolders; a null dir or a listing that comes back
     * null simply ends the call with nothing deleted.
     */
    public static void cleanExpiredZipFiles(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // A zip survives while its modification time is after this cutoff; with now =
        // 1,000,000,000,000 the cutoff is 999,395,200,000, so a file stamped 999,395,200,000 or
        // earlier is removed.
        long expiredBefore = now - ZIP_KEEP_MS;
        for (File file : files) {
            if (file == null || !file.isFile()) {
                continue;
            }
            String name = file.getName();
            if (!name.endsWith(".zip")) {
                continue;
            }

            long lastModified = file.lastModified();
            // File.lastModified gives 0 when the time cannot be read, so such files are kept
            // rather than treated as infinitely old.
            if (lastModified <= 0 || lastModified > expiredBefore) {
                continue;
            }

            boolean deleted = FileUtils.deleteFile(file);
            LogUtils.d(ApmTag.Q1_APM_UPLOAD,
                    "过期 ZIP 清理, path=" + file.getAbsolutePath()
                            + ", lastModified=" + lastModified
                            + ", deleted=" + deleted);
        }
    }

    /**
     * 上传日志汇总阶段
     * 1.筛选目标文件 -> 2.压缩文件 -> 3.上传文件,获取url地址 -> 4.上报最新信息到后台;
     * @param period rsp数据
     */
    public static void handleLogUploadPeriod(QueryLogUploadTaskRsp.Period period) {
        if (period == null) {
            return ;
        }
        boolean doZipFile = true;
        Set<String> fileSet = new ArraySet<>();
        // Period times may arrive in seconds or milliseconds, so both ends pass through
        // normalizeToMillis; the search then widens them to whole local days.
        List<String> targetLogs = UploadTaskUtils.queryTargetLogFiles(UploadTaskUtils.normalizeToMillis(period.startTime), UploadTaskUtils.normalizeToMillis(period.endTime));
        StringBuilder sb = new StringBuilder();
        // An empty result does not return yet, because the custom-path check below still runs and
        // can add its own reason to the same remark.
        if (targetLogs.size() <= 0) {
            LogUtils.d(ApmTag.Q1_APM_UPLOAD, "查找到的目标文件个数为0");
            MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, "查找到的目标文件个数为0"));
            doZipFile = false;
            sb.append("未查找到符合日期范围内的日志文件; ");
        }
        LogUtils.d(ApmTag.Q1_APM_UPLOAD, "查找到的目标文件个数:" + targetLogs.size());
        MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, "查找到的目标文件个数:" + targetLogs.size()));
        for (String targetLog : targetLogs) {
            fileSet.add(targetLog);
        }

        //拼装额外需要上传的文件,并修改状态
        if (!TextUtils.isEmpty(period.downloadUrl)) {
            // Once doZipFile is false from either check, nothing is zipped, even if the other
            // check found files; the remark then carries one or both reasons for updateTaskStatus.
            if (!addCustomFilePath(fileSet, period.downloadUrl)) {
                doZipFile = false;
                sb.append("未查找到指定的需要上传的文件：").append(period.downloadUrl);
            }
        }
        long rid = period.rid;
        if (!doZipFile) {
            //修改状态 doZipFile 为 false
            updateTaskStatus(0, sb.toString(), rid);
            return ;
        }

        //压缩文件并上传
        String outFilePath = doZipFile(fileSet, rid);
        // doZipFile reports both an empty set and any zipping exception as an empty string, so
        // this single test covers every zipping failure.
        if (TextUtils.isEmpty(outFilePath)) {
            LogUtils.e(ApmTag.Q1_APM_UPLOAD, "doZipFile outDir isEmpty");
            return;
        }

        // Source type 5 is passed through with no callback, so this path's outcome is visible only
        // through the logs, the message bus and the reports made inside uploadFile.
        uploadFile(5, rid, outFilePath, null);
    }

    /**
     * 补全指定文件目录
     * @param fileSet 文件集合
     * @param downloadUrl 相对路径
     * @return 是否上传
     */
    private static boolean addCustomFilePath(Set<String> fileSet, String downloadUrl) {
        boolean doZipFile = true;
        // downloadUrl is resolved against the app's external files directory, so "logs/a.txt"
        // becomes that directory plus "/logs/a.txt". It is accepted only if it exists and its
        // canonical path stays inside that directory.
        Context context = Q1ContextWrapper.getContext();
        File baseDir = context.getExternalFilesDir("");
        String filePath = baseDir.getAbsolutePath();
        filePath = filePath + "/" + downloadUrl;
        LogUtils.d(ApmTag.Q1_APM_UPLOAD, "addCustomFilePath(), filePath:" + filePath);
        File file = new File(filePath);
        if (file.exists() && isInsideDir(baseDir, file)) {
            fileSet.add(filePath);
        } else {
            doZipFile = false;
        }
        return doZipFile;
    }

    /**
     * Both paths are canonicalized, so ".." segments are resolved before comparing. The separator
     * suffix keeps a sibling such as "/data/files2" from matching base "/data/files". An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(basePath) || path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the archive path, or an empty string when the set is empty or ZipUtils.toZip throws.
     * Both callers test for empty to detect failure.
     */
    private static String doZipFile(Set<String> files, long taskId) {
        if (files == null || files.size() == 0) {
            LogUtils.d(ApmTag.Q1_APM_UPLOAD, "doZipFile files为空");
            return "";
        }
        String outDir = LogUtils.getDirPath() + LOG_UPLOAD_TMP_PATH;
        File dir = new File(outDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name combines the synced current time and the task id, as in log_<millis>_42.zip, so
        // repeated runs for the same task write distinct archives.
        String toZipFilePath = outDir + "/log_" + TimeSync.currentTimeMillis() + "_" + taskId + ".zip";
        // The set is copied into an array in its own iteration order, because ZipUtils.toZip takes
        // a String array.
        String[] paths = new String[files.size()];
        Iterator<String> it = files.iterator();
        int i = 0;
        while (it.hasNext()) {
            paths[i] = it.next();
            i++;
        }

        try {
            ZipUtils.toZip(paths, toZipFilePath, true);
            LogUtils.d(ApmTag.Q1_APM_UPLOAD, "已压缩文件 file: " + toZipFilePath);
            MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, "已压缩文件 file: " + toZipFilePath));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return toZipFilePath;
    }

    /**
     * cb may be null, as on the task path.
     */
    private static void uploadFile(final int sourceType, final long taskId, final String zipFilePath, UploadCallback cb) {
        // The zip is deleted only after a successful upload, before the result is reported; after
        // a failure it stays in upload_tmp for the seven-day sweep. When cb is given, it receives
        // (true, netPath) or (false, "").
        FileUploader fileUploader = new FileUploader();
        fileUploader.uploadFile(zipFilePath, new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(String netPath) {
                boolean deleted = FileUtils.deleteFile(new File(zipFilePath));
                LogUtils.d(ApmTag.Q1_APM_UPLOAD,
                        "日志回捞 ZIP 删除, taskId=" + taskId
                                + ", path=" + zipFilePath
                                + ", deleted=" + deleted
                                + "; 文件上传成功 file: " + netPath);
                MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, "文件上传成功 file: " + zipFilePath));
                //第三步上报
                reportUploadResult(sourceType, netPath, taskId);
                BcReporterHelper.fileUploadSuc("log",zipFilePath,netPath);
                if (cb != null) {
                    cb.uploadResult(true, netPath);
                }
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                LogUtils.d(ApmTag.Q1_APM_UPLOAD, "文件上传失败 errorMsg: " + errorMsg);
                BcReporterHelper.fileUploadFail("log",zipFilePath);
                if (cb != null) {
                    cb.uploadResult(false, "");
                }
            }
        });
    }

    public static void uploadLogFile(UploadCallback uploadResult) {
        // The range runs from TimeUtils' value for yesterday's date up to now. queryTargetLogFiles
        // stretches it to cover whole days, so all of yesterday and today are searched.
        long endTime = System.currentTimeMillis();
        final long startTime = TimeUtils.date2Millis(TimeUtils.getYesterdayDate());
        Set<String> fileSet = new ArraySet<>();
        List<String> targetLogs = UploadTaskUtils.queryTargetLogFiles(startTime, endTime);
        // uploadResult is invoked directly on the early-failure paths, so unlike cb in uploadFile
        // it must be non-null here.
        if (targetLogs.size() == 0) {
            uploadResult.uploadResult(false, "");
            LogUtils.e(ApmTag.Q1_APM_UPLOAD, "[uploadLogFile]查询到符合条件的文件个数为0，startTime：" + startTime + "; endTime: " + endTime);
            return;
        }
        fileSet.addAll(targetLogs);

        // Task id 0 is used here, so it appears in the zip name and in the record sent by
        // reportUploadResult.
        String outFilePath = doZipFile(fileSet, 0);
        if (TextUtils.isEmpty(outFilePath)) {
            LogUtils.e(ApmTag.Q1_APM_UPLOAD,"uploadLogFile doZipFile outDir isEmpty");
            uploadResult.uploadResult(false, "");
            return;
        }

        uploadFile(UploadSourceTypeEnum.game_upload_log.getValue(), 0, outFilePath, uploadResult);
    }

    /**
     * 上报上传结果
     *
     * @param netPath 上传后的文件地址
     */
    public static void reportUploadResult(int sourceType, String netPath, long taskId) {
        // Builds the AddUploadRecord body. userId and roleId are added only when non-empty, so
        // they are left out rather than sent blank. Completion only publishes a success or failure
        // message on the bus.
        String sdkVersion = Properties.getParam("sdkVer").toString();
        Map<String, Object> map = new HashMap<>();
        map.put("uploadUrl", netPath);
        map.put("sdkVersion", sdkVersion);
        map.put("taskId", taskId);
        map.put("sourceType", sourceType);
        map.put("taskType", TaskTypeEnum.log_retrieve.getValue());
        String userId = ApmReportClient.paramStr("userId");
        String roleId = ApmReportClient.paramStr("roleId");
        if (!TextUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            map.put("roleId", roleId);
        }
        ApmReportClient.post(Router.Cmd.AddUploadRecord, map,
                null, "log-upload", String.valueOf(taskId),
                new ApmReportClient.ReportCallback() {
            @Override
            public void onDone(boolean success) {
                MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, success ? "上传结果已上报到后台" : "上传结果上报到后台失败"));
            }
        });
    }

    public static void updateTaskStatus(int status, String remark, long taskId) {
        // Same shape as reportUploadResult, but sent as UpdateTaskStatus. It carries the status
        // and remark for taskId, and the optional user fields follow the same non-empty rule.
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("taskId", taskId);
        map.put("remark", remark);
        map.put("taskType", TaskTypeEnum.log_retrieve.getValue());
        String userId = ApmReportClient.paramStr("userId");
        String roleId = ApmReportClient.paramStr("roleId");
        if (!TextUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            map.put("roleId", roleId);
        }
        ApmReportClient.post(Router.Cmd.UpdateTaskStatus, map,
                null, "log-status", String.valueOf(taskId),
                new ApmReportClient.ReportCallback() {
            @Override
            public void onDone(boolean success) {
                MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, success ? "修改任务状态成功" : "修改任务状态失败"));
            }
        });
    }
}
