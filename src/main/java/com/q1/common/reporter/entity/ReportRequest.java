/*
 * Describes one report: the action name, params, ext and a set of targets. The Builder merges maps
 * into fresh ones and ignores nulls, and track hands the built request to a ReportCall. clone
 * gives each target's chain its own maps and set, though the values inside are shared.
 */
package com.q1.common.reporter.entity;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.core.ReportCall;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 一次上报：事件名、参数（参与签名）、扩展信息和上报目标
 */
public class ReportRequest {

    private String action;
    /**
     * The getters return these maps directly, so changes made through them change the request.
     */
    private HashMap<String, Object> paramsMaps = new HashMap<>();
    private Map<String, Object> reportExtMaps = new HashMap<>();
    /**
     * A set, so a target listed twice is reported to once.
     */
    private HashSet<ReportTarget> reportTargets = new HashSet<>();

    public String getAction() {
        return action;
    }

    public HashMap<String, Object> getParamsMaps() {
        return paramsMaps;
    }

    public Map<String, Object> getReportExtMaps() {
        return reportExtMaps;
    }

    public HashSet<ReportTarget> getReportTargets() {
        return reportTargets;
    }

    /**
     * 复制参数、扩展信息和目标，各目标的责任链互不影响
     */
    @Override
    public ReportRequest clone() {
        // A shallow copy: the maps and the set are new, but their values, such as a nested map in
        // params, are shared with the original.
        ReportRequest copy = new ReportRequest();
        copy.action = action;
        copy.paramsMaps = new HashMap<>(paramsMaps);
        copy.reportExtMaps = new HashMap<>(reportExtMaps);
        copy.reportTargets = new HashSet<>(reportTargets);
        return copy;
    }

    @Override
    public String toString() {
        return "ReportRequest{action='" + action + "', params=" + paramsMaps + ", ext=" + reportExtMaps
                + ", targets=" + reportTargets + '}';
    }

    public static class Builder {
        private final ReportRequest request = new ReportRequest();

        public Builder action(String action) {
            request.action = action;
            return this;
        }

        /**
         * Each call merges into the existing map and null is ignored; params({a=1}) followed by
         * params({a=2,b=3}) leaves {a=2,b=3}.
         */
        public Builder params(Map<String, Object> params) {
            if (params != null) {
                request.paramsMaps.putAll(params);
            }
            return this;
        }

        public Builder ext(Map<String, Object> ext) {
            if (ext != null) {
                request.reportExtMaps.putAll(ext);
            }
            return this;
        }

        public Builder target(ReportTarget... targets) {
            if (targets != null) {
                request.reportTargets.addAll(Arrays.asList(targets));
            }
            return this;
        }

        /**
         * Returns the builder's own request, so calling build twice gives the same object.
         */
        public ReportRequest build() {
            return request;
        }

        /**
         * Builds and tracks in one step; what happens to the request next is up to ReportCall.
         */
        public void track() {
            new ReportCall(build()).track();
        }
    }
}
