/*
 * Sends one report to an address each subclass supplies through getUrl. report copies the
 * request's parameters, adds the action, a signature and JSON-encoded extra info, and then passes
 * the map to requestSync. requestSync posts the map through ReportRetry and turns the result into
 * a StrategyResponse. The report targets on the request choose which signing rule is used.
 */
package com.q1.common.reporter.strategy;

import android.text.TextUtils;

import com.q1.common.logsys.entity.Q1Tag;
import com.q1.common.reporter.ReportRetry;
import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportEntity;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.StrategyResponse;
import com.q1.common.reporter.utils.ReportSignUtils;
import com.q1.common.util.CommLogUtils;
import com.q1.common.util.GsonUtils;

import java.util.HashMap;
import java.util.HashSet;

public abstract class BCCommonStrategy implements ReportStrategy {

    /**
     * When getUrl is empty, this returns code -1 without any network call. Otherwise a single
     * ReportRetry.report call decides the outcome.
     */
    protected StrategyResponse requestSync(ReportRequest request, HashMap<String, Object> params) {
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            String errMsg = "冰川上报地址为空, target=" + getReportTarget();
            CommLogUtils.e(Q1Tag.Q1_REPORT, errMsg);
            return new StrategyResponse.StrategiesResponseBuilder()
                    .code(-1)
                    .msg(errMsg)
                    .build();
        }

        StrategyResponse.StrategiesResponseBuilder builder = new StrategyResponse.StrategiesResponseBuilder();
        // The returned entity is read straight after the call, so the caller waits until
        // ReportRetry produces a result.
        ReportEntity reportEntity = ReportRetry.getInstance().report(url, params);
        // code 1 from the server means success; responses use 0 for success, -1 for failure
        if (reportEntity.getCode() == 1) {
            builder.code(0);
            builder.msg(String.format("冰川上报成功, [ %s ]", request.getAction()));
        } else {
            // For example, a server code of 0 or 2 lands here and becomes response code -1, with
            // the server code and message written into msg.
            builder.code(-1);
            builder.msg(String.format("冰川上报失败, [ %s ]  code [ %s ]  msg [ %s ]", request.getAction(), reportEntity.getCode(), reportEntity.getMessage()));
        }

        final StrategyResponse response = builder.build();
        // Only failures are logged here; a success response is returned without logging.
        if (response.getCode() != 0) {
            CommLogUtils.e(Q1Tag.Q1_REPORT, response.toString());
        }

        return response;
    }

    /**
     * Requests whose targets include BC_START are signed with sign, and all others with
     * signRoleParams. The signature covers the map as it stands at the moment of this call.
     */
    protected String signParams(HashSet<ReportTarget> targetList, HashMap<String, Object> params) {
        if (targetList.contains(ReportTarget.BC_START)) {
            return ReportSignUtils.sign(params);
        } else {
            return ReportSignUtils.signRoleParams(params);
        }
    }

    public abstract String getUrl();

    @Override
    public StrategyResponse report(ReportRequest request) {
        if (request == null) {
            // A null request is rejected with an unchecked exception rather than with a failed
            // response.
            throw new RuntimeException("上报失败, BcReportTrack.class request is null.");
        }
        // A fresh map is filled so that the keys added below do not touch the request's own
        // parameter map.
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramsMaps = request.getParamsMaps();
        if (paramsMaps != null) {
            params.putAll(paramsMaps);
        }
        // action is added before signing, so the signature covers it. Sign itself and ExtInfo are
        // added afterwards and are not part of the signed map.
        params.put("action", request.getAction());
        params.put("Sign", signParams(request.getReportTargets(), params));
        params.put("ExtInfo", GsonUtils.toJson(request.getReportExtMaps()));
        return requestSync(request, params);
    }
}
