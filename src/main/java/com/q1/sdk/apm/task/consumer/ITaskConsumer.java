/*
 * Declares a consumer that takes Task objects and reports whether each should be kept.
 */
package com.q1.sdk.apm.task.consumer;

import com.q1.sdk.apm.bean.Task;

/**
 * 任务消费者。
 */
public interface ITaskConsumer {

    /** @return 任务是否还需保留（false：已消费或放弃） */
    boolean consumeTask(Task task);

    boolean couldConsumeTask();
}
