/*
 * Turns crash, block and ANR messages from the message bus into tasks. Each task is inserted into
 * TaskDBHelper to get its id and is then queued. One daemon consumer thread, started by
 * startConsuming, takes tasks in order. It gives upload-file tasks to UploadFileConsumer and all
 * other tasks to ReportConsumer. queued mirrors the ids waiting in the queue, so enqueue ignores
 * an id that is already waiting. Tasks queued before startConsuming stay in the queue until it is
 * called.
 */
package com.q1.sdk.apm.task;

import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.bean.UploadFileTaskExtraInfo;
import com.q1.sdk.apm.db.TaskDBHelper;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.message.IMessageObserver;
import com.q1.sdk.apm.report.BcReporterHelper;
import com.q1.sdk.apm.task.consumer.ITaskConsumer;
import com.q1.sdk.apm.task.consumer.UploadFileConsumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计任务调度：把崩溃/卡顿/ANR 消息变成任务（先落 TaskDBHelper 再排队），
 * 由一个消费线程交给消费者：上传文件（UploadFileConsumer）或上报事件。
 */
public class TaskManager implements IMessageObserver {

    private static final TaskManager INSTANCE = new TaskManager();

    private final LinkedBlockingQueue<Task> queue = new LinkedBlockingQueue<>();
    /** 已在队列中的任务 id，避免从缓存恢复时重复排队。 */
    private final Set<Long> queued = ConcurrentHashMap.newKeySet();
    private final ITaskConsumer uploadConsumer = new UploadFileConsumer();
    private final ITaskConsumer reportConsumer = new ReportConsumer();
    /**
     * Set once; later startConsuming calls return early.
     */
    private Thread worker;

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startConsuming() {
        if (worker != null) {
            return;
        }
        worker = new Thread(this::consumeLoop, "apm-task-consumer");
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public void onReceiveMsg(Message message) {
        // Each handled type adds a report task first and then an upload task with its own
        // UploadFileTaskExtraInfo argument; any other type is only logged.
        switch (message.type) {
            case 16:
                // The crash info is stored as text, or as an empty string when msg is null.
                addTask(Task.TYPE_REPORT, event("apm_crash", put(new JSONObject(), "crash_info", message.msg)));
                addTask(Task.TYPE_UPLOAD_FILE, GsonUtils.toJson(new UploadFileTaskExtraInfo(1)));
                break;
            case 48:
                // A block message whose msg is not a BlockInfo adds no task.
                if (message.msg instanceof BlockInfo) {
                    addTask(Task.TYPE_REPORT, event("apm_block", parse(GsonUtils.toJson(message.msg))));
                    addTask(Task.TYPE_UPLOAD_FILE, GsonUtils.toJson(new UploadFileTaskExtraInfo(2)));
                }
                break;
            case 64:
                if (message.msg instanceof JSONObject) {
                    // The JSON goes through its text form, so action is added to a new object and
                    // the caller's object is left unchanged.
                    addTask(Task.TYPE_REPORT, event("apm_anr", parse(message.msg.toString())));
                    addTask(Task.TYPE_UPLOAD_FILE, GsonUtils.toJson(new UploadFileTaskExtraInfo(3)));
                }
                break;
            case 83:
                LogUtils.w(ApmTag.Q1_APM_UPLOAD, "上传任务失败, taskId: " + message.msg);
                break;
            default:
                LogUtils.d(ApmTag.Q1_APM, "apm msg " + message.type + ": " + message.msg);
                break;
        }
    }

    /**
     * Matrix 帧率问题（含冻帧）作为 apm_block_v2 事件上报。
     */
    public void addBlockV2Task(String json) {
        // Invalid JSON is not dropped: parse wraps it under raw, so the event still goes out with
        // the original text.
        addTask(Task.TYPE_REPORT, event("apm_block_v2", parse(json)));
    }

    /** 排队一个已落表的任务（队列中已有同 id 时忽略）。 */
    public void enqueue(Task task) {
        // add returns false for an id that is already waiting, so the second offer is skipped.
        // Example: restoring id 7 while 7 waits adds nothing.
        if (queued.add(task.id)) {
            queue.offer(task);
        }
    }

    private void addTask(int type, String info) {
        Task task = new Task();
        task.type = type;
        task.taskInfo = info;
        // Inserted before queuing so the task stays in the table if the process dies before
        // consumption; the table id is also the dedup key.
        task.id = TaskDBHelper.getInstance().insert(type, info);
        enqueue(task);
    }

    private void consumeLoop() {
        while (true) {
            Task task;
            try {
                // Blocks until a task arrives; an interrupt is the only way out of the loop.
                task = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            // The id is removed when the task is taken, not when it is finished, so the same id
            // can be queued again while it is being consumed.
            queued.remove(task.id);
            // Any type other than upload-file goes to the report consumer.
            ITaskConsumer consumer = task.type == Task.TYPE_UPLOAD_FILE ? uploadConsumer : reportConsumer;
            try {
                // 不能消费时任务留在表中，下次启动再恢复
                if (consumer.couldConsumeTask()) {
                    consumer.consumeTask(task);
                }
            } catch (Throwable t) {
                // A throwing consumer is logged and the loop moves on to the next task; the task
                // is not queued again.
                LogUtils.e(ApmTag.Q1_APM, "consume task " + task.id + " failed: " + t);
            }
        }
    }

    private static String event(String action, JSONObject properties) {
        // Changes and returns the passed object with action added, overwriting any action key it
        // already had.
        return put(properties, "action", action).toString();
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            // Values are stored as strings, so an object passed here is kept in its toString form.
            json.put(key, value == null ? "" : value.toString());
        } catch (JSONException ignored) {
        }
        return json;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Unparseable text becomes a one-key object so the event is still reported.
            return put(new JSONObject(), "raw", json);
        }
    }

    /** 上报事件任务：删表后把 action 与其余属性交给 BcReporterHelper。 */
    private static class ReportConsumer implements ITaskConsumer {
        @Override
        public boolean consumeTask(Task task) {
            // The row is deleted before reporting, so a failure after this line loses the event
            // instead of repeating it on the next launch.
            TaskDBHelper.getInstance().delete(task.id);
            JSONObject json = parse(String.valueOf(task.taskInfo));
            Map<String, Object> properties = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                properties.put(key, json.opt(key));
            }
            // action is taken out and sent as the event name; a missing action becomes the text
            // "null".
            Object action = properties.remove("action");
            BcReporterHelper.report(String.valueOf(action), properties);
            return false;
        }

        @Override
        public boolean couldConsumeTask() {
            // Always true, so the loop hands every report task straight to consumeTask.
            return true;
        }
    }
}
