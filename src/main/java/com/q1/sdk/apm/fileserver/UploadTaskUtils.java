/*
 * Date and file-name helpers that choose which log files under the log directory's /log/data
 * folder fall into a requested time range. queryTargetLogFiles widens the range to whole local
 * days with getDayStamp and getDayEndStamp, reads each file's day from its name via
 * timeStampOfLogFile, and falls back to the modification time when the name's day misses. The
 * remaining methods convert between epoch milliseconds and date strings, either in the default
 * time zone or in a named one.
 */
package com.q1.sdk.apm.fileserver;

import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.message.MsgPublisher;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class UploadTaskUtils {

    /**
     * 筛选目标文件
     * @param startTime 时间戳（毫秒）
     * @param endTime 时间戳（毫秒）
     * @return 目标文件路径列表
     */
    public static List<String> queryTargetLogFiles(long startTime, long endTime) {
        LogUtils.i(ApmTag.Q1_APM_UPLOAD, "queryTargetLogFiles(), startTime: " + startTime + ", endTime: " + endTime);

        // A start at any time of day becomes that day's local midnight, and an end becomes the
        // last millisecond of its day, so the range always covers whole days.
        long startStamp = getDayStamp(startTime);
        long endStamp = getDayEndStamp(endTime);
        List<String> targetFiles = new ArrayList<>();
        File dir = new File(LogUtils.getDirPath() + "/log/data");
        File[] files = dir.listFiles();
        if (files != null) {
            // Sorting by path puts same-prefix names in date order, which the previous-file rule
            // below depends on.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    continue;
                }
                // Names without a parsable date yield 0 here, so such files are judged only by
                // lastModified in the else branch.
                long logFileStamp = timeStampOfLogFile(file.getAbsolutePath());
                LogUtils.i(ApmTag.Q1_APM_UPLOAD, "queryTargetLogFiles(), 文件的时间戳: " + logFileStamp + ", file: "+ file.getAbsolutePath());
                if (logFileStamp <= endStamp && logFileStamp >= startStamp) {
                    // Before the first match only, the file just before it by name (the previous
                    // day's log) is also taken, with no range check.
                    if (targetFiles.isEmpty() && i > 0) {//首个命中的文件前，额外加入前一个文件
                        // Because of the isEmpty check, the neighbour is added at most once, and
                        // never when a lastModified match was collected first.
                        targetFiles.add(files[i - 1].getAbsolutePath());
                    }
                    targetFiles.add(file.getAbsolutePath());
                } else {
                    // With endStamp = E, the upper bound is E + 600,000 ms; the start side has no
                    // such tolerance.
                    long lastModified = file.lastModified();
                    if (lastModified >= startStamp && lastModified <= endStamp + 10 * 60 * 1000) {//按修改时间容错; (lastModified - endStamp) 大于 10分钟则不收集
                        targetFiles.add(file.getAbsolutePath());
                    }
                }
            }

            for (String targetFile : targetFiles) {
                MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, "需要上传的日志文件: " + targetFile));
                LogUtils.w(ApmTag.Q1_APM_UPLOAD, "queryTargetLogFiles(), targetFile: " + targetFile);
            }

        }
        return targetFiles;
    }

    /**
     * Takes the 10 characters right after the first "log_" in the file name as yyyy-MM-dd. Returns
     * 0 if the prefix is missing, the name is too short, or the date does not parse.
     */
    public static long timeStampOfLogFile(String fullPath) {
        LogUtils.i(ApmTag.Q1_APM_UPLOAD, "timeStampOfLogFile(), filePath: " + fullPath);
        String fileName = getFileName(fullPath);
        long timeStamp = 0;
        String prefix = "log_";
        int offset = 4;
        int dateLength = 10;
        int startIndex = fileName.indexOf(prefix);
        if (startIndex < 0) {
            return 0;
        }
        startIndex += offset;
        int endIndex = startIndex + dateLength; //yyyy-MM-dd
        if (endIndex > fileName.length()) {
            return 0;
        }
        String date = fileName.substring(startIndex, endIndex);
        timeStamp = dateToStamp(date);
        LogUtils.i(ApmTag.Q1_APM_UPLOAD, "timeStampOfLogFile(), date: " + date + ", stamp: " + timeStamp);
        return timeStamp;
    }

    /**
     * Parses in the default time zone, giving that day's local midnight; on ParseException the
     * initial 0 is returned.
     */
    public static long dateToStamp(String date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long stamp = 0;
        try {
            stamp = simpleDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stamp;
    }


    public static String getFileName(String fullPath) {
        // Uses the later of the last '/' and the last '\' so both separator styles work; with
        // neither, the whole string is the name.
        int startIndex = Math.max(fullPath.lastIndexOf("/"), fullPath.lastIndexOf("\\"));
        if (startIndex == -1) {
            return fullPath;
        }
        return fullPath.substring(startIndex + 1);
    }

    /**
     * Formatting to yyyy-MM-dd and parsing back drops the time of day in the default time zone,
     * leaving local midnight of that day.
     */
    public static long getDayStamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = format.format(new Date(millis));
        long stamp = 0;
        try {
            stamp = format.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stamp;
    }

    public static long getDayEndStamp(long endTime) {
        Calendar calendar = Calendar.getInstance();
        // Adding one calendar day, rather than 86,400,000 ms, keeps the result correct on days
        // that are 23 or 25 hours long.
        calendar.setTimeInMillis(getDayStamp(endTime));
        calendar.add(Calendar.DAY_OF_YEAR, 1);//时分秒归0,日+1
        return calendar.getTimeInMillis() - 1;//下一天归0的上一个毫秒，即最后一毫秒
    }

    public static String getDayStr(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(millis));
    }

    public static String stampToDateStr(long timeInMillis, String tmzStr) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // TimeZone.getTimeZone returns GMT for an id it does not recognize, so an unknown tmzStr
        // formats in GMT instead of failing.
        TimeZone timeZone = TimeZone.getTimeZone(tmzStr);
        format.setTimeZone(timeZone);
        String s = format.format(new Date(timeInMillis));
        LogUtils.i(ApmTag.Q1_APM_UPLOAD, "stampToDateStr(), timeInMillis: " + timeInMillis + ", s: " + s + ", timezone: " + tmzStr);
        return s;
    }

    /**
     * Returns the millisecond value as a string, or "-1" when dateStr does not match yyyy-MM-dd
     * HH:mm:ss in the given zone.
     */
    public static String DateToStamp(String dateStr, String tmzStr) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone(tmzStr);
        format.setTimeZone(timeZone);
        Date date;
        try {
            date = format.parse(dateStr);
            LogUtils.i(ApmTag.Q1_APM_UPLOAD, "DateToStamp(), date: " + date.getTime() + ", dateStr: " + dateStr + ", timezone: " + tmzStr);
            return String.valueOf(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "-1";
    }

    /**
     * Same pattern, parsed in the default time zone, but it returns a long and gives 0 on failure.
     */
    public static long DateToStamp(String dateStr) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = format.parse(dateStr);
            LogUtils.i(ApmTag.Q1_APM_UPLOAD, "DateToStamp(), date: " + date.getTime() + ", dateStr: " + dateStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long normalizeToMillis(long epochTime) {
        // Values below 100,000,000,000 are taken as seconds, so 1,234,567,890 becomes
        // 1,234,567,890,000; a value already in milliseconds passes through unchanged.
        if (epochTime < 100_000_000_000L) {
            return epochTime * 1000L;
        }
        return epochTime;
    }
}
