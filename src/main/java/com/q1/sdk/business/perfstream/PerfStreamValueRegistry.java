package com.q1.sdk.business.perfstream;

import android.text.TextUtils;

import com.q1.sdk.common.config.AppParameter;
import com.q1.sdk.common.service.CacheFactory;
import com.q1.sdk.common.service.repository.ConfigRepository;
import com.q1.sdk.common.utils.MetaUtils;
import com.q1.sdk.report.data.GameDataManager;
import com.q1.sdk.report.stand.LoginStand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Looks up SDK and game-session values by key name and reports which requested keys have no value.
 * getValues walks the keys in order and asks resolveValue for each one. A fixed set of names maps
 * to app metadata, login and game-data sources, and any other name falls back to the cached config
 * repository. Empty strings become null, so they count as missing.
 */
final class PerfStreamValueRegistry {

    private PerfStreamValueRegistry() {
    }

    static Result getValues(List<String> keys) {
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        ArrayList<String> missingKeys = new ArrayList<>();

        if (keys == null || keys.isEmpty()) {
            return new Result(values, missingKeys);
        }

        // Null or empty keys are skipped and appear in neither list. A repeated key is resolved
        // again, so a missing one is listed twice while a found one keeps a single entry at its
        // first position.
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object value = resolveValue(key);
            if (value == null) {
                missingKeys.add(key);
            } else {
                values.put(key, value);
            }
        }

        return new Result(values, missingKeys);
    }

    private static Object resolveValue(String key) {
        if ("appid".equals(key)) {
            return nullIfEmpty(MetaUtils.appId());
        }
        if ("pid".equals(key)) {
            return nullIfEmpty(String.valueOf(MetaUtils.pid()));
        }
        if ("uuid".equals(key)) {
            return nullIfEmpty(AppParameter.uuid());
        }
        if ("sdkver".equals(key)) {
            return nullIfEmpty(AppParameter.getVersion());
        }
        if ("userid".equals(key)) {
            return nullIfEmpty(LoginStand.getUserId());
        }
        if ("roleid".equals(key)) {
            return nullIfEmpty(GameDataManager.getInstance().getRoleId());
        }
        if ("serverid".equals(key)) {
            // A server id of zero or below counts as unset: 0 yields null and serverid lands in
            // missingKeys, while 12 yields "12".
            int serverId = GameDataManager.getInstance().getServerId();
            return serverId > 0 ? String.valueOf(serverId) : null;
        }
        if ("servername".equals(key)) {
            return nullIfEmpty(GameDataManager.getInstance().getServerName());
        }
        if ("rolename".equals(key)) {
            return nullIfEmpty(GameDataManager.getInstance().getRoleName());
        }
        if ("domain".equals(key)) {
            return "q1.com";
        }

        // The names above match exactly and case-sensitively, so a key such as "AppId" falls
        // through to this config lookup.
        ConfigRepository configRepository = CacheFactory.obtainRepository(ConfigRepository.class);
        return nullIfEmpty(configRepository.getConfigValueForKey(key));
    }

    private static String nullIfEmpty(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    static final class Result {
        final LinkedHashMap<String, Object> values;
        final ArrayList<String> missingKeys;

        Result(LinkedHashMap<String, Object> values, ArrayList<String> missingKeys) {
            this.values = values;
            this.missingKeys = missingKeys;
        }
    }
}
