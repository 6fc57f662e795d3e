/*
 * Finds the name of the current process and answers questions based on it. The name is read from
 * /proc/<pid>/cmdline; if that fails or does not start with the application id, the running
 * processes listed by ActivityManager are searched by pid instead, and a fixed fallback name is
 * used if neither works. The result is cached in sProcessName, and the suffix checks, the colon
 * checks and forceStopPackage all read that cached value.
 */
package com.cynebex.utils.helpers;

import android.app.ActivityManager;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cynebex.utils.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Helper class for Process related functions
 */
public final class ProcessHelper {

    /**
     * The fallback contains a colon, so isAltProcess returns true for it and getSimpleProcessName
     * returns "invalid".
     */
    private static final String INVALID_PROCESS_NAME = BuildConfigHelper.APPLICATION_ID + ":invalid";

    private static final String CRASHLYTICS_PROCESS = ":crashlytics";

    private static final String LEAK_CANARY_PROCESS = ":leakcanary";

    @Nullable
    private static String sProcessName;

    /**
     * Worked out on the first call and cached for the life of the process, since a process's name
     * does not change.
     */
    @NonNull
    public static String getProcessName() {
        if (sProcessName == null) {
            sProcessName = initProcessName();
        }

        return sProcessName;
    }

    @NonNull
    private static String initProcessName() {
        final String processName;

        BufferedReader cmdlineReader = null;

        try {
            // iso-8859-1 maps each byte to exactly one char, so the bytes of cmdline are copied
            // without any decoding errors.
            cmdlineReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/" + Process.myPid() + "/cmdline"),
                            "iso-8859-1"));

            int readChar;
            StringBuilder sb = new StringBuilder();

            // cmdline separates arguments with NUL bytes, so the loop stops at the first 0 and
            // keeps only the first argument. It also stops at end of stream, where read returns
            // -1.
            while ((readChar = cmdlineReader.read()) > 0) {
                sb.append((char) readChar);
            }

            // A result not starting with the application id is rejected and the slower lookup is
            // used instead.
            if (sb.toString().startsWith(BuildConfigHelper.APPLICATION_ID)) {
                processName = sb.toString();
            } else {
                processName = slowProcessName();
            }

        } catch (IOException e) {
            return slowProcessName();
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    Log.error(new ProcessHelper(), e);
                }
            }
        }

        return processName;
    }

    /**
     * Finds the entry whose pid matches this process and has a non-empty name; with no match the
     * fallback name is returned.
     */
    @NonNull
    private static String slowProcessName() {
        String processName;

        int myPid = Process.myPid();

        ActivityManager manager = ServiceHelper.getActivityManager();
        List<ActivityManager.RunningAppProcessInfo> processInfo = manager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : processInfo) {
            processName = process.processName;

            if (process.pid == myPid && !TextUtils.isEmpty(processName)) {
                return processName;
            }
        }

        return INVALID_PROCESS_NAME;
    }

    /**
     * "com.cynebex.utils:remote" gives "remote". A name without a colon is returned whole.
     */
    @NonNull
    public static String getSimpleProcessName() {
        if (getProcessName().contains(":")) {
            // lastIndexOf takes the part after the last colon, so "app:a:b" gives "b".
            return getProcessName().substring(getProcessName().lastIndexOf(':') + 1);
        }

        return getProcessName();
    }

    public static boolean isAltProcess() {
        return isAltProcess(getProcessName());
    }

    public static boolean isAltProcess( String processName ) {
        return processName.contains(":");
    }

    /**
     * Example: for "app:crashlytics", isProcess(":crashlytics") is true; the suffix includes the
     * colon, so a process merely ending in "crashlytics" is not matched.
     */
    public static boolean isProcess( String processSuffix ) {
        return getProcessName().endsWith(processSuffix);
    }

    /**
     * Kills every other process of this app, found by name prefix, and kills the current one last.
     * The current process is excluded inside the loop so the loop can finish.
     */
    public static void forceStopPackage() {
        ActivityManager manager = ServiceHelper.getActivityManager();
        List<ActivityManager.RunningAppProcessInfo> processInfo = manager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : processInfo) {
            if (process.processName.startsWith(BuildConfigHelper.APPLICATION_ID)
                    && !process.processName.equals(getProcessName())) {
                Process.killProcess(process.pid);
            }
        }

        killMe();
    }

    public static boolean isCrashlyticsProcess() {
        return isProcess(CRASHLYTICS_PROCESS);
    }

    public static boolean isLeakCanaryProcess() {
        return isProcess(LEAK_CANARY_PROCESS);
    }

    /**
     * System.exit runs only if the process survives killProcess; 10 is the exit status passed to
     * it.
     */
    public static void killMe() {
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
