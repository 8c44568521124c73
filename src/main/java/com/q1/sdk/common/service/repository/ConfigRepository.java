package com.q1.sdk.common.service.repository;

import com.q1.sdk.common.utils.Q1CacheUtils;

/**
 * The SDK's config values as they are cached in its preferences.
 */
public class ConfigRepository {

    /**
     * @return the cached value, or "" when there is none
     */
    public String getConfigValueForKey(String key) {
        return Q1CacheUtils.getSPreferencesData(key, String.class, "");
    }
}
