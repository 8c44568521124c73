/*
 * Probes the network three ways: an HTTP url on the StandIn port, a TCP target on that port, and a
 * local port that was bound and then closed. Each probe should give exactly one apm_network_check
 * event, found by its target and result.
 */
package com.q1.sdk.apm;

import static com.q1.sdk.apm.ApmRun.events;
import static org.junit.Assert.assertEquals;

import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.business.ApmInit;
import com.q1.testing.StandIn;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network check: the stand-in's port answers, a closed local port does not. */
@RunWith(RobolectricTestRunner.class)
public class ApmNetworkTest {

    @Test
    public void reachableAndUnreachableTargetsGiveDifferentOutcomes() throws Exception {
        StandIn.reset();
        ApmRun.init();
        int closed;
        // Port 0 lets the system pick a free port; closing the socket when the try ends leaves a
        // port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + StandIn.port() + "/_stub/ping";
        ApmInit.checkNetWorkByUrl(url);
        Q1ApmSDK.checkNetWorkByIp("127.0.0.1", StandIn.port());
        Q1ApmSDK.checkNetWorkByIp("127.0.0.1", closed);
        String event = "apm_network_check";
        // The checks report later, so the test waits until all three events are in.
        ApmRun.await(100, () -> events(event).size() >= 3);
        assertEquals(200, events(event, "target", url, "result", "ok").get(0).params.get("http_code"));
        assertEquals(1, events(event, "target", "127.0.0.1:" + StandIn.port(), "result", "ok").size());
        assertEquals(1, events(event, "target", "127.0.0.1:" + closed, "result", "connect_failed").size());
    }
}
