/*
 * Singleton that links a loopback TCP server, a sampler consumer and an optional host bridge.
 * setConfig stores a parsed config, and startIfEnabled starts the server on the configured port.
 * When autoStart is set, it also registers the consumer with PerformanceSampler. Samples then flow
 * from the consumer through onTcpSample to server.broadcast and out to every connection. Bridge
 * calls (executeAction, getValues, authenticate) run on the executors' bridge pool under a
 * timeout, so a slow bridge never blocks the caller past that limit. setConfig and registerBridge
 * only take effect for startIfEnabled if they run before it, and shutdown undoes start.
 */
package com.q1.sdk.apm.perf.stream;

import android.text.TextUtils;

import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.perf.sample.PerfInfo;
import com.q1.sdk.apm.perf.sample.PerformanceSampler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class PerfStreamManager {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final PerfStreamManager INSTANCE = new PerfStreamManager();

    private final PerfStreamExecutors executors = new PerfStreamExecutors();
    private final TcpPerfConsumer consumer = new TcpPerfConsumer();
    /**
     * The server keeps this manager so accepted connections can reach its commands.
     */
    private final PerfStreamServer server = new PerfStreamServer(this);
    private final PerfSnapshotSampler snapshotSampler = new PerfSnapshotSampler();

    /**
     * Starts disabled, so startIfEnabled does nothing until setConfig supplies a config whose
     * shouldStart is true.
     */
    private volatile PerfStreamConfig config = PerfStreamConfig.disabled();
    private volatile PerfStreamBridge bridge;
    private volatile boolean consumerRegistered;
    private volatile boolean started;

    private PerfStreamManager() {
        consumer.bindManager(this);
    }

    public static PerfStreamManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(String configJson) {
        // Null or empty input leaves the current config untouched rather than resetting it.
        if (TextUtils.isEmpty(configJson)) {
            LogUtils.d(ApmTag.Q1_APM, "PerfStreamManager.setConfig() configJson isEmpty.");
            return;
        }
        Map map = null;
        try {
            // If parsing throws, map stays null and PerfStreamConfig.from decides what a null map
            // yields.
            map = GsonUtils.toBean(configJson, Map.class);
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM, "PerfStreamManager.setConfig() parse failed, fallback to disabled: " + e.getMessage());
        }
        config = PerfStreamConfig.from(map);
    }

    public void registerBridge(PerfStreamBridge bridgeInstance) {
        bridge = bridgeInstance;
    }

    public void startIfEnabled() {
        // The started flag makes repeat calls no-ops once the server is up.
        if (started) {
            return;
        }
        if (config == null || !config.shouldStart()) {
            LogUtils.d(ApmTag.Q1_APM, "PerfStreamManager.shouldStart: false");
            return;
        }
        // On a bind failure, started stays false, so a later call can try again.
        if (!server.start(config.port)) {
            return;
        }
        started = true;
        LogUtils.d(ApmTag.Q1_APM, "PerfStreamManager.server.start : true");
        // The consumer clamps this to 1..10 seconds.
        consumer.setInterval(config.sampleInterval);
        // The session id comes from the config; case id, scene and stage are reset to empty
        // strings.
        consumer.setContext(config.sessionId, "", "", "");
        if (config.autoStart) {
            startPerf();
        }
    }

    /**
     * Idempotent: registers the consumer only once and always reports success, even if already
     * running.
     */
    public boolean startPerf() {
        if (!consumerRegistered) {
            PerformanceSampler.getInstance().register(consumer);
            consumerRegistered = true;
        }
        return true;
    }

    /**
     * Unregisters only if registered; always returns true.
     */
    public boolean stopPerf() {
        if (consumerRegistered) {
            PerformanceSampler.getInstance().unregister(consumer);
            consumerRegistered = false;
        }
        return true;
    }

    /**
     * Returns one JSON line for the latest sample, sampling on demand when the stream has nothing
     * recent.
     */
    public String snapshot() {
        PerfInfo cached = consumer.lastSample();
        long now = System.currentTimeMillis();
        long intervalMs = consumer.getIntervalSeconds() * 1000L;
        // Take a fresh sample when the cached one is missing or older than one interval
        if (cached == null || now - cached.timestamp_ms > intervalMs) {
            cached = snapshotSampler.sample();
        }
        // nextSeq draws from the same counter as streamed samples, so each snapshot leaves a gap
        // in the broadcast sequence numbers.
        return PerfSampleMapper.toLine(PerfSampleMapper.toSample(cached, consumer.nextSeq(), consumer.getIntervalSeconds(), consumer.currentContext()));
    }

    /**
     * Returns the clamped value actually applied, e.g. 30 gives 10 and 0 gives 1.
     */
    public int setInterval(int intervalSeconds) {
        consumer.setInterval(intervalSeconds);
        return consumer.getIntervalSeconds();
    }

    public void setContext(String sessionId, String caseId, String scene, String stage) {
        consumer.setContext(sessionId, caseId, scene, stage);
    }

    public PerfStreamConfig config() {
        return config;
    }

    public PerfStreamBridge bridge() {
        return bridge;
    }

    public PerfStreamBridge.ActionResult executeAction(final String name, final JSONObject args) {
        // The bridge is read once into a local, so a concurrent registerBridge cannot swap it
        // mid-call.
        final PerfStreamBridge currentBridge = bridge;
        if (currentBridge == null) {
            return new PerfStreamBridge.ActionResult(false, "unsupported_action", "bridge not implemented", new JSONObject());
        }
        Future<PerfStreamBridge.ActionResult> future = executors.bridge().submit(new Callable<PerfStreamBridge.ActionResult>() {
            @Override
            public PerfStreamBridge.ActionResult call() {
                return currentBridge.executeAction(name, args);
            }
        });
        try {
            // Waits at most 5 s; on timeout, cancel(true) interrupts the pool thread running the
            // bridge.
            PerfStreamBridge.ActionResult result = future.get(5, TimeUnit.SECONDS);
            return result == null ? new PerfStreamBridge.ActionResult(false, "internal_error", "empty action result", new JSONObject()) : result;
        } catch (TimeoutException e) {
            future.cancel(true);
            return new PerfStreamBridge.ActionResult(false, "timeout", "execute_action timeout", new JSONObject());
        } catch (Exception e) {
            // Covers ExecutionException and InterruptedException; the message is the wrapper's,
            // not necessarily the bridge's own.
            return new PerfStreamBridge.ActionResult(false, "internal_error", e.getMessage(), new JSONObject());
        }
    }

    /**
     * Null keys count as an empty list. Every failure path returns an empty value map plus a
     * copy of all requested keys.
     */
    public PerfStreamBridge.ValuesResult getValues(final List<String> keys, final String checkid) {
        final PerfStreamBridge currentBridge = bridge;
        final List<String> safeKeys = keys == null ? new ArrayList<String>() : keys;
        if (currentBridge == null) {
            return new PerfStreamBridge.ValuesResult(new LinkedHashMap<>(), new ArrayList<String>(safeKeys));
        }
        Future<PerfStreamBridge.ValuesResult> future = executors.bridge().submit(new Callable<PerfStreamBridge.ValuesResult>() {
            @Override
            public PerfStreamBridge.ValuesResult call() {
                return currentBridge.getValues(safeKeys);
            }
        });
        try {
            // Uses the same 5 s limit as executeAction, and every failure, including timeout,
            // yields the empty-map result.
            PerfStreamBridge.ValuesResult result = future.get(5, TimeUnit.SECONDS);
            return result == null ? new PerfStreamBridge.ValuesResult(new LinkedHashMap<>(), new ArrayList<String>(safeKeys)) : result;
        } catch (TimeoutException e) {
            future.cancel(true);
            return new PerfStreamBridge.ValuesResult(new LinkedHashMap<>(), new ArrayList<String>(safeKeys));
        } catch (Exception e) {
            return new PerfStreamBridge.ValuesResult(new LinkedHashMap<>(), new ArrayList<String>(safeKeys));
        }
    }

    /**
     * Unlike the other bridge calls, a timeout here throws AuthTimeoutException instead of
     * returning, so callers must catch it.
     */
    public PerfStreamBridge.AuthResult authenticate(final String checkid) {
        final PerfStreamBridge currentBridge = bridge;
        if (currentBridge == null) {
            return new PerfStreamBridge.AuthResult(false, "bridge not implemented");
        }
        Future<PerfStreamBridge.AuthResult> future = executors.bridge().submit(new Callable<PerfStreamBridge.AuthResult>() {
            @Override
            public PerfStreamBridge.AuthResult call() {
                return currentBridge.authenticate(checkid);
            }
        });
        try {
            // Allows 10 s, twice the action and value limit; a null result counts as failed
            // authentication.
            PerfStreamBridge.AuthResult result = future.get(10, TimeUnit.SECONDS);
            return result == null ? new PerfStreamBridge.AuthResult(false, "auth failed") : result;
        } catch (TimeoutException e) {
            future.cancel(true);
            throw new AuthTimeoutException("auth timeout");
        } catch (Exception e) {
            return new PerfStreamBridge.AuthResult(false, e.getMessage());
        }
    }

    /**
     * Calls the bridge on the caller's thread with no timeout; a missing bridge or null list gives
     * an empty list.
     */
    public List<String> supportedActions() {
        PerfStreamBridge bridgeInstance = bridge;
        if (bridgeInstance == null) {
            return new ArrayList<String>();
        }
        List<String> actions = bridgeInstance.getSupportedActions();
        return actions == null ? new ArrayList<String>() : actions;
    }

    /**
     * Sums drops only across currently open connections.
     */
    public long droppedCount() {
        return server.droppedCount();
    }

    public int getConnectionCount() {
        return server.connectionCount();
    }

    public int getSampleInterval() {
        return consumer.getIntervalSeconds();
    }

    public boolean isConsumerActive() {
        return consumerRegistered;
    }

    public boolean isServerRunning() {
        return server.isRunning();
    }

    /**
     * Order matters: unregistering first stops new samples from reaching the server before its
     * connections are closed. Then the pools are stopped, and the flags are cleared so
     * startIfEnabled can run again.
     */
    public void shutdown() {
        stopPerf();
        server.stop();
        executors.shutdownAll();
        started = false;
        consumerRegistered = false;
    }

    /**
     * Called by the consumer on the sampler's callback thread.
     */
    void onTcpSample(String line) {
        server.broadcast(line);
    }
}
