/*
 * Starts the SDK and installs a package record named com.google.android.gms. It then clears
 * AppUtils' cached version fields and checks the version readers, the package check, the process
 * and app info, and the settings intent.
 */
package com.q1.sdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.q1.testing.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void readsVersionsAndOpensTheAppSettings() {
        Activity activity = Sdk.start();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionName = "24.1.0";
        shadowOf(activity.getPackageManager()).installPackage(gms);
        // Both versions are cached in static fields, so clearing them stops a value read by an
        // earlier test from being returned.
        AppUtils.gmsVersion = null;
        AppUtils.playStoreVersion = null;

        assertEquals("24.1.0", AppUtils.getGoogleServiceVersion());
        // With no Play Store package installed, the reader returns the string "null", not a null
        // reference.
        assertEquals("null", AppUtils.getPlayStoreVersion());
        // The upper-case name still matches, so the package check ignores case.
        assertTrue(AppUtils.packageInstalled("COM.GOOGLE.ANDROID.GMS"));
        assertFalse(AppUtils.packageInstalled("com.android.vending"));
        assertTrue(AppUtils.isMainProcess(activity));
        assertEquals("com.q1.sdk", AppUtils.getCurPackageInfo(activity).packageName);
        assertEquals("10001", AppUtils.getCurApplicationInfo(activity).metaData.getString("Q1_APP_ID"));

        // Robolectric records the started activity instead of opening settings, so the intent can
        // be read back.
        AppUtils.openAppSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.q1.sdk", settings.getDataString());
    }
}
