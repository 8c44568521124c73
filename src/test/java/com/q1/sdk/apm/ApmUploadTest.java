package com.q1.sdk.apm;

import static com.q1.sdk.apm.ApmRun.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.business.ApmInit;
import com.q1.testing.StandIn;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3 server log-retrieval task, J4 game-initiated log upload (ApmInit.uploadLogFile). */
@RunWith(RobolectricTestRunner.class)
public class ApmUploadTest {

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        ApmRun.init();
        File logs = new File(LogUtils.getDirPath() + "/log/data");
        ApmRun.await(10, () -> logs.list() != null && logs.list().length > 0);
    }

    @Test
    public void logTaskUploadsItsPeriodOrReportsNoFiles() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        StandIn.add("apm-task", "{\"rid\":31,\"startTime\":" + (now - 3600) + ",\"endTime\":" + now + "}");
        StandIn.add("apm-task", "{\"rid\":32,\"startTime\":978307200,\"endTime\":978310800}");
        Q1ApmSDK.onUserLogin("user-3");
        ApmRun.await(100, () -> received("apm-upload").contains("\"taskId\":31")
                && received("apm-status").contains("\"taskId\":32"));
        JSONObject upload = ApmRun.receivedWith("apm-upload", "taskId", 31);
        assertEquals(5, upload.getInt("sourceType"));
        assertEquals("user-3", upload.getString("userId"));
        JSONObject file = ApmRun.receivedWith("file", "url", upload.getString("uploadUrl"));
        assertTrue(file.getJSONArray("entries").getString(0).startsWith("log_"));
        assertEquals(0, ApmRun.receivedWith("apm-status", "taskId", 32).getInt("status"));
    }

    @Test
    public void gameUploadIsThrottledAndReportsFailure() throws Exception {
        Map<String, Object> first = Collections.synchronizedMap(new HashMap<>());
        ApmInit.uploadLogFile(first);
        ApmRun.await(10, () -> "0".equals(first.get("code")) && received("apm-upload").contains("\"sourceType\":1"));
        assertTrue(String.valueOf(first.get("file_url")).startsWith("http"));

        Map<String, Object> second = Collections.synchronizedMap(new HashMap<>());
        ApmInit.uploadLogFile(second);
        ApmRun.setStatic(Q1ApmSDK.class, "lastTimeInvoke", 0L); // 30 s later
        StandIn.add("file-refuse", "{}");
        Map<String, Object> third = Collections.synchronizedMap(new HashMap<>());
        ApmInit.uploadLogFile(third);
        ApmRun.await(10, () -> "-1".equals(third.get("code")));
        assertTrue(second.isEmpty());
        ApmRun.await(100, () -> received("report").split("feedbackResult").length == 3);
        JSONArray files = new JSONArray(received("file"));
        int logZips = 0;
        for (int i = 0; i < files.length(); i++) {
            logZips += files.getJSONObject(i).getString("name").startsWith("log_") ? 1 : 0;
        }
        assertEquals(1, logZips);
    }
}
