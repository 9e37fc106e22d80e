/*
 * A logging facade whose methods all have empty bodies, so every call does nothing whatever its
 * arguments; no method reads DEBUG.
 */
package com.mobile.android.camera.util;

/**
 * 日志
 */
public class CameraLoger {
    static final boolean  DEBUG = false;
    public static void d(String tag, String message) {
    }
	
	public static void d(Object o, String message) {
    }
	
	public static void w(String tag, String message) {
	}
	
	public static void w(Object o, String message) {
	}
	
	public static void w(String tag, Throwable e) {
	}
	
	public static void e(String tag, String message) {
	}
	
	public static void e(Object o, String message) {
	}
    public static void e(String tag, String message, Throwable e) {
    }
	
	public static void i(String tag, String message, Throwable e) {
	}

}
