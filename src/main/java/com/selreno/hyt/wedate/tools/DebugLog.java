/*
 * Writes Android log lines tagged with the caller's source file name and prefixed with the
 * caller's method and line. Each call builds a Throwable to find its caller, stores that caller in
 * static fields, and then formats the message from those fields. isEnabled returns false, so
 * error, info and debug all return before doing any work.
 */
package com.selreno.hyt.wedate.tools;

import android.util.Log;

//=======================================================
// 日志调试类
//=======================================================

public class DebugLog
{
    /**
     * These fields carry the caller from saveCaller to formatMessage; being static, they are
     * shared by every thread.
     */
    static String fileName;
    static String methodName;
    static int lineNumber;

    private static String formatMessage(String message)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(methodName);
        // Produces, for example, "onCreate(MainActivity.java:42)" followed straight away by the
        // message, with no space between them.
        sb.append("(").append(fileName).append(":").append(lineNumber).append(")");
        sb.append(message);
        return sb.toString();
    }

    private static void saveCaller(StackTraceElement[] stackTraceElements)
    {
        // Index 0 is the log method that created the Throwable, so index 1 is its caller. This
        // only holds when saveCaller is called directly from error, info or debug.
        fileName = stackTraceElements[1].getFileName();
        methodName = stackTraceElements[1].getMethodName();
        lineNumber = stackTraceElements[1].getLineNumber();
    }

    public static void error(String message)
    {
        if (!isEnabled())
        {
            return;
        }

        saveCaller(new Throwable().getStackTrace());
        Log.e(fileName, formatMessage(message));
    }

    public static void info(String message)
    {
        if (!isEnabled())
        {
            return;
        }

        saveCaller(new Throwable().getStackTrace());
        Log.i(fileName, formatMessage(message));
    }

    public static void debug(String message)
    {
        if (!isEnabled())
        {
            return;
        }

        saveCaller(new Throwable().getStackTrace());
        Log.d(fileName, formatMessage(message));
    }

    public static boolean isEnabled()
    {
        return false;
    }
}
