/*
 * Stores and reads app settings in three private SharedPreferences files: login data (session
 * cookie, push choice, auto-login and setup flags), push data (confirm flag, read and unread
 * counts, push token) and default data (picture path, camera type, flash mode). Every accessor is
 * static and opens its file from the given Context on each call. The session cookie is also parsed
 * into a key-value map that is cached in a static field, and setSessionCookie drops that cache so
 * the next getLoginInfo or isLogin reparses the newly stored cookie.
 */
package com.brivivan.mobile.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PreferenceManager {

	static PreferenceManager mInstance;
	static final String PREF = "default_pref";
	static final String LOGIN_INFO = "login_info";
	static final String PUSH_INFO = "push_info";
	static final String SETTING_COOKIE = "cookie";
	static final String SAVE_PICTURE_PATH = "savePicturePath";
	static final String OPEN_CAMERA_TYPE = "openCameraType";
	static final String CAMERA_FLASH_TYPE = "camera_flash";
	static final String REMEBER_LOGIN_ID = "remember_login_id";
	static final String AUTO_LOGIN = "autologin";
	static final String PUSH_TYPE = "push_type";
	static final String PUSH_CONFIRM = "push_confirm";
	static final String SETTING_INIT = "setting_init";
	static final String PRICE_CHECK = "price_check";
	static final String LOGIN_ID = "login_id";
	static final String NOTI_UNREADCOUNT = "noti_unreadCount";
	static final String NOTI_READCOUNT = "noti_readCount";
	static final String PUSH_REGISTER_COMFIRM = "push_register_comfirm";
	public static final int PUSH_ALL_TYPE = 1;
	public static final int PUSH_NOT_TYPE = 0;
	public static final int PUSH_NOT_INIT_TYPE = -1;
	/**
	 * Flash modes are kept as ints, and getCameraFlashType falls back to CAMERA_FLASH_AUTO when
	 * none was stored.
	 */
	public static final int CAMERA_FLASH_AUTO = 100;
	public static final int CAMERA_FLASH_ON = 101;
	public static final int CAMERA_FLASH_OFF = 102;
	/**
	 * Parsed cookie map shared by getLoginInfo, which fills it only when parsing yields at least
	 * one pair, and setSessionCookie, which empties and unsets it; callers of getLoginInfo receive
	 * this same map object.
	 */
	static HashMap<String, String> mLoginInfoCache = null;
	static final String PUSH_ID = "push_id";

	public PreferenceManager() {
	}

	public static void setSessionCookie(Context context, String sCookie) {

		if (mLoginInfoCache != null) {
			// Clearing before unsetting also empties any map a caller got earlier from
			// getLoginInfo, so old login fields are not read after the cookie changes.
			mLoginInfoCache.clear();
		}

		mLoginInfoCache = null;
		SharedPreferences pref = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SETTING_COOKIE, sCookie);
		// Every setter except setPushID writes with commit, which blocks until the write finishes,
		// so the value is stored when the method returns; setPushID uses apply instead.
		editor.commit();

	}

	public static String getSessionCookie(Context context) {

		SharedPreferences pref = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		// With the empty default, a missing cookie makes getLoginInfo return null.
		return pref.getString(SETTING_COOKIE, "");
	}

	/**
	 * The cache check comes first and accepts any non-empty parsed cookie; the memberNo key is
	 * required only when the cache was unset and getLoginInfo has just parsed the stored cookie.
	 * getLoginInfo must run before mLoginInfoCache is read, because it is what fills the field.
	 */
	public static boolean isLogin(Context context) {
		if (mLoginInfoCache != null && mLoginInfoCache.size() > 0) {
			return true;
		} else {
			if (getLoginInfo(context) != null && mLoginInfoCache.containsKey("memberNo")) {
				return true;
			} else {
				return false;
			}
		}

	}

	public static int getPush(Context context) {

		SharedPreferences pref = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		// A missing key reads as PUSH_NOT_TYPE, so PUSH_NOT_INIT_TYPE is returned only when it was
		// stored explicitly.
		int push_type = pref.getInt(PUSH_TYPE, PUSH_NOT_TYPE);
		// Any stored value other than 1 or -1 maps to PUSH_NOT_TYPE; for example, a stored 5
		// returns 0.
		if (push_type != PUSH_NOT_INIT_TYPE) {
			if (push_type == PUSH_NOT_TYPE) {
				return PUSH_NOT_TYPE; // 아니요
			} else if (push_type == PUSH_ALL_TYPE) {
				return PUSH_ALL_TYPE; // 예
			} else {
				return PUSH_NOT_TYPE; // 아니요
			}
		} else {
			return PUSH_NOT_INIT_TYPE;
		}

	}

	public static void setPush(Context context, int type) {

		SharedPreferences pref = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PUSH_TYPE, type);
		editor.commit();

	}

	public static boolean getPushConfirm(Context context) {

		SharedPreferences pref = context.getSharedPreferences(PUSH_INFO, Context.MODE_PRIVATE);
		return pref.getBoolean(PUSH_CONFIRM, false);
	}

	public static void setPushConfirm(Context context, boolean on) {

		SharedPreferences pref = context.getSharedPreferences(PUSH_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PUSH_CONFIRM, on);
		editor.commit();

	}

	/**
	 * Returns the cached map when set, otherwise splits the stored cookie on "; " into pairs and
	 * each pair on "=". For "memberNo=7; lang=ko" this gives {memberNo=7, lang=ko}, which is
	 * cached and returned.
	 */
	public static HashMap<String, String> getLoginInfo(Context context) {

		HashMap<String, String> info = null;
		if (mLoginInfoCache != null) {
			info = mLoginInfoCache;
		} else {
			info = new HashMap<String, String>();
			String cookie = getSessionCookie(context);
			String[] param;
			String[] temp;

			param = cookie.trim().split("; ");
			try {
				for (int i = 0; i < param.length; i++) {
					temp = param[i].split("\\=");

					// split drops trailing empty strings, so a pair like "key=" or "key" gives one
					// element and temp[1] throws; the catch then makes the whole call return null,
					// even when earlier pairs parsed. An empty stored cookie takes this path too.
					// A value containing "=" keeps only the text up to its next "=", so "a=b=c"
					// stores "b".
					if (temp.length > 0) {
						String key = temp[0];
						String value = temp[1];
						info.put(key, value);
					}
				}
			} catch (Exception e) {
				return null;
			}

			// Nothing is cached after a failed or empty parse, so each later call parses again.
			if (info.size() > 0) {
				mLoginInfoCache = info;
			} else {
				info = null;
			}
		}

		return info;
	}

	public static void setAutoLogin(Context context, boolean login) {

		SharedPreferences pref = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(AUTO_LOGIN, login);
		editor.commit();
	}

	public static boolean getAutoLogin(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		return pref.getBoolean(AUTO_LOGIN, false);
	}

	public static void setInitSetting(Context context, boolean isUpdated) {

		SharedPreferences pref = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(SETTING_INIT, isUpdated);
		editor.commit();
	}

	public static void setPushServiceRegisterComfirm(Context context, boolean isUpdated) {
		SharedPreferences pref = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PUSH_REGISTER_COMFIRM, isUpdated);
		editor.commit();
	}

	public static void setUnreadCount(Context context, int count) {
		SharedPreferences pref = context.getSharedPreferences(PUSH_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(NOTI_UNREADCOUNT, count);
		editor.commit();
	}

	public static void setreadCount(Context context, int count) {
		SharedPreferences pref = context.getSharedPreferences(PUSH_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(NOTI_READCOUNT, count);
		editor.commit();
	}

	public static int getUnreadCount(Context context) {

		SharedPreferences pref = context.getSharedPreferences(PUSH_INFO, Context.MODE_PRIVATE);
		// Both counts default to 0 when never stored.
		return pref.getInt(NOTI_UNREADCOUNT, 0);
	}

	public static int getreadCount(Context context) {

		SharedPreferences pref = context.getSharedPreferences(PUSH_INFO, Context.MODE_PRIVATE);
		return pref.getInt(NOTI_READCOUNT, 0);
	}

	public static void setSavePicturePath(Context context, String path) {

		SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SAVE_PICTURE_PATH, path);
		editor.commit();
	}

	public static String getOpenCameraType(Context context) {

		SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		return pref.getString(OPEN_CAMERA_TYPE, "");
	}

	public static void setOpenCameraType(Context context, String type) {

		SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(OPEN_CAMERA_TYPE, type);
		editor.commit();

	}

	public static void setCameraFlashType(Context context, int type) {
		SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(CAMERA_FLASH_TYPE, type);
		editor.commit();
	}

	public static int getCameraFlashType(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		return pref.getInt(CAMERA_FLASH_TYPE, CAMERA_FLASH_AUTO);
	}

	public static String getPushID(Context c) {
		return c.getSharedPreferences(PUSH_INFO, Context.MODE_PRIVATE).getString(PUSH_ID, "");
	}

	public static void setPushID(Context c, String token) {
		SharedPreferences p = c.getSharedPreferences(PUSH_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = p.edit();
		edit.putString(PUSH_ID, token);
		edit.apply();
	}
}
