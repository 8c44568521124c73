/*
 * Serves one accepted socket with two threads: a reader that splits incoming UTF-8 text into lines
 * and hands each to a PerfStreamDispatcher, and a writer that drains a shared queue of outgoing
 * lines onto the socket. Replies and pushed samples share that queue in arrival order, but only
 * samples are capped, by discarding the oldest queued sample. start() queues the hello line and
 * launches both threads; when a loop ends it calls close(), which interrupts the threads, closes
 * the socket and tells the server.
 */
package com.q1.sdk.apm.perf.stream;

import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingDeque;

final class PerfStreamConnection {
    private static final int MAX_LINE_CHARS = 64 * 1024;
    private static final int MAX_UNTERMINATED_BUFFER_CHARS = 256 * 1024;
    private static final int MAX_SAMPLE_QUEUE_SIZE = 200;

    /**
     * Holds replies and samples together; the sample flag on each entry lets the cap count and
     * drop samples without touching replies.
     */
    private final LinkedBlockingDeque<PendingLine> queue = new LinkedBlockingDeque<PendingLine>();
    private final Socket socket;
    private final PerfStreamServer server;
    private final PerfStreamManager manager;
    private final PerfStreamDispatcher dispatcher;
    private volatile boolean closed;
    private volatile long droppedCount;

    private Thread readThread;
    private Thread writeThread;

    PerfStreamConnection(Socket socket, PerfStreamServer server, PerfStreamManager manager) {
        this.socket = socket;
        this.server = server;
        this.manager = manager;
        this.dispatcher = new PerfStreamDispatcher(manager);
    }

    void start() {
        // Queued before the threads start, so it comes ahead of every reply the reader produces.
        enqueueResult(PerfStreamProtocol.hello(manager.config(), "", manager.getSampleInterval(),
                manager.config() != null && manager.config().enabled));
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "apm-perf-stream-read");
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop();
            }
        }, "apm-perf-stream-write");
        readThread.start();
        writeThread.start();
    }

    synchronized void enqueueSample(String line) {
        if (closed || line == null) {
            return;
        }
        // At 200 queued samples the oldest queued sample is discarded and this one appended; if
        // none could be removed, this one is discarded instead. Each discard adds one to
        // droppedCount.
        if (sampleQueueSize() >= MAX_SAMPLE_QUEUE_SIZE) {
            if (!dropOldestSample()) {
                droppedCount++;
                return;
            }
        }
        queue.offerLast(new PendingLine(line, true));
    }

    synchronized void enqueueResult(String line) {
        if (closed || line == null) {
            return;
        }
        queue.offerLast(new PendingLine(line, false));
    }

    void close() {
        if (closed) {
            return;
        }
        closed = true;
        // Interrupting wakes the writer blocked in take(), and closing the socket below ends a
        // reader blocked in read.
        if (readThread != null) {
            readThread.interrupt();
        }
        if (writeThread != null) {
            writeThread.interrupt();
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        server.onConnectionClosed(this);
    }

    long droppedCount() {
        return droppedCount;
    }

    private int sampleQueueSize() {
        int count = 0;
        for (PendingLine line : queue) {
            if (line.sample) {
                count++;
            }
        }
        return count;
    }

    private boolean dropOldestSample() {
        // Rebuilds the queue in order, skipping only the first entry flagged as a sample, so
        // replies and later samples keep their positions.
        LinkedBlockingDeque<PendingLine> retained = new LinkedBlockingDeque<PendingLine>();
        boolean dropped = false;
        PendingLine head;
        while ((head = queue.pollFirst()) != null) {
            if (!dropped && head.sample) {
                droppedCount++;
                dropped = true;
            } else {
                retained.offerLast(head);
            }
        }
        queue.addAll(retained);
        return dropped;
    }

    private void readLoop() {
        Reader reader = null;
        try {
            reader = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder buffer = new StringBuilder();
            char[] buf = new char[8192];
            int read;
            long reads = 0;
            // The loop also ends at end of stream or after 100000 reads; every exit goes through
            // finally and closes the connection.
            while (!closed && (read = reader.read(buf)) != -1 && reads < 100000L) {
                reads++;
                buffer.append(buf, 0, read);
                int newline;
                while ((newline = buffer.indexOf("\n")) >= 0) {
                    String line = buffer.substring(0, newline);
                    buffer.delete(0, newline + 1);
                    // Accepts CRLF as well as LF endings by dropping one trailing carriage return.
                    if (line.endsWith("\r")) {
                        line = line.substring(0, line.length() - 1);
                    }
                    // A blank line or one over 64K chars gets an invalid_param reply with empty id
                    // and action, and reading carries on with the next line.
                    if (line.length() > MAX_LINE_CHARS || line.trim().length() == 0) {
                        enqueueResult(PerfStreamProtocol.Result.fail("", "", "invalid_param", "invalid json"));
                        continue;
                    }
                    String response = dispatcher.dispatch(line, this);
                    if (response != null) {
                        enqueueResult(response);
                    }
                }
                // Text with no newline that grows past 256K chars ends the read loop, and with it
                // the connection.
                if (buffer.length() > MAX_UNTERMINATED_BUFFER_CHARS) {
                    break;
                }
            }
        } catch (Throwable t) {
            LogUtils.e(ApmTag.Q1_APM, "PerfStreamConnection read failed: " + t.getMessage());
        } finally {
            close();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void writeLoop() {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            long writes = 0;
            while (!closed && writes < 100000L) {
                writes++;
                // Blocks until a line is queued; an interrupt from close() throws here, which is
                // logged and leads to the finally block.
                PendingLine msg = queue.take();
                String line = msg.line;
                writer.print(line);
                // Lines queued with or without a trailing newline both go out ending in exactly
                // one.
                if (!line.endsWith("\n")) {
                    writer.print("\n");
                }
                writer.flush();
            }
        } catch (Throwable t) {
            LogUtils.e(ApmTag.Q1_APM, "PerfStreamConnection write failed: " + t.getMessage());
        } finally {
            close();
            if (writer != null) {
                writer.close();
            }
        }
    }

    private static final class PendingLine {
        final String line;
        final boolean sample;

        PendingLine(String line, boolean sample) {
            this.line = line;
            this.sample = sample;
        }
    }
}
