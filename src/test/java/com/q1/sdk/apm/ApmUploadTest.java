/*
 * Covers the server's log-retrieval task and the game's own upload call. setUp starts the SDK and
 * waits until the log folder holds at least one file. The first test writes a log for each of the
 * ten previous days and queues apm-task answers; after onUserLogin, each one-day task must upload
 * that day's log and the previous day's log. The second test makes four uploadLogFile calls to
 * show the call throttle, a refused file upload and a zip that cannot be written, and checks what
 * each call reports back in its map.
 */
package com.q1.sdk.apm;

import static com.q1.sdk.apm.ApmRun.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.business.ApmInit;
import com.q1.testing.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server log-retrieval task and the game-initiated log upload (ApmInit.uploadLogFile). */
@RunWith(RobolectricTestRunner.class)
public class ApmUploadTest {

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        ApmRun.init();
        File logs = new File(LogUtils.getDirPath() + "/log/data");
        // Polls in 10 ms steps until the SDK has written its first log file.
        ApmRun.await(10, () -> logs.list() != null && logs.list().length > 0);
    }

    @Test
    public void logTaskUploadsItsDayWithThePreviousOrReportsNoFiles() throws Exception {
        File logs = new File(LogUtils.getDirPath() + "/log/data");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String[] names = new String[11];
        long[] noons = new long[11];
        // Only the hour is set, so minutes and seconds stay as now; each step back then lands at
        // that time of the previous day.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // Index 0 is today and each index is one day earlier; names are in log_yyyy-MM-dd.txt form
        // and noons are in seconds.
        for (int back = 0; back <= 10; back++, noon.add(Calendar.DAY_OF_MONTH, -1)) {
            names[back] = "log_" + format.format(noon.getTime()) + ".txt";
            noons[back] = noon.getTimeInMillis() / 1000;
            if (back > 0) { // the previous days' logs, each last written on its day
                File log = new File(logs, names[back]);
                Files.write(log.toPath(), "older".getBytes());
                // setLastModified takes milliseconds, so the stored seconds are multiplied back.
                log.setLastModified(noons[back] * 1000);
            }
        }
        // a task for one day only (today, 3 and 6 days ago) gets that day's log and the previous day's
        for (int back = 0; back <= 6; back += 3) {
            // Gives rids 40, 43 and 46, each with start and end both at that day's noon; e.g. rid
            // 43 (back 3) must upload names[3] and names[4].
            StandIn.add("apm-task", "{\"rid\":" + (40 + back) + ",\"startTime\":" + noons[back] + ",\"endTime\":" + noons[back] + "}");
        }
        // This is the task expected to end in a status report instead of an upload.
        StandIn.add("apm-task", "{\"rid\":32,\"startTime\":978307200,\"endTime\":978310800}");
        Q1ApmSDK.onUserLogin("user-3");
        // Rid 46 is the last one-day task queued, so waiting for it, plus the status for 32,
        // covers all four tasks.
        ApmRun.await(100, () -> received("apm-upload").contains("\"taskId\":46")
                && received("apm-status").contains("\"taskId\":32"));
        for (int back = 0; back <= 6; back += 3) {
            JSONObject upload = ApmRun.receivedWith("apm-upload", "taskId", 40 + back);
            // Source type 5 marks a task upload, and each upload carries the logged-in user.
            assertEquals(5, upload.getInt("sourceType"));
            assertEquals("user-3", upload.getString("userId"));
            JSONArray entries = ApmRun.receivedWith("file", "url", upload.getString("uploadUrl")).getJSONArray("entries");
            assertEquals(entries.toString(), 2, entries.length());
            // Compared as sets, so the order of the two entries does not matter.
            assertEquals(new HashSet<>(Arrays.asList(names[back + 1], names[back])),
                    new HashSet<>(Arrays.asList(entries.getString(0), entries.getString(1))));
        }
        assertEquals(0, ApmRun.receivedWith("apm-status", "taskId", 32).getInt("status"));
    }

    @Test
    public void gameUploadIsThrottledAndReportsFailure() throws Exception {
        Map<String, Object> first = Collections.synchronizedMap(new HashMap<>());
        ApmInit.uploadLogFile(first);
        // Code "0" means success, and file_url then holds the uploaded address.
        ApmRun.await(10, () -> "0".equals(first.get("code")) && received("apm-upload").contains("\"sourceType\":1"));
        assertTrue(String.valueOf(first.get("file_url")).startsWith("http"));

        Map<String, Object> second = Collections.synchronizedMap(new HashMap<>());
        // Sent straight after the first call, inside its throttle window; its map stays empty, so
        // a throttled call gives no answer at all.
        ApmInit.uploadLogFile(second);
        // Zeroing the field closes the throttle window that the first call opened.
        ApmRun.setStatic(Q1ApmSDK.class, "lastTimeInvoke", 0L); // 30 s later
        // The next file upload is refused, so the third call must report code -1.
        StandIn.add("file-refuse", "{}");
        Map<String, Object> third = Collections.synchronizedMap(new HashMap<>());
        ApmInit.uploadLogFile(third);
        ApmRun.await(10, () -> "-1".equals(third.get("code")));
        assertTrue(second.isEmpty());
        // the zip cannot be written (a plain file stands where its folder goes): the game hears of it too
        ApmRun.setStatic(Q1ApmSDK.class, "lastTimeInvoke", 0L);
        // Emptying and removing upload_tmp, then writing a plain file of the same name, stops the
        // zip from being written.
        File tmp = new File(LogUtils.getDirPath() + "/log/upload_tmp");
        for (File zip : tmp.listFiles()) {
            zip.delete();
        }
        tmp.delete();
        Files.write(tmp.toPath(), "not a folder".getBytes());
        Map<String, Object> fourth = Collections.synchronizedMap(new HashMap<>());
        ApmInit.uploadLogFile(fourth);
        ApmRun.await(10, () -> "-1".equals(fourth.get("code")));
        // A split length of 4 means three occurrences, one for each call that got an answer (the
        // first, third and fourth).
        ApmRun.await(100, () -> received("report").split("feedbackResult").length == 4);
        JSONArray files = new JSONArray(received("file"));
        int logZips = 0;
        for (int i = 0; i < files.length(); i++) {
            logZips += files.getJSONObject(i).getString("name").startsWith("log_") ? 1 : 0;
        }
        // Only the first call's zip reached the file record; the refused and unwritten ones leave
        // no log_ entry.
        assertEquals(1, logZips);
    }
}
