package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.q1.sdk.apm.ApmRun.received;

import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.perf.task.DiagnosisDBHelper;
import com.q1.testing.GameApp;
import com.q1.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 init and J2 server task query. */
@RunWith(RobolectricTestRunner.class)
public class ApmInitTest {

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @Test
    public void initReportsAndQueriesTasksSigned() throws Exception {
        ApmRun.setStatic(Q1ApmSDK.class, "executed", false);
        ApmRun.freshDiagnosis();
        int finished = ApmRun.INIT_FINISHED.get();
        ApmRun.init();
        assertEquals(finished + 1, ApmRun.INIT_FINISHED.get());
        assertTrue(!ApmRun.events("apm_init", "APPID", GameApp.APP_ID).isEmpty());
        ApmRun.await(100, () -> received("apm-task").contains("\"Uuid\":\"uuid-1\""));
        assertTrue(received("apm-task").contains("\"Pid\":\"1\""));
    }

    @Test
    public void diagnosisTaskTakesPriorityOverLogTasks() throws Exception {
        ApmRun.init();
        long now = System.currentTimeMillis();
        StandIn.add("apm-task", "{\"rid\":21,\"startTime\":" + (now / 1000 - 3600) + ",\"endTime\":" + now / 1000 + "}");
        StandIn.add("apm-task", "{\"batchId\":22,\"effectMode\":2,\"collectContent\":\"1\",\"expireTime\":" + (now / 1000 + 3600) + "}");
        Q1ApmSDK.onRoleLogin("role-2");
        ApmRun.await(100, () -> received("apm-status").contains("performance_diagnosis_priority")
                && !ApmRun.events("apm_performance_diagnosis_status", "task_id", 22, "diagnosis_stage", "task_pending_next_launch").isEmpty());
        assertTrue(received("apm-task").contains("\"roleId\":\"role-2\""));
        assertTrue(received("apm-status").contains("\"taskId\":21"));
        assertEquals(0, DiagnosisDBHelper.getInstance().query("22").stage);
    }
}
