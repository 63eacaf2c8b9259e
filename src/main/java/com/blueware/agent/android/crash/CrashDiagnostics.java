/*
 * Static helpers that gather crash-time diagnostics from Android: the package names of running
 * processes, recent logcat output, system and heap memory figures, and the stacks of other live
 * threads. Each result is returned as a string or map, except two build properties, which go into
 * CrashExtras instead. The methods share no state and can be called in any order.
 */
package com.blueware.agent.android.crash;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashDiagnostics {
    /**
     * Lists every package of every running process, one per line. An empty process list gives ""
     * and a null list gives "0". Example: processes with packages [a] and [b, c] yield
     * "a\nb\nc\n".
     */
    public static String collectAppsRunning(Context context) {
        String s = "";
        // Without the GET_TASKS grant the result is the literal "no_permissions".
        if (context.getPackageManager().checkPermission(Manifest.permission.GET_TASKS, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (processes == null) {
                return "0";
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                String[] pkgList = process.pkgList;
                for (int j = 0; j < pkgList.length; j++) {
                    s = s + pkgList[j] + "\n";
                }
            }
            return s;
        }
        s = "no_permissions";
        return s;
    }

    /**
     * Stores the CPU ABI and the build fingerprint under fixed keys in CrashExtras rather than
     * returning them.
     */
    public static void collectExtraDeviceInfo(Context context) {
        CrashExtras.addCrashExtraData("extra_device_cpu_abi", Build.CPU_ABI);
        CrashExtras.addCrashExtraData("extra_device_fingerprint", Build.FINGERPRINT);
    }

    public static String collectLogs(Context context, String logcatLevel) {
        StringBuilder log = new StringBuilder();
        Process process = null;
        try {
            // With -d, logcat dumps its buffer and exits, so the read loop below ends at end of
            // stream; the package name and level are passed as extra arguments.
            process = Runtime.getRuntime().exec(" logcat -d   " + context.getPackageName() + "  " + logcatLevel);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    // Returning here still runs the finally block, so the process is destroyed on
                    // success as well.
                    return log.toString();
                }
                log.append(line + "\n");
            }
        } catch (Exception e) {
            // Any failure to start logcat or to read its output is logged here and yields an empty
            // string instead of propagating.
            Log.e("", "Error reading logcat output!");
            return "";
        } finally {
            // Ends the process and closes its streams, the reader's among them.
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static HashMap collectMemInfo(Context context) {
        Runtime runtime = Runtime.getRuntime();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // sizes are reported in MiB
        HashMap<String, String> memInfo = new HashMap(6);
        // Each byte count is divided by 1048576 (1024*1024); for example, an availMem of 536870912
        // becomes "512.0". The flag under sysMemLow is stored as "true" or "false".
        memInfo.put("sysMemAvail", String.valueOf(((double) mi.availMem) / 1048576.0d));
        memInfo.put("sysMemLow", String.valueOf(mi.lowMemory));
        memInfo.put("sysMemThreshold", String.valueOf(((double) mi.threshold) / 1048576.0d));
        // freeMemory, maxMemory and totalMemory describe this process's Java heap, not the
        // device's memory.
        memInfo.put("appMemAvail", String.valueOf(((double) runtime.freeMemory()) / 1048576.0d));
        memInfo.put("appMemMax", String.valueOf(((double) runtime.maxMemory()) / 1048576.0d));
        memInfo.put("appMemTotal", String.valueOf(((double) runtime.totalMemory()) / 1048576.0d));
        return memInfo;
    }

    /**
     * Threads are matched by name, so every thread whose name equals the given thread's name is
     * left out. Each kept thread gets a header with its name, id and state, then each of its
     * frames is prefixed by a tab and its index.
     */
    public static String getOtherThreadInfo(Thread thread) {
        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        StringBuffer sbuff = new StringBuffer();
        for (Thread next : allStackTraces.keySet()) {
            if (!thread.getName().equals(next.getName())) {
                sbuff.append("Thread :" + next.getName() + "-" + next.getId() + " (id=" + next.getId() + ",state=" + next.getState() + ")");
                // Frames come from the single snapshot taken above, so they show each thread as it
                // was at that moment.
                StackTraceElement[] traces = allStackTraces.get(next);
                for (int i = 0; i < traces.length; i++) {
                    sbuff.append("\t " + i + traces[i]);
                }
            }
        }
        return sbuff.toString();
    }
}
