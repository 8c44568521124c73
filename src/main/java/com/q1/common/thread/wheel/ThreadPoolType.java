package com.q1.common.thread.wheel;

/**
 * Where a task of {@link ThreadPoolSchedulerDef} runs.
 */
public enum ThreadPoolType {
    /** The main (UI) thread. */
    MAIN
}
