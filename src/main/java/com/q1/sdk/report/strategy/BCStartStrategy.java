/*
 * Sends events to the BC app-start log at the LOG_START URL from Router. report first fills in the
 * ids the log is keyed by, then hands the request to BCCommonStrategy. Those ids come from the
 * manifest, the app parameters, the last login and the game's role data.
 */
package com.q1.sdk.report.strategy;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.StrategyResponse;
import com.q1.common.reporter.strategy.BCCommonStrategy;
import com.q1.common.util.TimeUtils;
import com.q1.sdk.common.config.AppParameter;
import com.q1.sdk.common.net.Router;
import com.q1.sdk.common.utils.MetaUtils;
import com.q1.sdk.report.data.GameDataManager;
import com.q1.sdk.report.stand.LoginStand;

import java.util.HashMap;

/**
 * BC_START: the BC app-start log. Each report carries the app, device and role ids the log is keyed
 * by (signed with the event's own params), unless the event sets them itself.
 */
public class BCStartStrategy extends BCCommonStrategy {

    @Override
    public ReportTarget getReportTarget() {
        return ReportTarget.BC_START;
    }

    @Override
    public String getUrl() {
        return Router.getNormalHost(Router.Cmd.LOG_START) + Router.Cmd.LOG_START.getPath();
    }

    @Override
    public StrategyResponse report(ReportRequest request) {
        // A null request skips the fill-in and goes straight to the parent's report.
        if (request != null) {
            HashMap<String, Object> params = request.getParamsMaps();
            // putIfAbsent keeps any value the event already set. For example, an event carrying
            // its own UserID keeps it, while the other keys here are filled from current state.
            params.putIfAbsent("AppID", MetaUtils.appId());
            params.putIfAbsent("PID", MetaUtils.pid());
            params.putIfAbsent("UUID", AppParameter.uuid());
            params.putIfAbsent("RADID", MetaUtils.radid());
            params.putIfAbsent("RSID", MetaUtils.rsid());
            params.putIfAbsent("SdkVer", AppParameter.getVersion());
            params.putIfAbsent("UserID", LoginStand.getUserId());
            params.putIfAbsent("RoleID", GameDataManager.getInstance().getRoleId());
            params.putIfAbsent("ServerID", GameDataManager.getInstance().getServerId());
            // Time is taken when the report is sent, not when the event was created.
            params.putIfAbsent("Time", TimeUtils.getNowTimeStamp());
        }
        return super.report(request);
    }
}
