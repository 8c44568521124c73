/*
 * Samples process and device metrics (app and whole-device CPU, memory, battery, thermal level and
 * network type) and returns each as a short string or number instead of throwing, using "unknown",
 * -1, "0" or null when a read fails. The two CPU percentages are differences between successive
 * reads of /proc tick counters. For that reason an instance keeps the previous counters in fields,
 * and the first call to each CPU method only records a baseline. Thermal level comes from the
 * first of three sources that yields a result: platform thermal status on API 29+, then the
 * hottest accepted thermal zone file, then thermal headroom. Only numeric values are formatted
 * with two decimals.
 */
package com.q1.sdk.apm.perf.sample;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.q1.sdk.apm.utils.BatteryUtils;
import com.q1.sdk.apm.utils.CloseUtils;
import com.q1.common.Q1ContextWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 提供各种系统级指标采样。
 * 读取失败时返回 "unknown" 等默认值而不抛异常。
 * CPU 类指标基于差值计算，第一次调用返回 "unknown"。
 */
public class SystemMetricsHelper {

    public static final String THERMAL_SERIOUS = "serious";
    public static final String THERMAL_CRITICAL = "critical";
    public static final String BATTERY_CHARGING = "charging";
    public static final String BATTERY_FULL = "full";

    private static final String UNKNOWN = "unknown";
    /**
     * Divisor that turns the utime+stime tick delta from /proc/[pid]/stat into CPU seconds in
     * getAppCpuPercent.
     */
    private static final long USER_HZ = 100L; // clock ticks per second (Linux USER_HZ)

    // CPU 差值计算用
    private long lastAppTicks = -1;
    /**
     * Wall-clock time paired with lastAppTicks. A lastAppTicks of -1 marks that no app baseline
     * exists yet; lastSysTotal plays the same role for the system pair, whose idle value includes
     * iowait.
     */
    private long lastAppWallMs = 0;
    private long lastSysTotal = -1;
    private long lastSysIdle = -1;
    /**
     * Kept at 1 or more, so it is always a valid divisor for the per-core average.
     */
    private final int cpuCores;
    /**
     * Lazily built list of accepted thermal_zone directories. Null means not yet scanned; an empty
     * array means scanned with none accepted, and that result is kept.
     */
    private File[] thermalZones;

    /**
     * Result of one thermal read: state is the level, source names the method that produced it,
     * and detail holds the raw value. All three stay "unknown" when nothing succeeds.
     */
    public static class ThermalSnapshot {
        public String state = UNKNOWN;
        public String source = UNKNOWN;
        public String detail = UNKNOWN;
    }

    /**
     * One zone's reading: its directory name, the text of its type file, and its temperature in
     * degrees Celsius.
     */
    private static class ThermalZoneReading {
        final String zone;
        final String type;
        final double celsius;

        ThermalZoneReading(String zone, String type, double celsius) {
            this.zone = zone;
            this.type = type;
            this.celsius = celsius;
        }
    }

    public SystemMetricsHelper() {
        int cores = Runtime.getRuntime().availableProcessors();
        this.cpuCores = cores > 0 ? cores : 1;
    }

    // ========== CPU ==========

    /**
     * App 进程 CPU 使用率百分比（按全部核心平均）。
     * 计算方式：(utime+stime) ticks delta / USER_HZ / (轮询间隔秒 * CPU核心数) * 100
     * 第一次返回 "unknown"。
     */
    public String getAppCpuPercent() {
        // Worked example: 50 ticks over 2000 ms on 4 cores gives 50/100 = 0.5 CPU seconds, then
        // 0.5 / (2 × 4) × 100 = 6.25, returned as "6.25".
        try {
            long[] result = readAppCpuTicks();
            if (result == null) {
                return UNKNOWN;
            }
            long currentTicks = result[0];
            long currentWallMs = result[1];

            // On the first call the baseline is stored and the method returns "unknown", because
            // one sample has no delta.
            if (lastAppTicks < 0) {
                // 第一次调用，记录初始值，返回 unknown
                lastAppTicks = currentTicks;
                lastAppWallMs = currentWallMs;
                return UNKNOWN;
            }

            long deltaTicks = currentTicks - lastAppTicks;
            long deltaWallMs = currentWallMs - lastAppWallMs;

            // The baseline moves before the guards below, so the next call measures from this
            // sample even when this one returns "0".
            lastAppTicks = currentTicks;
            lastAppWallMs = currentWallMs;

            if (deltaTicks < 0) {
                deltaTicks = 0; // 进程重启等异常情况
            }

            // Two samples in the same millisecond, or a clock step backwards, leave no elapsed
            // time. Returning "0" here avoids a division by zero or by a negative value.
            if (deltaWallMs <= 0) {
                return "0";
            }

            // CPU% = (ticks delta / USER_HZ) / (wall elapsed seconds * cores) * 100
            double cpuSeconds = deltaTicks * 1.0 / USER_HZ;
            double wallSeconds = deltaWallMs / 1000.0;
            double cpuPercent = (cpuSeconds / (wallSeconds * cpuCores)) * 100;
            // The result is clamped to 0–100 so it always reads as a share of all cores combined.
            if (cpuPercent < 0) {
                cpuPercent = 0;
            }
            // 上限 100
            if (cpuPercent > 100.0) {
                cpuPercent = 100.0;
            }
            return format(cpuPercent);
        } catch (Exception ignored) {
            return UNKNOWN;
        }
    }

    /**
     * 返回 [utime+stime 总 ticks, 当前毫秒]
     */
    private long[] readAppCpuTicks() {
        BufferedReader reader = null;
        try {
            // The stat file of the calling process. It holds a single line, which is read whole.
            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/stat"));
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            // /proc/[pid]/stat 格式：pid (comm) state ... fields[0]=state, fields[11]=utime, fields[12]=stime
            // 注意 comm 可能含空格和括号，需要找到最后一个 ')' 再按空格分割
            int lastParen = line.lastIndexOf(')');
            // The command name sits inside parentheses and may itself contain spaces or ')'.
            // Splitting after the last ')' keeps the field indexes stable.
            if (lastParen < 0) {
                return null;
            }
            String rest = line.substring(lastParen + 2); // 跳过 ") "
            String[] fields = rest.trim().split("\\s+");
            // fields[0]=state, fields[1]=ppid, ..., fields[11]=utime, fields[12]=stime
            long utime = Long.parseLong(fields[11]);
            // The state field becomes fields[0], so the kernel's utime and stime (fields 14 and
            // 15) land at indexes 11 and 12. A short line throws here, and the catch below turns
            // that into null.
            long stime = Long.parseLong(fields[12]);
            // The timestamp is taken right after the read so that it pairs with these tick counts.
            return new long[] { utime + stime, System.currentTimeMillis() };
        } catch (Exception ignored) {
            return null;
        } finally {
            CloseUtils.closeIOQuietly(reader);
        }
    }

    /**
     * 全机 CPU 使用率百分比（所有核心平均）。
     * 基于 /proc/stat cpu 行计算，第一次返回 "unknown"。
     */
    public String getSystemCpuPercent() {
        // Worked example: a total delta of 1000 ticks with an idle delta of 700 gives busy = 300
        // and 300 × 100 / 1000 = "30.00". The early "0" returns have no decimals.
        try {
            long[] current = readSystemCpuTicks();
            if (current == null) {
                return UNKNOWN;
            }
            long totalTicks = current[0];
            long idleTicks = current[1];

            // As in the app variant, the first call only records the baseline and returns
            // "unknown".
            if (lastSysTotal < 0) {
                // 第一次调用，记录初始值，返回 unknown
                lastSysTotal = totalTicks;
                lastSysIdle = idleTicks;
                return UNKNOWN;
            }

            long totalDelta = totalTicks - lastSysTotal;
            long idleDelta = idleTicks - lastSysIdle;

            lastSysTotal = totalTicks;
            lastSysIdle = idleTicks;

            // If the total counter has not advanced, there is nothing to divide by, so the result
            // is "0".
            if (totalDelta <= 0) {
                return "0";
            }
            if (idleDelta < 0) {
                // 计数器溢出，视为 idle delta 为 0（CPU 满载）
                idleDelta = 0;
            }
            // Idle is capped at the total so that busyDelta can never go negative.
            if (idleDelta > totalDelta) {
                idleDelta = totalDelta;
            }
            long busyDelta = totalDelta - idleDelta;
            double cpuPercent = (busyDelta * 100.0) / totalDelta;
            return format(cpuPercent);
        } catch (Exception ignored) {
            return UNKNOWN;
        }
    }

    /**
     * 返回 [total ticks, idle ticks]，total = cpu 行所有字段之和
     */
    private long[] readSystemCpuTicks() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));
            String line = reader.readLine();
            // The first line of /proc/stat is the aggregate line across all cores. The method
            // needs at least the label plus four counters, so it can reach idle at index 4.
            if (line == null || !line.startsWith("cpu")) {
                return null;
            }
            // 格式：cpu  user nice system idle iowait irq softirq steal
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 5) {
                return null;
            }
            long total = 0;
            // Index 0 is the "cpu" label. Every numeric column present is summed, so the total
            // follows however many columns the kernel reports.
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            // idle = fields[4]，iowait = fields[5]
            long idle = Long.parseLong(fields[4]);
            // iowait 也算 idle 时间
            if (fields.length > 5) {
                // Time spent waiting on I/O is counted as idle, so it does not raise the busy
                // share.
                idle += Long.parseLong(fields[5]);
            }
            return new long[] { total, idle };
        } catch (Exception ignored) {
            return null;
        } finally {
            CloseUtils.closeIOQuietly(reader);
        }
    }

    // ========== 内存 ==========

    /**
     * App 已使用内存（GB）。
     */
    public String getAppMemoryGb() {
        // Uses the total PSS of the calling process in KB. For example, 524288 KB / 1024 / 1024 =
        // 0.5, returned as "0.50". A zero or negative value is reported as "unknown".
        try {
            Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memInfo);
            int pssKb = memInfo.getTotalPss(); // KB
            if (pssKb <= 0) {
                return UNKNOWN;
            }
            double gb = pssKb / 1024.0 / 1024.0; // KB → GB
            return format(gb);
        } catch (Exception ignored) {
            return UNKNOWN;
        }
    }

    /**
     * Returns [MemTotal, MemAvailable] in KB. It returns null when MemTotal is missing or zero,
     * when MemAvailable is not reported, or when the file cannot be read.
     */
    private long[] readMemInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            long total = -1, available = -1;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    total = parseKb(line);
                } else if (line.startsWith("MemAvailable:")) {
                    available = parseKb(line);
                }
                // Reading stops as soon as both values are found, instead of scanning the rest of
                // the file.
                if (total >= 0 && available >= 0) {
                    break;
                }
            }
            if (total <= 0 || available < 0) {
                return null;
            }
            return new long[] { total, available };
        } catch (Exception ignored) {
            return null;
        } finally {
            CloseUtils.closeIOQuietly(reader);
        }
    }

    /** 从 "MemTotal:        3879620 kB" 中提取数值 (KB) */
    private long parseKb(String line) {
        // Token 1 after splitting on whitespace is the number. A missing or non-numeric token
        // yields -1, which readMemInfo treats as "not found".
        try {
            String[] parts = line.split("\\s+");
            return Long.parseLong(parts[1]);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 手机全机内存快照（一次 IO 读完，避免多次 /proc/meminfo 读取）。
     *
     * @return [总内存GB, 已用内存GB, 占用率百分比]，失败返回 null
     */
    public String[] getSystemMemorySnapshot() {
        // A single /proc/meminfo read feeds all three values. Worked example: total 4194304 KB and
        // available 1048576 KB give used 3145728 KB, so the result is "4.00", "3.00", "75.00".
        long[] raw = readMemInfo();
        if (raw == null || raw[0] <= 0) {
            return null;
        }
        long usedKb = raw[0] - raw[1];
        // Available should not exceed total; if it does, used is floored at 0 so no negative
        // figures are formatted.
        if (usedKb < 0) {
            usedKb = 0;
        }
        return new String[] {
                format(raw[0] / 1024.0 / 1024.0), // totalGb
                format(usedKb / 1024.0 / 1024.0), // usedGb
                format(usedKb * 100.0 / raw[0]) // usageRate%
        };
    }

    // ========== 电池 ==========

    /**
     * 电量百分比 0-100，使用项目已有的 BatteryUtils。
     */
    public int getBatteryLevel() {
        // Values outside 0–100 and any exception collapse to -1. isBatteryLowAndNotCharging treats
        // -1 as "cannot tell".
        try {
            int level = BatteryUtils.restBattery();
            if (level < 0 || level > 100) {
                return -1;
            }
            return level;
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * 充电状态：charging / full / unplugged / unknown。
     */
    public String getBatteryState() {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky battery broadcast returns the last
            // broadcast intent without leaving a receiver registered. The result is null when no
            // such broadcast exists.
            Intent batteryStatus = Q1ContextWrapper.getContext().registerReceiver(null, filter);
            if (batteryStatus == null) {
                return UNKNOWN;
            }
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return BATTERY_CHARGING;
                case BatteryManager.BATTERY_STATUS_FULL:
                    return BATTERY_FULL;
                // Both discharging and not-charging are reported as "unplugged". Unknown or
                // missing status values fall to "unknown".
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    return "unplugged";
                default:
                    return UNKNOWN;
            }
        } catch (Exception ignored) {
            return UNKNOWN;
        }
    }

    /**
     * 低电量且未充电：电量 < 15% 且 state != charging/full。
     */
    public boolean isBatteryLowAndNotCharging() {
        // An unreadable level returns false before the state is queried. Example: level 12 with
        // state "unplugged" or "unknown" gives true, while level 12 with "charging" gives false.
        int level = getBatteryLevel();
        if (level < 0) {
            return false;
        }
        String state = getBatteryState();
        return level < 15 && !BATTERY_CHARGING.equals(state) && !BATTERY_FULL.equals(state);
    }

    // ========== 温度 ==========

    /**
     * 温度级别：nominal / fair / serious / critical / unknown。
     * API 29+ 用 PowerManager.getCurrentThermalStatus()，低版本用 thermal_zone 温度折算。
     */
    public String getThermalState() {
        // Runs the whole snapshot sequence on every call; only the list of zone directories is
        // cached.
        return getThermalSnapshot().state;
    }

    /**
     * The sources are tried in a fixed order: thermal status (API 29+), then the hottest accepted
     * zone, then headroom (API 29+). Headroom is consulted only when no zone gives a usable
     * reading. An all-"unknown" snapshot is returned when every step fails.
     */
    public ThermalSnapshot getThermalSnapshot() {
        ThermalSnapshot snapshot = new ThermalSnapshot();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ThermalSnapshot statusSnapshot = readThermalStatusSnapshot();
                if (!UNKNOWN.equals(statusSnapshot.state)) {
                    return statusSnapshot;
                }
            }

            // 低版本 fallback：读取 /sys/class/thermal/thermal_zone*/temp
            ThermalZoneReading reading = readMaxThermalZone();
            if (reading != null) {
                double maxTemp = reading.celsius;
                snapshot.state = mapTempToState(maxTemp);
                snapshot.source = "thermal_zone";
                // The detail reads, for example, "battery 42.50℃" for a zone whose type is battery
                // and whose file holds 42500.
                snapshot.detail = reading.type + " " + format(maxTemp) + "℃";
                return snapshot;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return readThermalHeadroomSnapshot();
            }
            return snapshot;
        } catch (Exception ignored) {
            return snapshot;
        }
    }

    /**
     * 遍历所有 thermal_zone，返回最高温度（℃）。temp 文件值单位是毫度（除以1000才是℃）。
     */
    private ThermalZoneReading readMaxThermalZone() {
        try {
            // The directory is scanned only on the first call. Zones that appear later are not
            // picked up, because the cached array, even an empty one, is reused.
            if (thermalZones == null) {
                File thermalDir = new File("/sys/class/thermal");
                File[] zones = thermalDir.listFiles();
                if (zones == null) {
                    return null;
                }
                List<File> selected = new ArrayList<>();
                for (File zone : zones) {
                    // /sys/class/thermal also lists cooling_device entries; only thermal_zone
                    // directories are considered.
                    if (!zone.getName().startsWith("thermal_zone")) {
                        continue;
                    }
                    if (isAcceptedThermalZone(zone)) {
                        selected.add(zone);
                    }
                }
                thermalZones = selected.toArray(new File[0]);
            }
            ThermalZoneReading max = null;
            for (File zone : thermalZones) {
                File tempFile = new File(zone, "temp");
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile)));
                    String line = reader.readLine();
                    if (line == null) {
                        // A continue here still runs the finally block, so the reader is closed.
                        continue;
                    }
                    // 毫度 → ℃
                    double temp = Double.parseDouble(line.trim()) / 1000.0;
                    // The file holds millidegrees, so "42500" becomes 42.5. Readings at or below 0
                    // or above 150 are skipped as implausible.
                    if (temp <= 0 || temp > 150) {
                        // 过滤不合理值
                        continue;
                    }
                    if (max == null || temp > max.celsius) {
                        // The type file is read only when a zone becomes the new maximum, so the
                        // type always belongs to the hottest zone.
                        max = new ThermalZoneReading(zone.getName(), readThermalZoneType(zone), temp);
                    }
                } catch (Exception ignored) {
                    // 单个 zone 读取失败，跳过
                } finally {
                    CloseUtils.closeIOQuietly(reader);
                }
            }
            return max;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 低版本只保留 skin/battery/board 等温度 zone，避免把频率、LMH、限流计数等控制项误判为温度。
     */
    private boolean isAcceptedThermalZone(File zone) {
        // Control words are checked first. A type such as "skin-step" is therefore rejected even
        // though it contains "skin". An unreadable type comes back as "unknown", which matches
        // none of the accepted names.
        String type = readThermalZoneType(zone);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        String normalized = type.toLowerCase(Locale.US);
        if (isControlThermalZone(normalized)) {
            return false;
        }
        // "skin" matches anywhere in the type and "-usr" only as a suffix; every other accepted
        // name must match exactly after lowercasing.
        return normalized.contains("skin")
                || normalized.equals("battery")
                || normalized.equals("bms")
                || normalized.equals("xo_therm")
                || normalized.equals("quiet_therm")
                || normalized.equals("pa_therm1")
                || normalized.equals("backlight_therm")
                || normalized.endsWith("-usr");
    }

    /**
     * Plain substring tests on the already lowercased type; a match on any one word rejects the
     * zone.
     */
    private boolean isControlThermalZone(String type) {
        return type.contains("step")
                || type.contains("lvl")
                || type.contains("bcl")
                || type.contains("vbat")
                || type.contains("ibat")
                || type.contains("lowf")
                || type.contains("lmh")
                || type.contains("dcvs")
                || type.contains("cooling")
                || type.contains("throttle");
    }

    private String readThermalZoneType(File zone) {
        BufferedReader reader = null;
        try {
            File typeFile = new File(zone, "type");
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(typeFile)));
            String line = reader.readLine();
            // An empty or missing first line yields "unknown" instead of null, so callers can
            // compare the result without a null check.
            return TextUtils.isEmpty(line) ? UNKNOWN : line;
        } catch (Exception ignored) {
            return UNKNOWN;
        } finally {
            CloseUtils.closeIOQuietly(reader);
        }
    }

    /**
     * Temperature bands: below 40 is nominal, 40 to under 50 is fair, 50 to under 60 is serious,
     * and 60 or above is critical. For example, 42.5 maps to "fair".
     */
    private String mapTempToState(double celsius) {
        if (celsius < 40) {
            return "nominal";
        } else if (celsius < 50) {
            return "fair";
        } else if (celsius < 60) {
            return THERMAL_SERIOUS;
        } else {
            return THERMAL_CRITICAL;
        }
    }

    private ThermalSnapshot readThermalStatusSnapshot() {
        ThermalSnapshot snapshot = new ThermalSnapshot();
        try {
            PowerManager pm = (PowerManager) Q1ContextWrapper.getContext().getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // Seven platform statuses are folded onto four levels; SEVERE and every status
                // above it map to critical.
                int status = pm.getCurrentThermalStatus();
                switch (status) {
                    case PowerManager.THERMAL_STATUS_NONE:
                        snapshot.state = "nominal";
                        break;
                    case PowerManager.THERMAL_STATUS_LIGHT:
                        snapshot.state = "fair";
                        break;
                    case PowerManager.THERMAL_STATUS_MODERATE:
                        snapshot.state = THERMAL_SERIOUS;
                        break;
                    case PowerManager.THERMAL_STATUS_SEVERE:
                    case PowerManager.THERMAL_STATUS_CRITICAL:
                    case PowerManager.THERMAL_STATUS_EMERGENCY:
                    case PowerManager.THERMAL_STATUS_SHUTDOWN:
                        snapshot.state = THERMAL_CRITICAL;
                        break;
                    default:
                        snapshot.state = UNKNOWN;
                        break;
                }
                // Source and detail are filled only for a recognised status. An unrecognised one
                // stays fully "unknown", so getThermalSnapshot moves on to the zone files.
                if (!UNKNOWN.equals(snapshot.state)) {
                    snapshot.source = "thermal_status";
                    snapshot.detail = "status=" + status;
                }
            }
        } catch (Throwable ignored) {
        }
        return snapshot;
    }

    /**
     * Catching Throwable also covers errors raised when the platform lacks the method, and these
     * leave the snapshot at "unknown".
     */
    private ThermalSnapshot readThermalHeadroomSnapshot() {
        ThermalSnapshot snapshot = new ThermalSnapshot();
        try {
            PowerManager pm = (PowerManager) Q1ContextWrapper.getContext().getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // Argument 0 asks for the current headroom rather than a forecast. A negative
                // result leaves the snapshot at "unknown".
                float headroom = pm.getThermalHeadroom(0);
                if (headroom < 0) {
                    return snapshot;
                }
                // Headroom bands: below 0.4 is nominal, below 0.6 is fair, below 0.8 is serious,
                // and anything else is critical. For example, 0.65 gives "serious" with detail
                // "headroom=0.65".
                if (headroom < 0.4f) {
                    snapshot.state = "nominal";
                } else if (headroom < 0.6f) {
                    snapshot.state = "fair";
                } else if (headroom < 0.8f) {
                    snapshot.state = THERMAL_SERIOUS;
                } else {
                    snapshot.state = THERMAL_CRITICAL;
                }
                snapshot.source = "thermal_headroom";
                snapshot.detail = "headroom=" + format(headroom);
            }
        } catch (Throwable ignored) {
        }
        return snapshot;
    }

    // ========== 网络 ==========

    /**
     * 网络类型：wifi / 5G / 4G / 3G / 2G / no_wifi / unknown。
     * 无已连接网络时标记 no_wifi。
     */
    public String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) Q1ContextWrapper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return UNKNOWN;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // "no_wifi" means there is no connected active network at all, including when mobile
            // data is also off.
            if (info == null || !info.isConnected()) {
                return "no_wifi";
            }
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Ethernet is reported as "unknown" rather than "wifi".
            if (type == ConnectivityManager.TYPE_ETHERNET) {
                return UNKNOWN;
            }
            if (type == ConnectivityManager.TYPE_MOBILE) {
                // Only mobile connections are broken down by radio subtype; types other than wifi
                // and mobile give "unknown".
                return mobileNetworkType(info.getSubtype());
            }
            return UNKNOWN;
        } catch (Exception ignored) {
            return UNKNOWN;
        }
    }

    private String mobileNetworkType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_NR:
                // An NR subtype is reported as "5G" only on API 29 or later; on earlier versions
                // it gives "unknown".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return "5G";
                }
                return UNKNOWN;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            default:
                return UNKNOWN;
        }
    }

    // ========== 工具 ==========

    private static String format(double value) {
        // The US locale keeps '.' as the decimal separator whatever the device locale is. Every
        // value is rounded to two decimals, so 6.25 stays "6.25" and 30 becomes "30.00".
        return String.format(Locale.US, "%.2f", value);
    }
}
