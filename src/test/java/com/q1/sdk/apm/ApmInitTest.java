/*
 * Checks APM startup through ApmRun.init: the report ids loaded, the task query and apm_init
 * report sent, when user and role logins trigger task queries, and that a diagnosis task takes
 * priority over a log task. setUp only resets StandIn; only the first test also clears the
 * executed flag and the diagnosis state.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.q1.sdk.apm.ApmRun.received;

import com.google.gson.Gson;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.perf.task.DiagnosisDBHelper;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.common.config.AppParameter;
import com.q1.sdk.common.user.UserInfo;
import com.q1.sdk.common.user.UserSpUtils;
import com.q1.sdk.report.data.GameDataManager;
import com.q1.testing.GameApp;
import com.q1.testing.StandIn;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Init through ApmInit, the server task query, and the user and role login context. */
@RunWith(RobolectricTestRunner.class)
public class ApmInitTest {

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @Test
    public void startReportsApmInitToBcAndQueriesTasksSigned() throws Exception {
        // Clears Q1ApmSDK's static executed flag before init, so the checks below see this run's
        // start.
        ApmRun.setStatic(Q1ApmSDK.class, "executed", false);
        ApmRun.freshDiagnosis();
        ApmRun.init();
        // RADID and RSID must hold the example values right after init, before any wait.
        assertEquals("example-radid", ReportDataManager.getInstance().getData("RADID"));
        assertEquals("example-rsid", ReportDataManager.getInstance().getData("RSID"));
        // The task query must carry the device uuid and the report must contain the apm_init
        // action; both may arrive after init returns, hence the wait.
        ApmRun.await(100, () -> received("apm-task").contains("\"Uuid\":\"" + AppParameter.uuid() + "\"")
                && received("report").contains("\"action\":\"apm_init\""));
        // The apm_init report carries the game's app id.
        assertEquals(GameApp.APP_ID, ApmRun.receivedWith("report", "action", "apm_init").getString("AppID"));
        assertTrue(received("apm-task").contains("\"Pid\":\"1\""));
    }

    @Test
    public void userAndRoleLoginQueryTasksOncePerId() throws Exception {
        ApmRun.init();
        UserInfo user = new Gson().fromJson("{\"userId\":\"user-10\",\"session\":\"s\"}", UserInfo.class);
        UserSpUtils.saveUserInfo(user);
        // The fourth argument, "10010", is the role id the task query is expected to carry.
        GameDataManager.getInstance().setRoleInfo("1001", 3, "s3", "10010", "hero", "9", "1");
        ApmRun.await(100, () -> received("apm-task").contains("\"roleId\":\"10010\""));
        // Counts the queries after the first user and role login, as the baseline for the repeat
        // below.
        int queries = new JSONArray(received("apm-task")).length();
        assertTrue(received("apm-task").contains("\"userId\":\"user-10\""));

        // The same user and role are set again; the main looper is drained and 500 ms are allowed
        // for background work, and the count must not change, so a repeated id triggers no second
        // query.
        UserSpUtils.saveUserInfo(user);
        GameDataManager.getInstance().setRoleInfo("1001", 3, "s3", "10010", "hero", "9", "1");
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        assertEquals(queries, new JSONArray(received("apm-task")).length());
    }

    @Test
    public void diagnosisTaskTakesPriorityOverLogTasks() throws Exception {
        ApmRun.init();
        long now = System.currentTimeMillis();
        // Log task 21 covers the hour up to now, in seconds; diagnosis task 22 expires an hour
        // from now.
        StandIn.add("apm-task", "{\"rid\":21,\"startTime\":" + (now / 1000 - 3600) + ",\"endTime\":" + now / 1000 + "}");
        StandIn.add("apm-task", "{\"batchId\":22,\"effectMode\":2,\"collectContent\":\"1\",\"expireTime\":" + (now / 1000 + 3600) + "}");
        Q1ApmSDK.onRoleLogin("role-2");
        // Expects task 21 to get a status naming performance_diagnosis_priority and task 22 a
        // task_pending_next_launch event.
        ApmRun.await(100, () -> received("apm-status").contains("performance_diagnosis_priority")
                && !ApmRun.events("apm_performance_diagnosis_status", "task_id", 22, "diagnosis_stage", "task_pending_next_launch").isEmpty());
        assertTrue(received("apm-task").contains("\"roleId\":\"role-2\""));
        assertTrue(received("apm-status").contains("\"taskId\":21"));
        // The pending task 22 keeps stage 0 in the database.
        assertEquals(0, DiagnosisDBHelper.getInstance().query("22").stage);
    }
}
