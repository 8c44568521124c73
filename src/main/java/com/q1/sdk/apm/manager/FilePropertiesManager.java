/*
 * Puts two base report properties into ReportDataManager: the installed package's versionName and
 * a launch counter kept in MMKV.
 */
package com.q1.sdk.apm.manager;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.q1.sdk.apm.report.Properties;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.apm.utils.MmkvUtils;

/**
 * 来自安装包与本地存储的上报属性：appVer（versionName）与 startNum（本机启动次数，每次 init 加一）。
 */
public class FilePropertiesManager {

    private static final FilePropertiesManager INSTANCE = new FilePropertiesManager();
    private static final String KEY_START_NUM = "apm_start_num";

    public static FilePropertiesManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call counts as one launch, so it must run once per process; calling it twice adds two.
     * Example: a stored 4 becomes 5, which is saved and reported.
     */
    public void initProperties(Application application) {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            ReportDataManager.getInstance().putBaseData(Properties.appVer, info.versionName);
        } catch (Exception ignored) {
        }
        // Reached even when the package lookup threw, so appVer stays unset but the counter still
        // advances.
        int startNum = MmkvUtils.getInstance().getInt(KEY_START_NUM, 0) + 1;
        MmkvUtils.getInstance().put(KEY_START_NUM, startNum);
        ReportDataManager.getInstance().putBaseData(Properties.startNum, startNum);
    }
}
