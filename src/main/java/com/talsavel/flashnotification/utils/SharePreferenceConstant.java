/*
 * Holds the keys for the settings that SharePreferenceUtils stores, plus intent action names and
 * the extra keys for a message and its package name.
 */
package com.talsavel.flashnotification.utils;

public class SharePreferenceConstant {
	public static final String ACTION_CATCH_NOTIFICATION = "com.mytest.accessibility.CATCH_NOTIFICATION";
	public static final String ACTION_CATCH_TOAST = "com.mytest.accessibility.CATCH_TOAST";
	public static final String EXTRA_MESSAGE = "extra_message";
	public static final String EXTRA_PACKAGE = "extra_package";

	public final static String TAG = "MainActivity";
	/**
	 * Used as the name of the SharedPreferences file, not as a key inside it.
	 */
	public static final String KEY_DATA = "data1";
	public static final String KEY_FLASH_ALERT = "flash_alert";
	public static final String KEY_CALL = "call";
	public static final String KEY_SMS = "sms";
	/**
	 * The call and SMS on and off lengths are stored as ints and read back with a default of 500.
	 */
	public static final String KEY_CALL_ON_LENGTH = "call_on";
	public static final String KEY_CALL_OFF_LENGTH = "call_off";
	public static final String KEY_SMS_ON_LENGTH = "sms_on";
	public static final String KEY_SMS_OFF_LENGTH = "sms_off";
	public static final String KEY_TIME = "times";
	public static final String KEY_BATTERY = "battery";
	public static final String KEY_DND = "dnd";
	public static final String KEY_DND_START = "dnd_start";
	public static final String KEY_DND_STOP = "dnd_stop";

	public static final String KEY_COUNT = "count";
	public static final String KEY_RATE = "rate_me";
	public static final String KEY_FINISH_SERVICE = "service_finish";
	public static final String KEY_SILENT_MODE = "silent";
	public static final String KEY_VIBRATE_MODE = "vibrate";
	public static final String KEY_NORMAL_MODE = "nomal";
	public static final String KEY_APPS_LIST = "apps_list";
}
