package com.q1.sdk.common.sdk;

import com.q1.sdk.common.constants.FunctionConstants;
import com.q1.sdk.common.constants.PlatformConstants;

import java.lang.reflect.Field;

/**
 * Versions of the platform modules in the app, from each module's BuildConfig
 * (com.q1.sdk.FUNCTION.platform.PLATFORM.BuildConfig): moduleVersion and thirdVersion.
 */
public class ModuleVerManager {

    private static final ModuleVerManager INSTANCE = new ModuleVerManager();

    public static ModuleVerManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the module's version, or "" when the module is not in the app
     */
    public String findVer(FunctionConstants function, PlatformConstants platform) {
        Object version = readBuildConfig(function, platform, "moduleVersion");
        return version == null ? "" : version.toString();
    }

    /**
     * @return the third-party libraries the module is built on, comma-separated, or ""
     */
    public String findThirdVer(FunctionConstants function, PlatformConstants platform) {
        Object versions = readBuildConfig(function, platform, "thirdVersion");
        return versions instanceof String[] ? String.join(",", (String[]) versions) : "";
    }

    private Object readBuildConfig(FunctionConstants function, PlatformConstants platform, String name) {
        String className = "com.q1.sdk." + function.getFunctionTag() + ".platform." + platform.getPlatformTag()
                + ".BuildConfig";
        try {
            Field field = Class.forName(className).getField(name);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
