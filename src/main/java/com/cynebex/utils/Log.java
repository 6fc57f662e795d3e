package com.cynebex.utils;

/**
 * Logger of the utils library. The tag is the simple name of the calling class.
 */
public final class Log {

    public static void debug(String msg) {
        StackTraceElement caller = caller();
        android.util.Log.d(simpleName(caller.getClassName()), String.valueOf(msg));
    }

    /**
     * Logs the method that called trace, under the class name of obj, e.g. "onResume" under
     * "ShortPressFragment" when FragmentHelper.onResume traces the fragment.
     */
    public static void trace(Object obj) {
        android.util.Log.v(obj.getClass().getSimpleName(), caller().getMethodName());
    }

    public static void error(Object obj, Exception e) {
        android.util.Log.e(obj.getClass().getSimpleName(), String.valueOf(e.getMessage()), e);
    }

    /** The first stack frame outside this class and Thread. */
    private static StackTraceElement caller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : trace) {
            String cls = element.getClassName();
            if (!cls.equals(Log.class.getName()) && !cls.equals(Thread.class.getName())
                    && !cls.startsWith("dalvik.")) {
                return element;
            }
        }
        return trace[trace.length - 1];
    }

    private static String simpleName(String className) {
        String name = className.substring(className.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return inner > 0 ? name.substring(0, inner) : name;
    }
}
