package com.q1.sdk.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.common.constants.ChannelType;

/**
 * The SDK's run settings.
 */
public class CommonConfig {

    /**
     * @return true for a debuggable app (a debug build of the game)
     */
    public static boolean isDebug() {
        Context context = Q1ContextWrapper.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return the code of the channel this build is distributed through
     */
    public static int getChannelType() {
        return ChannelType.CHANNEL_DEFAULT.getChanelCode();
    }
}
