/*
 * Drives a thread crash, a main-thread stall and Matrix reporter calls through the SDK that
 * ApmRun.init starts, then checks three things: the recorded events, what the exception listener
 * captured, and what the StandIn server received. setUp removes today's crash and block upload
 * flags, which are keyed as the day string plus a suffix, so each test starts with its daily
 * upload slot free. The helpers seed twenty files with older-style names, so assertNewestUploaded
 * can show the fresh file was chosen over them. They also raise crashes on their own thread.
 */
package com.q1.sdk.apm;

import static com.q1.sdk.apm.ApmRun.events;
import static com.q1.sdk.apm.ApmRun.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.CrashInfo;
import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.block.BlockListener;
import com.q1.sdk.apm.db.TaskDBHelper;
import com.q1.sdk.apm.fileserver.UploadTaskUtils;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.matrix.MatrixReporter;
import com.q1.sdk.apm.utils.MmkvUtils;
import com.q1.sdk.apm.utils.TimeSync;
import com.q1.sdk.apm.utils.cpu.CpuInfo;
import com.q1.testing.StandIn;
import com.tencent.matrix.report.Issue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Crash, block and Matrix issues: each ends as an event and, for files, an upload. */
@RunWith(RobolectricTestRunner.class)
public class ApmMonitorTest {

    @Before
    public void setUp() throws Exception {
        // Reset before init so received(...) later shows only what this test's run sent.
        StandIn.reset();
        ApmRun.init();
        // a new day for the once-a-day crash and block uploads
        String day = UploadTaskUtils.getDayStr(TimeSync.currentTimeMillis());
        // The keys are built from TimeSync's clock, so they name the same day the run uses;
        // without this, a crash uploaded by an earlier test today would block this test's upload.
        MmkvUtils.getInstance().remove(day + "_crash_upload");
        MmkvUtils.getInstance().remove(day + "_block_upload");
    }

    @Test
    public void crashIsCapturedAndUploadedOnceADay() throws Exception {
        // Written before the crash, so the newest-file choice has twenty older candidates to pass
        // over.
        leaveOlderFiles("crash_log");
        crash("boom-6");
        // Source type 2 is the crash upload that this test waits for and later checks.
        ApmRun.await(100, () -> received("apm-upload").contains("\"sourceType\":2"));
        assertNewestUploaded(2);
        // CrashInfo arrives through the listener that ApmRun.init registers once per process.
        assertTrue(ApmRun.EXCEPTIONS.stream().anyMatch(e -> e instanceof CrashInfo && e.toString().contains("boom-6")));
        assertTrue(new File(LogUtils.getDirPath() + "/data/crash_log").list().length > 0);

        // A second crash on the same day: it must still give an event, but no second crash upload.
        crash("boom-6b");
        // Waits until the last apm_crash event carries boom-6b and the task table is empty, so the
        // second crash is fully handled before any counting.
        ApmRun.await(100, () -> !events("apm_crash").isEmpty() && events("apm_crash").get(events("apm_crash").size() - 1)
                .params.get("crash_info").toString().contains("boom-6b") && TaskDBHelper.getInstance().queryAll().isEmpty());
        // Extra real time for a late second upload to show up if one were sent.
        Thread.sleep(1500);
        // Splitting on the marker gives one more piece than there are matches, e.g. one upload
        // gives two pieces, and 2 - 1 = 1.
        assertEquals(1, received("apm-upload").split("\"sourceType\":2").length - 1);
    }

    @Test
    public void taskLeftByThePreviousRunIsConsumedAtInit() throws Exception {
        // A report task put into the table before a second init stands for one left by an earlier
        // process.
        TaskDBHelper.getInstance().insert(Task.TYPE_REPORT, "{\"action\":\"apm_block_v2\",\"fps\":\"left-6\"}");
        ApmRun.init();
        // reported during the start, through ApmInit to the BC log
        ApmRun.await(100, () -> received("report").contains("apm_block_v2") && received("report").contains("left-6"));
    }

    @Test
    public void mainThreadStallIsABlock() throws Exception {
        // Stops the block listener that setUp's init started, so the init below begins with frames
        // measured from here.
        BlockListener.stop();
        ApmRun.init();
        // Five 100 ms idle rounds move the main looper 500 ms of normal frames before the stall.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        leaveOlderFiles("block_log");
        // A 2500 ms sleep on the main thread is the stall; frame_cost is then expected to be at
        // least that long.
        new Handler(Looper.getMainLooper()).post(() -> SystemClock.sleep(2500));
        // Source type 4 is the block upload.
        ApmRun.await(100, () -> received("apm-upload").contains("\"sourceType\":4") && !events("apm_block").isEmpty());
        assertNewestUploaded(4);
        assertTrue(ApmRun.EXCEPTIONS.stream().anyMatch(e -> e instanceof BlockInfo && ((BlockInfo) e).frame_cost >= 2500
                && ((BlockInfo) e).stackTraceInfo.contains("stack_trace")));
        assertTrue(new File(LogUtils.getDirPath() + "/data/block_log").list().length > 0);
    }

    @Test
    public void matrixIssuesBecomeTasksAndAnrsAreThrottled() throws Exception {
        // An issue with zero frozen frames must give no apm_block_v2 event (checked for fps 50
        // below); the one with two frozen frames must give one.
        MatrixReporter.reportFpsEvent(fpsIssue(0, "50"));
        MatrixReporter.reportFpsEvent(fpsIssue(2, "40"));
        // Two ANRs back to back: only one apm_anr event of catch_type ANR is expected, so the
        // second is throttled.
        MatrixReporter.reportAnr(new JSONObject().put("stack", "anr-1"));
        MatrixReporter.reportAnr(new JSONObject().put("stack", "anr-2"));
        MatrixReporter.reportSignalANR(new JSONObject().put("stack", "signal-1"));
        // The signal ANR comes last, so once its event exists the earlier calls have been handled.
        ApmRun.await(100, () -> !events("apm_anr", "stack", "signal-1").isEmpty());
        assertEquals(0, events("apm_block_v2", "fps", "50").size());
        assertNotEquals(CpuInfo.getCpuArchitecture(), events("apm_block_v2", "fps", "40").get(0).params.get("cpu_free"));
        assertEquals(1, events("apm_anr", "catch_type", "ANR").size());

        // Moving the clock 61 s lets a new ANR through, so the throttle window is no longer than
        // that.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        MatrixReporter.reportAnr(new JSONObject().put("stack", "anr-3"));
        ApmRun.await(100, () -> !events("apm_anr", "stack", "anr-3").isEmpty());
    }

    /** Files of earlier days that the SDK keeps, named by their time as it names them. */
    private static void leaveOlderFiles(String subDir) throws Exception {
        // The format pads the day, e.g. day 3 gives "03" in the day field, so all twenty names
        // sort in day order.
        File dir = new File(LogUtils.getDirPath() + "/data/" + subDir);
        dir.mkdirs();
        for (int day = 1; day <= 20; day++) {
            Files.write(new File(dir, String.format("2020-01-%02d_10-00-00-000.txt", day)).toPath(), "older".getBytes());
        }
    }

    /** The day's upload of that source type carries the file just written, not an older one. */
    private static void assertNewestUploaded(int sourceType) throws Exception {
        // Finds the upload record for that source type, then the file record sharing its upload
        // url, and checks the first entry's name.
        String url = ApmRun.receivedWith("apm-upload", "sourceType", sourceType).getString("uploadUrl");
        String entry = ApmRun.receivedWith("file", "url", url).getJSONArray("entries").getString(0);
        // The entry is the failure message, so a wrong pick shows which file was sent.
        assertFalse(entry, entry.startsWith("2020-"));
    }

    private static void crash(String message) throws InterruptedException {
        // The exception is left uncaught on a thread of its own, so the test thread survives; join
        // returns once that thread has ended.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    private static Issue fpsIssue(int frozen, String fps) throws Exception {
        // The frozen count goes into both dropLevel and dropSum under DROPPED_FROZEN.
        return new Issue(new JSONObject().put("fps", fps)
                .put("dropLevel", new JSONObject().put("DROPPED_FROZEN", frozen))
                .put("dropSum", new JSONObject().put("DROPPED_FROZEN", frozen)));
    }
}
