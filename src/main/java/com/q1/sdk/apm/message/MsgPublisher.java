/*
 * Keeps one MsgBus per Module, all created when the singleton is built, so with never returns null
 * for a Module value. A bus calls each registered observer in turn on the publishing thread. An
 * observer that throws is logged and the remaining observers still run.
 */
package com.q1.sdk.apm.message;

import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * APM 消息总线：每个模块一条总线，消息在发布线程上同步分发给其观察者
 * （崩溃时进程随即结束，观察者须在发布返回前处理完）。
 */
public class MsgPublisher {

    public enum Module {
        ORDINARY, CRASH, BLOCK, ANR, REPORT
    }

    /** 一条总线；同一观察者只登记一次。 */
    public static class MsgBus {
        /**
         * Copy-on-write lets publishMsg iterate while another thread registers, at the cost of
         * copying the array on each registration.
         */
        private final CopyOnWriteArrayList<IMessageObserver> observers = new CopyOnWriteArrayList<>();

        public void registerObserver(IMessageObserver observer) {
            if (observer != null) {
                // addIfAbsent compares by equals, so registering the same observer twice keeps one
                // entry, and it is called once per message.
                observers.addIfAbsent(observer);
            }
        }

        public void publishMsg(Message message) {
            for (IMessageObserver observer : observers) {
                try {
                    observer.onReceiveMsg(message);
                } catch (Throwable t) {
                    LogUtils.e(ApmTag.Q1_APM, "MsgBus observer failed: " + t);
                }
            }
        }
    }

    private static final MsgPublisher INSTANCE = new MsgPublisher();
    /**
     * Filled only in the constructor and afterwards only read.
     */
    private final Map<Module, MsgBus> buses = new EnumMap<>(Module.class);

    private MsgPublisher() {
        for (Module module : Module.values()) {
            buses.put(module, new MsgBus());
        }
    }

    public static MsgPublisher get() {
        return INSTANCE;
    }

    public static MsgBus getOrdinaryMsgBus() {
        return INSTANCE.with(Module.ORDINARY);
    }

    public MsgBus with(Module module) {
        return buses.get(module);
    }

    public MsgBus crashMsgBus() {
        return with(Module.CRASH);
    }

    public MsgBus blockMsgBus() {
        return with(Module.BLOCK);
    }

    public MsgBus anrMsgBus() {
        return with(Module.ANR);
    }

    public MsgBus reportMsgBus() {
        return with(Module.REPORT);
    }
}
