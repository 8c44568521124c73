/*
 * Feeds each frame time to one BlockChecker while a single static listener is active. start and
 * stop both run on the main thread, where callbacks are posted and removed. doFrame re-posts
 * itself because a Choreographer frame callback fires only once.
 */
package com.q1.sdk.apm.block;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

/**
 * 卡顿监听：在主线程注册 Choreographer 帧回调，把每帧时间交给 BlockChecker。
 */
public class BlockListener implements Choreographer.FrameCallback {

    private static BlockListener running;
    private final BlockChecker checker = new BlockChecker();

    /** 开始监听（已在监听时不变）；可在任意线程调用。 */
    public static void start() {
        onMain(() -> {
            if (running == null) {
                running = new BlockListener();
                Choreographer.getInstance().postFrameCallback(running);
            }
        });
    }

    public static void stop() {
        onMain(() -> {
            if (running != null) {
                Choreographer.getInstance().removeFrameCallback(running);
                running.checker.stop();
                running = null;
            }
        });
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // After stop, or after a restart with a new listener, a callback already queued sees
        // running != this and ends without re-posting.
        if (running != this) {
            return;
        }
        checker.addElement(frameTimeNanos);
        Choreographer.getInstance().postFrameCallback(this);
    }

    private static void onMain(Runnable r) {
        // On the main thread the action runs inline; from any other thread it is posted and takes
        // effect later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
