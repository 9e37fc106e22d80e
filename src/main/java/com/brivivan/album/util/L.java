/*
 * Sends debug, warning, error and info messages to the Android log under one shared tag, each
 * prefixed with a caller label or the passed object's class name; every method does nothing unless
 * the debug flag is on.
 */
package com.brivivan.album.util;

import android.util.Log;

public class L {
	/**
	 * A compile-time constant, so while it is false the guarded blocks and their string building
	 * never run.
	 */
	static final boolean DEBUG = false;
	
	public static final String TAG = "ALBUM";
	
	public static void d(String _t, String _msg) {
		if(DEBUG) {
			Log.d(TAG, _t + " : " + _msg);
		}
	}
	
	public static void d(Object _obj, String _msg) {
		if(DEBUG) {
			Log.d(TAG, _obj.getClass().getName() + " : " + _msg);
		}
	}
	
	public static void w(String _t, String _msg) {
		if(DEBUG) {
			Log.w(TAG, _t + " : " + _msg);
		}
	}

	public static void w(Object _obj, String _msg) {
		if(DEBUG) {
			Log.w(TAG, _obj.getClass().getName() + " : " + _msg);
		}
	}

	public static void e(Object _obj, String _msg) {
		if(DEBUG) {
			Log.e(TAG, _obj.getClass().getName() + " : " + _msg);
		}
	}
	
	public static void e(String _t, String _msg) {
		if(DEBUG) {
			Log.e(TAG, _t + " : " + _msg);
		}
	}
	
	public static void i(String _t, String _msg, Throwable tr) {
		if(DEBUG) {
			Log.i(TAG, _t + " : " + _msg, tr);			
		}
	}
}
