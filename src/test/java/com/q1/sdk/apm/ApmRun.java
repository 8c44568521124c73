package com.q1.sdk.apm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.report.ReportCallbackV2;
import com.q1.sdk.apm.core.ExceptionListener;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.CrashInfo;
import com.q1.sdk.apm.perf.task.DiagnosisDBHelper;
import com.q1.sdk.apm.perf.task.DiagnosisTaskManager;
import com.q1.testing.Sdk;
import com.q1.testing.StandIn;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's start (SDKInit, which runs ApmInit), with the APM events and exceptions that ApmInit gets
 * recorded on their way.
 */
public final class ApmRun {
    public static final List<ReportBean> EVENTS = new CopyOnWriteArrayList<>();
    public static final List<Object> EXCEPTIONS = new CopyOnWriteArrayList<>();
    private static boolean registered;

    private ApmRun() {
    }

    public static void init() {
        EVENTS.clear();
        EXCEPTIONS.clear();
        // the start: ApmInit.initApm runs Q1ApmSDK.init (overseas) with ApmInit's callbacks
        Sdk.init();
        final ReportCallbackV2 host = Q1ApmSDK.getGlobalReportCallbackV2();
        Q1ApmSDK.registerReportCallbackV2(bean -> {
            EVENTS.add(bean);
            host.apmReportEventV2(bean);
        });
        if (!registered) {
            registered = true;
            Q1ApmSDK.registerExceptionListener(new ExceptionListener() {
                @Override
                public void onCrash(CrashInfo crashInfo) {
                    EXCEPTIONS.add(crashInfo);
                }

                @Override
                public void onBlock(BlockInfo blockInfo) {
                    EXCEPTIONS.add(blockInfo);
                }
            });
        }
    }

    /** Events of that name whose params hold the given key/value pairs. */
    public static List<ReportBean> events(String name, Object... keyValues) {
        List<ReportBean> found = new ArrayList<>();
        for (ReportBean bean : EVENTS) {
            boolean match = name.equals(bean.eventName);
            for (int i = 0; match && i < keyValues.length; i += 2) {
                match = String.valueOf(keyValues[i + 1]).equals(String.valueOf(bean.params.get((String) keyValues[i])));
            }
            if (match) {
                found.add(bean);
            }
        }
        return found;
    }

    /** Lets the SDK run (main looper idled, clock moved by stepMs each round) until check holds; 20 s at most. */
    public static void await(long stepMs, BooleanSupplier check) throws InterruptedException {
        for (int round = 0; !check.getAsBoolean(); round++) {
            if (round > 400) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(50);
        }
    }

    /** A new process's diagnosis state: empty task table, a manager that has not recovered yet. */
    public static void freshDiagnosis() throws Exception {
        setStatic(DiagnosisDBHelper.class, "instance", null);
        setStatic(DiagnosisTaskManager.class, "instance", null);
    }

    public static String received(String kind) {
        try {
            return StandIn.received(kind);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first item the stand-in received under kind whose key has that value. */
    public static JSONObject receivedWith(String kind, String key, Object value) throws JSONException {
        JSONArray items = new JSONArray(received(kind));
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(value).equals(items.getJSONObject(i).optString(key))) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + kind + " with " + key + "=" + value + " in " + items);
    }

    /** Sets a static field, as a new process would find it. */
    public static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
