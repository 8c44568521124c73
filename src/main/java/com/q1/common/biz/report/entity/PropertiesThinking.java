/*
 * Plain beans whose field names are the super-property keys; ThinkingReporter turns them into JSON
 * with Gson, so renaming a field renames the key that is sent.
 */
package com.q1.common.biz.report.entity;

/**
 * ThinkingData super properties, by Gson field name.
 */
public class PropertiesThinking {

    /**
     * Read once, when ThinkingReporter.init sets the static super properties.
     */
    public static class AppStaticProperties {
        public int channel_type;
        public String channel;
        public String appid;
        public String pid;
        public int area_id;
        public String old_uuid;
        public String sdk_version;
        public String dns_type;
        public String checkid;
        public boolean kb_16;
    }

    /**
     * Read again by the dynamic tracker for each event, so changes in the object the delegate
     * returns show up in later events.
     */
    public static class DynamicProperties {
        public int game_user_id;
        public long role_id;
        public String role_name;
        public String role_level;
        public int server_id;
        public String role_vip_level;
        public String radid;
        public String rsid;
        public String uuid;
        public String drmid;
        public String gaid;
        public boolean calibrateTime;
    }
}
