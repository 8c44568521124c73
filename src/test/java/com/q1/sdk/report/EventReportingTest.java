/*
 * Drives the SDK's reporting from SDKReporterUtils calls through to what arrives. BC reports are
 * read back from StandIn's "report" list, which only keeps reports whose Sign checks under
 * GameApp's app key. ThinkingData events are read from ThinkingAnalyticsSDK.getRecords(). Each
 * test starts from setUp's empty StandIn store and the GameApp manifest values, then calls
 * Sdk.init() where the case needs it. Sending is asynchronous, so every check goes through
 * waitFor, which polls and advances the main looper between tries.
 */
package com.q1.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.q1.common.reporter.ReportRepository;
import com.q1.common.reporter.db.DatabaseAdapter;
import com.q1.common.reporter.entity.EventDBEntity;
import com.q1.common.util.OkHttpUtils;
import com.q1.sdk.common.config.AppParameter;
import com.q1.sdk.common.livedata.BusForeverConstant;
import com.q1.sdk.common.livedata.LiveDataBus;
import com.q1.sdk.report.data.GameDataManager;
import com.q1.sdk.report.entity.RequestModuleEntity;
import com.q1.testing.GameApp;
import com.q1.testing.Sdk;
import com.q1.testing.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

/**
 * SDKReporterUtils events through Q1Logger and ReportApi to the BC log (backend stand-in) and to
 * ThinkingData (its stand-in), the offline cache, and requests tracked before init.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReportingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears what StandIn received and what was added, so each test's "report" list holds only
        // its own posts.
        StandIn.reset();
        app = RuntimeEnvironment.getApplication();
        // Sets Q1_APP_ID, Q1_PID and Q1_RADID before any init; the later checks on appid "10001",
        // pid "1" and radid "example-radid" come from here.
        GameApp.declare(app);
    }

    @Test
    public void sdkEventsReachTheBcLogAsSignedPosts() throws Exception {
        Sdk.init();
        SDKReporterUtils.loginBegin("google");
        SDKReporterUtils.loginSuc("google");
        SDKReporterUtils.requestInfo("bc", "sdk", new RequestModuleEntity("http://example.test/x", 200, "ok", 12), null);
        SDKReporterUtils.payBegin("google", Collections.singletonMap("order_no", "o-signed"));

        List<String> actions = new ArrayList<>();
        // The lambda rereads the full received list on each poll, so actions is cleared first to
        // avoid counting a report twice. A wrong AppID throws at once instead of waiting out the
        // timeout.
        waitFor(() -> {
            actions.clear();
            JSONArray reports = new JSONArray(StandIn.received("report"));
            for (int i = 0; i < reports.length(); i++) {
                JSONObject report = reports.getJSONObject(i);
                assertEquals(GameApp.APP_ID, report.getString("AppID"));
                actions.add(report.getString("action"));
            }
            // Six is the number of actions checked below; init's own reports can add more, hence
            // the >=.
            return actions.size() >= 6;
        });
        // loginSuc also sends sdkLogin and closes the login trace (q1SdkLogin)
        for (String action : new String[]{"loginBegin", "loginSuc", "sdkLogin", "q1SdkLogin", "requestInfo", "payBegin"}) {
            assertTrue(action + " in " + actions, actions.contains(action));
        }
        String received = StandIn.received("report");
        // The raw text is checked as well, so the payBegin map entry and the RequestModuleEntity
        // URL must reach the posted JSON, not only the action names.
        assertTrue(received, received.contains("o-signed") && received.contains("http://example.test/x"));
    }

    @Test
    public void thinkingDataGetsTheEventsWithTheDelegatesProperties() throws Exception {
        Sdk.init();
        // These role values reappear in the event properties below: "4242" as game_user_id 4242, 7
        // as server_id, "900001" as role_id 900001 and "Hero" as role_name.
        GameDataManager.getInstance().setRoleInfo("4242", 7, "S7", "900001", "Hero", "30", "2");
        Sdk.idle();
        // Waiting for roleLogin on LiveDataBus makes sure the role is set before any event goes,
        // since the dynamic properties are read when each event is sent.
        assertEquals(Boolean.TRUE, LiveDataBus.get().with(BusForeverConstant.User.roleLogin, Boolean.class).getValue());

        SDKReporterUtils.login("google");
        SDKReporterUtils.payBegin("google", Collections.singletonMap("order_no", "o-thinking"));

        JSONObject[] event = new JSONObject[1];
        waitFor(() -> {
            // Earlier records, such as the login event, are skipped; only the payBegin carrying
            // this order number is taken. Its account_id is expected to be "overseas_google" after
            // login("google").
            for (JSONObject record : ThinkingAnalyticsSDK.getRecords()) {
                JSONObject properties = record.getJSONObject("properties");
                if ("payBegin".equals(record.optString("event")) && "o-thinking".equals(properties.optString("order_no"))) {
                    assertEquals("overseas_google", record.getString("account_id"));
                    event[0] = properties;
                }
            }
            return event[0] != null;
        });
        JSONObject p = event[0];
        // static super properties
        assertEquals(GameApp.APP_ID, p.getString("appid"));
        assertEquals("1", p.getString("pid"));
        assertEquals("3.27.1", p.getString("sdk_version"));
        assertEquals("default", p.getString("channel"));
        // old_uuid must equal AppParameter.uuid() in this same JVM.
        assertEquals(AppParameter.uuid(), p.getString("old_uuid"));
        // dynamic ones, read when the event goes
        assertEquals(4242, p.getInt("game_user_id"));
        assertEquals(900001L, p.getLong("role_id"));
        assertEquals(7, p.getInt("server_id"));
        assertEquals("Hero", p.getString("role_name"));
        assertEquals("example-radid", p.getString("radid"));
        // the event's own
        assertEquals("google", p.getString("platform"));
        assertEquals("pay", p.getString("funModule"));
    }

    @Test
    public void reportsWaitInTheCacheWhileTheBackendIsDownAndGoOnTheNextInit() throws Exception {
        Sdk.init();
        // the start's own reports have gone (a pooled connection would still reach the stand-in)
        String[] seen = {""};
        // Waits until init's "apm_init" report has arrived and two polls one second apart see the
        // same list, so no init report is still in flight when the proxy is cut.
        waitFor(() -> {
            String now = StandIn.received("report");
            boolean quiet = now.contains("apm_init") && now.equals(seen[0]);
            seen[0] = now;
            Thread.sleep(1000);
            return quiet;
        });
        String proxyPort = System.getProperty("http.proxyPort");
        // The socket binds a free port and is closed at the end of the try, leaving a port nothing
        // listens on; pointing the proxy there makes every new connection fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // Pooled connections must be dropped, because a kept-alive connection to StandIn would
        // bypass the new proxy port and deliver the report.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        try {
            SDKReporterUtils.payBegin("google", Collections.singletonMap("order_no", "o-offline"));
            // The report counts as cached once some row in the history table contains the order
            // number.
            waitFor(() -> cached("o-offline"));
        } finally {
            // Restored in finally so that a timeout does not leave later tests without a backend.
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertFalse(StandIn.received("report").contains("o-offline"));

        // A second init sends the cached row; the last wait checks that the row is removed from
        // the cache after delivery.
        Sdk.init();
        waitFor(() -> StandIn.received("report").contains("o-offline"));
        waitFor(() -> !cached("o-offline"));
    }

    @Test
    public void aReportTrackedBeforeInitIsSentAfterIt() throws Exception {
        // setInit(false) puts the repository back in its pre-init state, so the report is held;
        // 300 ms of real time shows it is not posted early.
        ReportRepository.getInstance().setInit(false);
        SDKReporterUtils.payBegin("google", Collections.singletonMap("order_no", "o-early"));
        Thread.sleep(300);
        assertFalse(StandIn.received("report").contains("o-early"));

        Sdk.init();
        waitFor(() -> StandIn.received("report").contains("o-early"));
    }

    /**
     * Decodes each stored row as UTF-8 and matches the marker as a substring; returns false on an
     * empty table.
     */
    private static boolean cached(String marker) {
        for (EventDBEntity event : DatabaseAdapter.getInstance().queryHistoryList()) {
            if (new String(event.getData(), StandardCharsets.UTF_8).contains(marker)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls for up to 40 s of wall time. The condition runs before any idling, so a true result
     * returns at once. Each miss runs 20 ms of main-looper clock via Sdk.idle and sleeps 100 ms so
     * background threads can progress. Exceptions from the condition propagate unchanged.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Sdk.idle();
            Thread.sleep(100);
        }
    }
}
