/*
 * Application subclass that holds app-wide constants and small helpers. These are
 * SharedPreferences file names and keys, an alarm broadcast action, a comma-joined Base64 codec
 * for string arrays, and a static handle to the running Application. onCreate stores the instance
 * that getBaseApplication returns, so that accessor yields null until the platform has created the
 * Application.
 */
package com.briviro.leap.app;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

public class FitApplication extends Application{
	public static final String SHAREDPREFERENCES_NAME_FIRST_LAUNCHER = "SharePreferences.name.FIRST_LAUNCHER";
	public static final String SHAREDPREFERENCES_VALUE_FIRST_LAUNCHER = "isFirstLauncher";

	public static final String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS = "SharePreferences.name.DEVICE_SETTINGS";

	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_CAMERA = "camera";
	/**
	 * Each per-feature NAME constant aliases the same DEVICE_SETTINGS file, so camera, SMS, phone,
	 * chat, reminder and time settings share one preferences file and differ only by key.
	 */
	public static final String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_CAMERA = SHAREDPREFERENCES_NAME_DEVICE_SETTINGS;
	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_CAMERA_VALUE = "cameraSettings";

	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_SMS = "sms";
	public static final String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_SMS = SHAREDPREFERENCES_NAME_DEVICE_SETTINGS;
	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_SMS_VALUE = "smsSettings";

	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_PHONE = "phone";
	public static final String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_PHONE = SHAREDPREFERENCES_NAME_DEVICE_SETTINGS;
	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_PHONE_VALUE = "phoneSettings";

	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_CHAT = "chat";
	public static final String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_CHAT = SHAREDPREFERENCES_NAME_DEVICE_SETTINGS;
	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_CHAT_VALUE = "chatSettings";

	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_REMINDER = "reminder";
	public static final String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_REMINDER = SHAREDPREFERENCES_NAME_DEVICE_SETTINGS;
	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_REMINDER_VALUE = "reminderSettings";

	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_TIME = "time";
	public static final String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_TIME = SHAREDPREFERENCES_NAME_DEVICE_SETTINGS;
	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_TIME_VALUE = "timeSettings";

	public static final String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_QFIT = "qfit";


    private static FitApplication instance;

	public static final String BROADCAST_ALARM = "com.touwatch.alarm";


	/**
	 * Joins the Base64 form of each element with commas; the comma is not in the Base64 alphabet,
	 * so splitting on it cannot cut an encoded element. Null or empty elements leave an empty
	 * field that keeps later positions, e.g. {"a", null, "b"} gives three fields with the middle
	 * one empty, and an empty array gives "".
	 */
	public static String encodeStrings(String[] input) {
		StringBuilder sb = new StringBuilder();
		String split = ",";
		boolean flag = true;
		for (String str : input) {
			if (flag) {
				flag = false;
			} else {
				sb.append(split);
			}
			if (str != null && !str.isEmpty()) {
				// Base64.DEFAULT adds line breaks. Decoding ignores them. Both sides use the
				// platform default charset.
				sb.append(Base64.encodeToString(str.getBytes(), Base64.DEFAULT));
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses encodeStrings by splitting on commas and decoding each non-empty field in place.
	 * Empty fields come back as empty strings, not null, and String.split drops trailing empty
	 * fields, so {"a", null} comes back as a single element.
	 */
	public static String[] decodeString(String encoded) {
		String splitter = ",";
		String[] arrayMessage = encoded.split(splitter);
		for (int i = 0; i < arrayMessage.length; i++) {
			if (arrayMessage[i] != null && !arrayMessage[i].isEmpty()) {
				byte[] bytes = Base64.decode(arrayMessage[i], Base64.DEFAULT);
				arrayMessage[i] = new String(bytes);
			}
		}
		return arrayMessage;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before the process's activities and services are created, so
        // static callers reached from them get the live Application.
        instance = this;
    }

    public static Context getBaseApplication() {
        return instance;
    }

}
