package com.q1.sdk.apm;

import static com.q1.sdk.apm.ApmRun.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.testing.StandIn;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3 server log-retrieval task, J4 game-initiated log upload. */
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
        JSONArray uploads = new JSONArray(received("apm-upload"));
        assertEquals(5, uploads.getJSONObject(0).getInt("sourceType"));
        assertEquals("user-3", uploads.getJSONObject(0).getString("userId"));
        JSONArray files = new JSONArray(received("file"));
        assertEquals(files.getJSONObject(0).getString("url"), uploads.getJSONObject(0).getString("uploadUrl"));
        assertTrue(files.getJSONObject(0).getJSONArray("entries").getString(0).startsWith("log_"));
        assertEquals(0, new JSONArray(received("apm-status")).getJSONObject(0).getInt("status"));
    }

    @Test
    public void gameUploadIsThrottledAndReportsFailure() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        Q1ApmSDK.uploadLogFile((ok, url) -> results.add(ok + " " + url));
        ApmRun.await(10, () -> results.size() == 1 && received("apm-upload").contains("\"sourceType\":1"));
        assertTrue(results.get(0).startsWith("true http"));

        Q1ApmSDK.uploadLogFile((ok, url) -> results.add("second call " + ok));
        ApmRun.setStatic(Q1ApmSDK.class, "lastTimeInvoke", 0L); // 30 s later
        StandIn.add("file-refuse", "{}");
        Q1ApmSDK.uploadLogFile((ok, url) -> results.add(ok + " " + url));
        ApmRun.await(10, () -> results.size() == 2);
        assertEquals("false ", results.get(1));
        assertEquals(1, new JSONArray(received("file")).length());
        assertFalse(results.toString().contains("second call"));
    }
}
