/*
 * Drives the performance diagnosis task end to end. In the first test, a task added under
 * "apm-task" and a role login lead to sampling, packaging and upload; the second test resumes a
 * task stored at stage 3. Both check what reached the "apm-upload", "file" and "apm-status" keys,
 * the stage DiagnosisDBHelper keeps, and the status events named by EVENT. setUp resets StandIn
 * and the diagnosis state before init, so neither test sees records left by the other.
 */
package com.q1.sdk.apm;

import static com.q1.sdk.apm.ApmRun.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.perf.file.DiagnosisFileWriter;
import com.q1.sdk.apm.perf.task.DiagnosisDBHelper;
import com.q1.sdk.apm.perf.task.DiagnosisExtra;
import com.q1.sdk.apm.perf.task.DiagnosisState;
import com.q1.sdk.apm.perf.task.DiagnosisTask;
import com.q1.sdk.apm.perf.task.DiagnosisTaskManager;
import com.q1.sdk.common.config.AppParameter;
import com.q1.testing.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** The performance diagnosis task. */
@RunWith(RobolectricTestRunner.class)
public class ApmDiagnosisTest {

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        ApmRun.freshDiagnosis();
        ApmRun.init();
        // a device with 400 MB free
        ShadowStatFs.registerStats(Q1ContextWrapper.getContext().getFilesDir(), 100_000, 100_000, 100_000);
    }

    @Test
    public void taskSamplesThenUploadsAndRecords() throws Exception {
        // expireTime is given in seconds, so the current time is divided by 1000 and the task
        // expires 3600 seconds later.
        long now = System.currentTimeMillis() / 1000;
        // collectDuration 3 with sampleInterval 1 matches the later check for three lines in
        // performance.ndjson.
        StandIn.add("apm-task", "{\"batchId\":51,\"effectMode\":1,\"collectContent\":\"1,2\",\"collectDuration\":3,"
                + "\"sampleInterval\":1,\"expireTime\":" + (now + 3600) + "}");
        // The role login triggers the task query, and the same id reappears as roleId in the
        // upload body.
        Q1ApmSDK.onRoleLogin("role-5");
        // Waits until the upload naming task 51 has been received and its upload-success event
        // exists, so the checks below see a finished run.
        ApmRun.await(1000, () -> received("apm-upload").contains("\"taskId\":51")
                && !ApmRun.events(EVENT, "task_id", 51, "diagnosis_stage", "task_upload_success").isEmpty());
        assertEquals(7, DiagnosisDBHelper.getInstance().query("51").stage);
        JSONObject upload = ApmRun.receivedWith("apm-upload", "taskId", 51);
        assertEquals(2, upload.getInt("taskType"));
        assertEquals("role-5", upload.getString("roleId"));
        // The file body escapes slashes as \/, which are turned back into / before the paths are
        // matched.
        String entries = ApmRun.receivedWith("file", "url", upload.getString("uploadUrl")).getString("entries").replace("\\/", "/");
        // Entries sit in a folder named after the batch id and the device uuid, holding the
        // samples file and at least one log_ file.
        assertTrue(entries, entries.contains("apm_diagnosis_51_" + AppParameter.uuid() + "/performance.ndjson"));
        assertTrue(entries, entries.contains("apm_diagnosis_51_" + AppParameter.uuid() + "/log_"));
        File taskDir = new File(DiagnosisFileWriter.getDiagnosisRoot(), "apm_diagnosis_51_" + AppParameter.uuid());
        List<String> samples = Files.readAllLines(new File(taskDir, "performance.ndjson").toPath());
        assertEquals(3, samples.size());
        // The third sample line carries the task id as the string "51".
        assertEquals("51", new JSONObject(samples.get(2)).getString("task_id"));
        // Each of these stages must be reported exactly once.
        for (String stage : new String[]{"task_received", "task_started", "task_packaged", "task_oss_upload_success"}) {
            assertEquals(stage, 1, ApmRun.events(EVENT, "task_id", 51, "diagnosis_stage", stage).size());
        }
    }

    @Test
    public void restartResumesPackagedTaskAndReportsFailedUpload() throws Exception {
        // Builds by hand the record a packaged task would leave behind, with its zip path in the
        // extra JSON, as if the app had stopped after packaging.
        DiagnosisTask task = new DiagnosisTask();
        task.batchId = 53;
        task.effectMode = 1;
        task.expireTime = System.currentTimeMillis() / 1000 + 3600;
        File zip = new File(Q1ContextWrapper.getContext().getFilesDir(), "apm_diagnosis_53.zip");
        // The file only has to exist at zipPath for the resumed upload to find it.
        Files.write(zip.toPath(), new byte[]{'P', 'K', 5, 6});
        DiagnosisExtra extra = new DiagnosisExtra();
        extra.zipPath = zip.getAbsolutePath();
        DiagnosisState state = new DiagnosisState();
        state.taskId = "53";
        state.task = task;
        state.stage = 3;
        state.stateJson = extra.toJson();
        DiagnosisDBHelper.getInstance().upsert(state);
        // With "file-refuse" added, the resumed upload is expected to fail: the test then looks
        // for status 3, the remark oss_upload_failure, and the record at stage 8.
        StandIn.add("file-refuse", "{}");

        // recoverOnStartup is called directly, as at app start, and picks up the stored record for
        // "53".
        DiagnosisTaskManager.getInstance().recoverOnStartup();
        ApmRun.await(100, () -> received("apm-status").contains("\"taskId\":53")
                && DiagnosisDBHelper.getInstance().query("53").stage == 8);
        JSONObject status = ApmRun.receivedWith("apm-status", "taskId", 53);
        assertEquals(3, status.getInt("status"));
        assertEquals("oss_upload_failure", status.getString("remark"));
        assertEquals(1, ApmRun.events(EVENT, "task_id", 53, "diagnosis_stage", "task_failure_status_finished").size());
    }

    /**
     * The status event name that ApmRun.events filters by task_id and diagnosis_stage.
     */
    private static final String EVENT = "apm_performance_diagnosis_status";
}
