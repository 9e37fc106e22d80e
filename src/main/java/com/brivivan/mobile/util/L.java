/*
 * Static logging helpers over android.util.Log that swap a null message for the text "null". The
 * Object-tag overloads use the object's simple class name as the tag. Those overloads, i and dd
 * log nothing when DEBUG is false, while the String-tag d, w and e always log.
 */
package com.brivivan.mobile.util;

import android.util.Log;

public class L {

    public final static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        // Here the null check depends on DEBUG but the Log.d call below does not.
        if (DEBUG && msg == null)
            msg = "null";
        Log.d(tag, msg);
    }

    public static void d(Object tag, String msg) {
        if (DEBUG) {
            if (msg == null)
                msg = "null";
            // Calls getClass on tag, so passing this from a MainActivity tags the line
            // "MainActivity"; a null tag throws NullPointerException.
            Log.d(tag.getClass().getSimpleName(), msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG && msg == null)
            msg = "null";
        Log.w(tag, msg);
    }

    public static void w(Object tag, String msg) {
        if (DEBUG) {
            if (msg == null)
                msg = "null";
            Log.w(tag.getClass().getSimpleName(), msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG && msg == null)
            msg = "null";
        Log.e(tag, msg);
    }

    public static void e(Object tag, String msg) {
        if (DEBUG) {
            if (msg == null)
                msg = "null";
            Log.e(tag.getClass().getSimpleName(), msg);
        }
    }

    public static void i(String tag, String msg, Throwable e) {
        if (DEBUG) {
            if (msg == null)
                msg = "null";
            Log.i(tag, msg, e);
        }
    }

    // Logs the message with the caller's class, method and line number
    public static void dd(String tag, String msg) {
        if (DEBUG) {
            Throwable thrw = new Throwable().fillInStackTrace();
            StackTraceElement[] st = thrw.getStackTrace();
            Log.d(tag, msg + " - " + st[1].getClassName() + "." + st[1].getMethodName() + ":" + st[1].getLineNumber());
        }
    }
}
