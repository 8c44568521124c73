/*
 * Supplies app, device and SDK identity values for IAppInfoService, passing each getter on to
 * Q1Utils, MetaUtils, stored preferences, Build fields or the SDK config. It holds no state of its
 * own, so each call reads the current value.
 */
package com.q1.sdk.abroad.service;

import android.os.Build;
import android.provider.Settings;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.http.Router;
import com.q1.sdk.abroad.report.util.ReportSpUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1SpUtils;
import com.q1.sdk.abroad.util.Q1Utils;

public class AppInfoService implements IAppInfoService {

    @Override
    public String appName() {
        return Q1Utils.getAppName();
    }

    @Override
    public String appVersion() {
        return Q1Utils.getAppVer();
    }

    @Override
    public String userPhoneName() {
        // Reads the "bluetooth_name" secure setting through the current activity's content
        // resolver, so an activity must be available when this is called.
        return Settings.Secure.getString(
                Q1Sdk.sharedInstance().getActivity().getContentResolver(), "bluetooth_name");
    }

    @Override
    public String systemVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String deviceModel() {
        return Build.MODEL;
    }

    @Override
    public String packageName() {
        return Q1Utils.getPackageName();
    }

    @Override
    public String netconnName() {
        return Q1Utils.connectionType();
    }

    @Override
    public String appid() {
        return MetaUtils.appId();
    }

    @Override
    public int pid() {
        return MetaUtils.pid();
    }

    @Override
    public String uuid() {
        return Q1Utils.uuid();
    }

    @Override
    public String radid() {
        return MetaUtils.radid();
    }

    @Override
    public String rsid() {
        return MetaUtils.rsid();
    }

    @Override
    public int startNum() {
        return ReportSpUtils.getStartNum();
    }

    @Override
    public int environment() {
        // A loaded SDK config always decides the value; without one, it returns 0 in router debug
        // mode and 4 otherwise.
        SdkConfig sdkConfig = Q1Sdk.sharedInstance().getConfig();
        if (sdkConfig != null) {
            return sdkConfig.getEnvironment();
        } else {
            return Router.isDebugMode() ? 0 : 4;
        }
    }

    @Override
    public String android_adid() {
        return Q1SpUtils.getGoogleId();
    }

    @Override
    public String SDKVersion() {
        // Returned as a fixed literal rather than read from build metadata, so it has to be edited
        // by hand whenever the SDK version changes.
        return "2.15.2.2310";
    }

    @Override
    public String systemName() {
        return "Android";
    }
}
