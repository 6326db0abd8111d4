// Stand-in for com.utility.DebugLog from the vendor's private utility library (no public artifact).
// This is a stand-in written for this build: it logs through android.util.Log while DEBUG is on.
package com.utility;

import android.util.Log;

public class DebugLog {

    /** Logging switch. On by default; the application turns it off at start. */
    public static boolean DEBUG = true;

    private static final String DEFAULT_TAG = "DebugLog";

    /** Logs a debug message, tagged with the calling class, when DEBUG is on. */
    public static void logd(String message) {
        if (!DEBUG) {
            return;
        }
        StackTraceElement caller = findCaller();
        Log.d(tagOf(caller), prefixOf(caller) + String.valueOf(message));
    }

    /** Logs an error message, tagged with the calling class, when DEBUG is on. */
    public static void loge(String message) {
        if (!DEBUG) {
            return;
        }
        StackTraceElement caller = findCaller();
        Log.e(tagOf(caller), prefixOf(caller) + String.valueOf(message));
    }

    /** Logs a throwable with its stack trace, tagged with the calling class, when DEBUG is on. */
    public static void loge(Throwable throwable) {
        if (!DEBUG) {
            return;
        }
        StackTraceElement caller = findCaller();
        String message = throwable == null ? "null" : String.valueOf(throwable.getMessage());
        Log.e(tagOf(caller), prefixOf(caller) + message, throwable);
    }

    /** The first stack frame outside this class, i.e. the code that asked for the log line. */
    private static StackTraceElement findCaller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (StackTraceElement element : trace) {
            if (!DebugLog.class.getName().equals(element.getClassName())) {
                return element;
            }
        }
        return null;
    }

    private static String tagOf(StackTraceElement caller) {
        if (caller == null) {
            return DEFAULT_TAG;
        }
        String className = caller.getClassName();
        int dot = className.lastIndexOf('.');
        String simple = dot >= 0 ? className.substring(dot + 1) : className;
        int dollar = simple.indexOf('$');
        if (dollar > 0) {
            simple = simple.substring(0, dollar);
        }
        if (simple.isEmpty()) {
            return DEFAULT_TAG;
        }
        // Log tags longer than 23 characters are rejected on old platform versions.
        return simple.length() > 23 ? simple.substring(0, 23) : simple;
    }

    private static String prefixOf(StackTraceElement caller) {
        if (caller == null) {
            return "";
        }
        return "[" + caller.getMethodName() + ":" + caller.getLineNumber() + "] ";
    }
}
