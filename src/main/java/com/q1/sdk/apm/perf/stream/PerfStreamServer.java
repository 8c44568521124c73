/*
 * Loopback-only TCP listener that accepts clients on its own thread and holds at most four live
 * connections. Each accepted socket becomes a PerfStreamConnection in a copy-on-write set.
 * Connections remove themselves through onConnectionClosed, while broadcast and the counters
 * iterate the set without locking. stop clears running and closes the socket, which unblocks
 * accept and ends the loop.
 */
package com.q1.sdk.apm.perf.stream;

import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class PerfStreamServer {
    private final PerfStreamManager manager;
    /**
     * Copy-on-write suits this set: adds and removes are rare, while every broadcast iterates it,
     * and iteration sees a stable snapshot.
     */
    private final Set<PerfStreamConnection> connections = new CopyOnWriteArraySet<PerfStreamConnection>();

    private volatile ServerSocket serverSocket;
    private volatile Thread acceptThread;
    private volatile boolean running;

    PerfStreamServer(PerfStreamManager manager) {
        this.manager = manager;
    }

    /**
     * Returns true at once while running, even if a different port is requested; returns false
     * when binding fails, e.g. the port is taken.
     */
    boolean start(int port) {
        if (running) {
            return true;
        }
        try {
            serverSocket = new ServerSocket(port, 4, InetAddress.getByName("127.0.0.1"));
            running = true;
            acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            }, "apm-perf-stream-accept");
            acceptThread.start();
            LogUtils.i(ApmTag.Q1_APM, "PerfStreamServer started on 127.0.0.1:" + port);
            return true;
        } catch (IOException e) {
            LogUtils.e(ApmTag.Q1_APM, "PerfStreamServer start failed: " + e.getMessage());
            running = false;
            return false;
        }
    }

    boolean isRunning() {
        return running;
    }

    void stop() {
        // running is cleared before the close, so the accept loop exits quietly instead of logging
        // the closed-socket error.
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        for (PerfStreamConnection c : connections) {
            c.close();
        }
        connections.clear();
    }

    void broadcast(String line) {
        // Null or empty lines are ignored; otherwise each connection queues the line itself.
        if (line == null || line.length() == 0) {
            return;
        }
        for (PerfStreamConnection c : connections) {
            c.enqueueSample(line);
        }
    }

    int connectionCount() {
        return connections.size();
    }

    /**
     * Drops from connections already closed are not included in the total.
     */
    long droppedCount() {
        long sum = 0;
        for (PerfStreamConnection c : connections) {
            sum += c.droppedCount();
        }
        return sum;
    }

    void onConnectionClosed(PerfStreamConnection connection) {
        if (connection != null) {
            connections.remove(connection);
        }
    }

    private void acceptLoop() {
        // Accepts until stopped; extra clients beyond 4 are rejected
        while (running && serverSocket != null) {
            try {
                Socket socket = serverSocket.accept();
                // A socket accepted while stopping is closed at once.
                if (!running) {
                    socket.close();
                    break;
                }
                // Only this thread adds connections, so the size check cannot be overtaken by
                // another add.
                if (connections.size() >= 4) {
                    socket.close();
                    continue;
                }
                PerfStreamConnection connection = new PerfStreamConnection(socket, this, manager);
                connections.add(connection);
                connection.start();
            } catch (IOException e) {
                if (running) {
                    LogUtils.e(ApmTag.Q1_APM, "PerfStreamServer accept failed: " + e.getMessage());
                }
            }
        }
    }
}
