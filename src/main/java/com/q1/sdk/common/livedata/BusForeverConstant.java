/*
 * Groups, as nested enums, the event keys for sticky, always-registered event bus subscriptions:
 * configuration, push token and user-state events.
 */
package com.q1.sdk.common.livedata;

/**
 * 常驻粘性事件注册的事件常量
 */
public class BusForeverConstant {

    public enum CMP {
        /**
         * config的init
         */
        INIT,
        /**
         * config的拉取
         */
        DATA
    }

    public enum PUSH {
        /**
         * 推送Token的广播
         */
        PUSH_TOKEN,
    }

    public enum User {
        /**
         * 登陆/登出的状态
         */
        roleLogin,
        /**
         * 绑定游戏角色信息
         */
        userInfo
    }
}
