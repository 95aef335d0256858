/*
 * Persists the app's settings, device records, alarm data, daily sport and sleep totals and body
 * parameters in Android SharedPreferences, so values survive restarts and are shared by any
 * component that builds a Config from a Context. Nearly every accessor opens the private
 * "WatchDeviceManager" file, while per-device detail strings go to a separate "TrackerDevice" file
 * keyed by device id. Each setter writes its value and calls commit, which writes to disk
 * synchronously, and each getter supplies a fixed or computed default when the key is absent.
 * Arrays and alarm settings are flattened into underscore-joined strings and parsed back on read,
 * and the event list is stored as JSON text. The object caches no values, so separate Config
 * instances over the same app see the same stored data.
 */
package com.briviro.leap.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds nothing but the context, so it can be created wherever a Context is at hand; every getter
 * reads SharedPreferences afresh and reflects the last committed write.
 */
public class Config {

	/**
	 * Opens the preference files for every accessor except clearPreference, saveEventList and
	 * getEventList, which use the context passed to them instead.
	 */
	private  Context mContext;

	/**
	 * Key strings are the names written to disk; renaming one leaves earlier saved values under
	 * the old name, and the matching getter then falls back to its default.
	 */
	private static final String KEY_PHONE_ENABLE = "PhoneEnable";
	private static final String KEY_ALARM_WHEN_DISCONNECT = "AlarmWhenDisconnect";
	private static final String KEY_MAIL_ENABLE = "MailEnable";
	private static final String KEY_IM_ENABLE = "ImEnable";
	/**
	 * Written by setDeviceDetail(String) and read by the no-argument getDeviceDetail(); the text
	 * stored on disk is "LastAddress".
	 */
	private static final String KEY_DEVICE_INFO = "LastAddress";
	private static final String KEY_ALARM_TIME = "AlarmTime";
	/**
	 * Key texts must stay exactly as spelled here, because previously saved data is looked up by
	 * this text.
	 */
	private static final String KEY_ALARM_REPEAT = "AlarmReapeat";
	private static final String KEY_SMS_ENABLE = "SmsEnable";
	private static final String KEY_EVENT_ENABLE = "EventEnable";
	private static final String KEY_SET_ZONE = "Zone";
	private static final String KEY_DAY_LIGHT = "DayLight";
	private static final String KEY_SOS = "SOS";
	private static final String KEY_FIRST_RUN = "FirstRun";
	private static final String KEY_PHONE_FILTER = "PhoneFilter";
	private static final String KEY_SMS_FILTER = "SmsFilter";
	private static final String KEY_APP_FILTER = "AppFilter";
	private static final String KEY_MAIL_FILTER = "MailFilter";
	private static final String KEY_MEASURE = "Measure";
	private static final String KEY_GENDER = "Gender";

	/**
	 * These keys hold one day's sport totals; clearTodaySportSleepConfig zeroes all of them except
	 * the new-day flag.
	 */
	private static final String KEY_SPORT_IS_NEW_DAY = "SportIsNewDay";
	private static final String KEY_SPORT_STEPS = "SportSteps";
	private static final String KEY_SPORT_KCAL = "SportKcal";
	private static final String KEY_SPORT_WALK_STEPS = "SportWalkSteps";
	private static final String KEY_SPORT_WALK_DIST_KM = "SportWalkDistKm";
	private static final String KEY_SPORT_WALK_DIST_MILE = "SportWalkDistMile";
	private static final String KEY_SPORT_WALK_KCAL = "SportWalkKcal";
	private static final String KEY_SPORT_WALK_TIME_HOUR = "SportWalkTimeHour";
	private static final String KEY_SPORT_WALK_TIME_MIN = "SportWalkTimeMin";
	private static final String KEY_SPORT_RUN_STEPS = "SportRunSteps";
	private static final String KEY_SPORT_RUN_DIST_KM = "SportRunDistKm";
	private static final String KEY_SPORT_RUN_DIST_MILE = "SportRunDistMile";
	private static final String KEY_SPORT_RUN_KCAL = "SportRunKcal";
	private static final String KEY_SPORT_RUN_TIME_HOUR = "SportRunTimeHour";
	private static final String KEY_SPORT_RUN_TIME_MIN = "SportRuntimeMin";

	/**
	 * Both clear methods zero the quality and deep/light duration keys; the start/stop and new-day
	 * keys keep their values.
	 */
	private static final String KEY_SLEEP_IS_NEW_DAY = "SleepIsNewDay";
	private static final String KEY_SLEEP_QUALITY_PERC = "SleepQualityPerc";
	private static final String KEY_SLEEP_START_HOUR = "SleepStartHour";
	private static final String KEY_SLEEP_START_MIN = "SleepStartMin";
	private static final String KEY_SLEEP_STOP_HOUR = "SleepStopHour";
	private static final String KEY_SLEEP_STOP_MIN = "SleepStopMin";
	private static final String KEY_DEEP_SLEEP_HOUR_LONG = "SleepDeepHourLong";
	private static final String KEY_DEEP_SLEEP_MIN_LONG = "SleepDeepMinLong";
	private static final String KEY_LIGHT_SLEEP_HOUR_LONG = "LightDeepHourLong";
	private static final String KEY_LIGHT_SLEEP_MIN_LONG = "LightDeepMinLong";

	/**
	 * Metric and imperial variants are separate keys; no setter here converts one into the other,
	 * so callers must write both to keep them consistent.
	 */
	private static final String KEY_PARAM_AGE = "ParamAge";
	private static final String KEY_PARAM_HIGH_CM = "ParamHighCm";
	private static final String KEY_PARAM_HIGH_INCH = "ParamHighInch";
	private static final String KEY_PARAM_WALK_STRIDE_CM = "ParamWalkStrideCm";
	private static final String KEY_PARAM_WALK_STRIDE_INCH = "ParamWalkStrideInch";
	private static final String KEY_PARAM_RUN_STRIDE_CM = "ParamRunStrideCm";
	private static final String KEY_PARAM_RUN_STRIDE_INCH = "ParamRunStrideInch";
	private static final String KEY_PARAM_WEIGHT_KG = "ParamWeightKg";
	private static final String KEY_PARAM_WEIGHT_LB = "ParamWeightLb";
	private static final String KEY_PARAM_GOAL_STEPS = "ParamGoalSteps";
	private static final String KEY_PARAM_SLEEP_ON = "ParamSleepOn";
	private static final String KEY_PARAM_SLEEP_START_TIME = "ParamSleepStartTime";
	private static final String KEY_PARAM_SLEEP_STOP_TIME = "ParamSleepStopTime";
	private static final String KEY_PARAM_SITTING_ON = "ParamSittingOn";
	private static final String KEY_PARAM_SITTING_START_TIME = "ParamSittingStartTime";
	private static final String KEY_PARAM_SITTING_STOP_TIME = "ParamSittingStopTime";
	private static final String KEY_PARAM_SITTING_MIN = "ParamSittingMin";

	/**
	 * TABLE_MANAGER holds almost every key, including device slot addresses; TABLE_DEVICE only
	 * maps device ids to detail strings.
	 */
	private static final String TABLE_DEVICE = "TrackerDevice";
	private static final String TABLE_MANAGER = "WatchDeviceManager";
	
	private static final String KEY_PACER_MUL_ENABLE = "pacerMulEnable";
	private static final String KEY_PACER_ID_SEND = "pacerIdSend";
	
	/**
	 * Read by privacyPolicyEnble and set to true by agreePrivacypolicy.
	 */
	private static final String KEY_PRIVACYPOLICY_ENABLE = "privacypolicy_status";

	/**
	 * Only keeps the context; nothing is read or written until an accessor runs.
	 */
	public Config(Context context) {
		mContext = context;

	}

	/**
	 * commit writes synchronously and its boolean success flag is not passed back to the caller;
	 * the same pattern holds for every setter in this class.
	 */
	public void setPhoneEnable(boolean enable) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_PHONE_ENABLE, enable).commit();

	}

	/**
	 * Reads true until a caller stores false.
	 */
	public boolean getPhoneEnable() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getBoolean(
				KEY_PHONE_ENABLE, true);

	}
	
	public void setPacerMulEnable(boolean enable) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putBoolean(KEY_PACER_MUL_ENABLE, enable).commit();
	}
	
	/**
	 * Unlike most flags here, this one reads false until set.
	 */
	public boolean getPacerMulEnable() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getBoolean(KEY_PACER_MUL_ENABLE, false);
	}
	
	/**
	 * Stored as int 1 or 0 rather than as a boolean, so this key must always be read with getInt;
	 * reading it with getBoolean would throw ClassCastException.
	 */
	public void setAlarmWhenDisconnect(boolean enable) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE).edit();
		int status = enable ? 1 : 0;
		editor.putInt(KEY_ALARM_WHEN_DISCONNECT, status).commit();

	}

	/**
	 * An unset key yields 1 and so true; any stored value other than 1 reads as false.
	 */
	public boolean getAlarmWhenDisconnect() {
		int status = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_ALARM_WHEN_DISCONNECT, 1);
		return status == 1;
	}

	public void setSmsEnable(boolean enable) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_SMS_ENABLE, enable).commit();

	}

	/**
	 * The SMS, IM, event and mail flags all default to true when never written.
	 */
	public boolean getSmsEnable() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getBoolean(
				KEY_SMS_ENABLE, true);
	}

	public void setImEnable(boolean enable) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_IM_ENABLE, enable).commit();

	}

	public boolean getEventEnable() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getBoolean(
				KEY_EVENT_ENABLE, true);
	}

	public void setEventEnable(boolean enable) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_EVENT_ENABLE, enable).commit();

	}

	public boolean getImEnable() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getBoolean(
				KEY_IM_ENABLE, true);
	}

	public boolean getMailEnable() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getBoolean(
				KEY_MAIL_ENABLE, true);
	}

	public void setMailEnable(boolean enable) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_MAIL_ENABLE, enable).commit();

	}
	
	/**
	 * Stored as text; when nothing has been saved getPacerIdNeedToSend returns "1".
	 */
	public void setPacerIdNeedToSend(String pacerId){
		SharedPreferences.Editor editor = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_PACER_ID_SEND, pacerId).commit();
	}
	
	public String getPacerIdNeedToSend(){
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(KEY_PACER_ID_SEND, "1");
	}


	/**
	 * Returns an empty string when unset; the overload that takes a device id reads the separate
	 * TrackerDevice file instead of this key.
	 */
	public String getDeviceDetail() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(
				KEY_DEVICE_INFO, "");
	}

	public void setDeviceDetail(String info) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_DEVICE_INFO, info).commit();

	}

	/**
	 * Encodes the time as hour_min, e.g. 7 and 30 become "7_30", which getAlarmTime splits on the
	 * underscore to recover.
	 */
	public void saveAlarmTime(int hour, int min) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE).edit();
		String value = hour + "_" + min;
		editor.putString(KEY_ALARM_TIME, value).commit();
	}

	/**
	 * Returns null when no alarm is stored or clearAlarm has blanked it; otherwise {hour, min},
	 * e.g. "7_30" gives {7, 30}. A stored value without an underscore or with non-numeric parts
	 * throws while parsing.
	 */
	public int[] getAlarmTime() {
		String value = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.getString(KEY_ALARM_TIME, "");
		if ("".equals(value)) {
			return null;
		} else {
			String[] alarm = value.split("_");
			return new int[] { Integer.parseInt(alarm[0]),
					Integer.parseInt(alarm[1]) };
		}

	}

	/**
	 * Writes the flag first as 1 or 0, then each entry after an underscore: iSmart true with {1,
	 * 0, 1} gives "1_1_0_1". repeat must be non-null; an empty array stores only the flag.
	 */
	public void saveAlarmRepeat(int[] repeat, boolean iSmart) {
		String value = iSmart ? "1" : "0";
		for (int i = 0; i < repeat.length; i++) {
			value += "_" + repeat[i];
		}
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(KEY_ALARM_REPEAT, value).commit();

	}

	/**
	 * Blanks time and repeat in one commit, so getAlarmTime and getAlarmRepeat both return null
	 * afterwards.
	 */
	public void clearAlarm() {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(KEY_ALARM_TIME, "").putString(KEY_ALARM_REPEAT, "")
				.commit();
	}

	/**
	 * Index 0 of the result is the flag written by saveAlarmRepeat and the repeat entries follow;
	 * the array has length 8 with unused slots left 0, so "1_1_0_1" gives {1, 1, 0, 1, 0, 0, 0,
	 * 0}. The stored string must therefore contain at most eight parts, flag included.
	 */
	public int[] getAlarmRepeat() {
		String value = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.getString(KEY_ALARM_REPEAT, "");
		if ("".equals(value)) {
			return null;
		}
		String[] strs = value.split("_");
		int[] repeat = new int[8];
		for (int i = 0; i < strs.length; i++) {
			repeat[i] = Integer.parseInt(strs[i]);
		}

		return repeat;
	}

	/**
	 * Returns the numbers string exactly as saveSOS stored it, or an empty string when unset.
	 */
	public String getSOS() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(
				KEY_SOS, "");
	}

	public void saveSOS(String numbers) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(KEY_SOS, numbers).commit();
	}

	/**
	 * -100 marks "never saved": the device's current DST savings, converted from milliseconds to
	 * whole hours, is returned instead, e.g. 3,600,000 ms gives 1 and a zone without DST gives 0.
	 * This fallback is computed on each call and not stored, and a saved -100 is treated the same
	 * as unset.
	 */
	public int getDayLight() {
		int zone = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_DAY_LIGHT, -100);
		if (zone == -100) {
			TimeZone curTimeZone = Calendar.getInstance().getTimeZone();
			zone = curTimeZone.getDSTSavings() / (1000 * 60 * 60);
		}
		return zone;
	}

	public void saveDayLight(int zone) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_DAY_LIGHT, zone).commit();
	}

	/**
	 * When unset, returns 11 plus the raw UTC offset in whole hours: UTC+8 gives 19, UTC-5 gives
	 * 6, and UTC+5:30 gives 16 because integer division drops the half hour. The raw offset
	 * excludes daylight saving, which getDayLight supplies separately.
	 */
	public int getZone() {
		int zone = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_SET_ZONE, -100);
		if (zone == -100) {
			TimeZone curTimeZone = Calendar.getInstance().getTimeZone();
			zone = 11 + curTimeZone.getRawOffset() / (1000 * 60 * 60);
		}
		return zone;
	}

	public void saveZone(int zone) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SET_ZONE, zone).commit();
	}

	/**
	 * Filter types default to 0 and are stored as plain ints without range checks.
	 */
	public int getPhoneFilterType() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PHONE_FILTER, 0);
	}

	public void setPhoneFilterType(int type) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PHONE_FILTER, type).commit();
	}

	public int getSMSFilterType() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_SMS_FILTER, 0);
	}

	public void setSMSFilterType(int type) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SMS_FILTER, type).commit();
	}

	/**
	 * Parses the underscore-joined list written by setAppFilterType: "3_5_9" gives {3, 5, 9}. An
	 * empty stored string, which is also what a null or empty array saves, comes back as null
	 * rather than an empty array.
	 */
	public int[] getAppFilter() {
		String value = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.getString(KEY_APP_FILTER, "");
		if ("".equals(value)) {
			return null;
		}
		String[] split = value.split("_");
		int[] values = new int[split.length];
		for (int i = 0; i < split.length; i++) {
			values[i] = Integer.parseInt(split[i]);
		}
		return values;
	}

	/**
	 * Joins values with underscores and no leading separator, e.g. {3, 5, 9} becomes "3_5_9"; a
	 * null or zero-length array stores the empty string.
	 */
	public void setAppFilterType(int[] type) {
		String value = "";
		if (type != null) {
			for (int i = 0; i < type.length; i++) {
				if (i == 0) {
					value += String.valueOf(type[i]);
				} else {
					value += "_" + String.valueOf(type[i]);
				}

			}
		}
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(KEY_APP_FILTER, value).commit();
	}

	/**
	 * Same format and null handling as getAppFilter, under the mail filter key.
	 */
	public int[] getMailFilter() {
		String value = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.getString(KEY_MAIL_FILTER, "");
		if ("".equals(value)) {
			return null;
		}
		String[] split = value.split("_");
		int[] values = new int[split.length];
		for (int i = 0; i < split.length; i++) {
			values[i] = Integer.parseInt(split[i]);
		}
		return values;
	}

	/**
	 * Same encoding as setAppFilterType, written under the mail filter key.
	 */
	public void setMailFilterType(int[] type) {
		String value = "";
		if (type != null) {
			for (int i = 0; i < type.length; i++) {
				if (i == 0) {
					value += String.valueOf(type[i]);
				} else {
					value += "_" + String.valueOf(type[i]);
				}

			}
		}
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(KEY_MAIL_FILTER, value).commit();
	}

	/**
	 * True until setFirstRun has been called, and true again after clearPreference wipes the
	 * manager file.
	 */
	public boolean isFirstRun() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getBoolean(
				KEY_FIRST_RUN, true);
	}

	public void setFirstRun() {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_FIRST_RUN, false).commit();
	}

	/**
	 * Detail strings live in the TrackerDevice file keyed directly by the device id; an unknown id
	 * yields an empty string.
	 */
	public String getDeviceDetail(String deviceId) {
		return mContext.getSharedPreferences(TABLE_DEVICE, Context.MODE_PRIVATE).getString(
				deviceId, "");
	}

	/**
	 * Overwrites any earlier detail for the same id; clearPreference does not touch this file.
	 */
	public void updateDeviceDetail(String deviceId, String detail) {
		mContext.getSharedPreferences(TABLE_DEVICE, Context.MODE_PRIVATE).edit()
				.putString(deviceId, detail).commit();
	}

	/**
	 * Slot addresses share the manager file with all settings, keyed by the position's decimal
	 * text, so slot 0 uses key "0"; an empty slot reads as an empty string.
	 */
	public String getDeviceAddress(int pos) {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(
				String.valueOf(pos), "");
	}

	/**
	 * Any int is accepted as a position; these slot keys are removed along with everything else
	 * when clearPreference runs.
	 */
	public void saveDevices(int pos, String address) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(String.valueOf(pos), address).commit();
	}

	/**
	 * Removes every key in the manager file, including settings, alarms, slots, the event list,
	 * sport totals and the privacy flag; the TrackerDevice file is left as it is.
	 */
	public void clearPreference(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE).edit();
		editor.clear().commit();
	}

	// 保存event list数据到本地
	public void saveEventList(Context context, JSONArray jason) {
		// Serializes the whole array into one JSON string, replacing any earlier list rather than
		// merging with it.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_EVENT_LIST, jason.toString()).commit();
	}

	/**
	 * Being a static field, it can be declared after saveEventList and still be used there.
	 */
	private static final String KEY_EVENT_LIST = "EventList";

	/**
	 * With nothing stored the empty string fails to parse, so the catch path prints the stack
	 * trace and returns a new empty array; callers get an empty array rather than null in that
	 * case.
	 */
	public JSONArray getEventList(Context context) {
		String value = context.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.getString(KEY_EVENT_LIST, "");
		JSONArray array = null;
		try {
			array = new JSONArray(value);
		} catch (JSONException e) {
			e.printStackTrace();
			array = new JSONArray();
		}

		return array;
	}

	/******************************* put sport *********************************/
	public String getMeasureValue() {
		// Defaults to "metric"; the string is returned as stored, with no check against a set of
		// allowed values.
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(
				KEY_MEASURE, "metric");
	}

	public void setMeasureValue(String measure) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(KEY_MEASURE, measure).commit();
	}

	/**
	 * Defaults to "male" and, like the measure value, is stored without validation.
	 */
	public String getGenderValue() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(
				KEY_GENDER, "male");
	}

	public void setGenderValue(String gender) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(KEY_GENDER, gender).commit();
	}

	public void setSportIsNewDay(boolean isNewDay) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_SPORT_IS_NEW_DAY, isNewDay).commit();
	}

	/**
	 * Reads true until a caller stores false, so a fresh install starts as a new day.
	 */
	public boolean getSportIsNewDay() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getBoolean(
				KEY_SPORT_IS_NEW_DAY, true);
	}

	/**
	 * Steps use putLong, so this key must always be read with getLong; clearTodaySportSleepConfig
	 * resets it with putLong for the same reason.
	 */
	public void setSportSteps(long steps) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putLong(KEY_SPORT_STEPS, steps).commit();
	}

	public long getSportSteps() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getLong(
				KEY_SPORT_STEPS, 0);
	}

	/**
	 * The double is narrowed to float because SharedPreferences has no double type, e.g.
	 * 123.456789012 comes back as about 123.45679.
	 */
	public void setSportKcal(double kCal) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putFloat(KEY_SPORT_KCAL, (float) kCal).commit();
	}

	public float getSportKcal() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getFloat(
				KEY_SPORT_KCAL, 0);
	}

	public void setWalkSteps(long steps) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putLong(KEY_SPORT_WALK_STEPS, steps).commit();
	}

	public long getWalkSteps() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getLong(
				KEY_SPORT_WALK_STEPS, 0);
	}

	/**
	 * Distances go through the same float narrowing as kcal; the km and mile values are stored
	 * independently.
	 */
	public void setWalkDistKm(double distKm) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putFloat(KEY_SPORT_WALK_DIST_KM, (float) distKm).commit();
	}

	public float getWalkDisKm() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getFloat(
				KEY_SPORT_WALK_DIST_KM, 0);
	}

	public void setWalkDistMile(double distMile) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putFloat(KEY_SPORT_WALK_DIST_MILE, (float) distMile).commit();
	}

	public float getWalkDisMile() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getFloat(
				KEY_SPORT_WALK_DIST_MILE, 0);
	}

	public void setWalkKcal(double kCal) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putFloat(KEY_SPORT_WALK_KCAL, (float) kCal).commit();
	}

	public float getWalkKcal() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getFloat(
				KEY_SPORT_WALK_KCAL, 0);
	}

	/**
	 * Walk duration is split into separate hour and minute keys, both defaulting to 0; nothing
	 * here carries minutes over 59 into hours.
	 */
	public void setWalkTimeHour(int hour) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SPORT_WALK_TIME_HOUR, hour).commit();
	}

	public int getWalkTimeHour() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_SPORT_WALK_TIME_HOUR, 0);
	}

	public void setWalkTimeMin(int min) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SPORT_WALK_TIME_MIN, min).commit();
	}

	public int getWalkTimeMin() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_SPORT_WALK_TIME_MIN, 0);
	}

	/**
	 * Run totals mirror the walk keys: long steps, float distance and kcal, int hour and minute.
	 */
	public void setRunSteps(long steps) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putLong(KEY_SPORT_RUN_STEPS, steps).commit();
	}

	public long getRunSteps() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getLong(
				KEY_SPORT_RUN_STEPS, 0);
	}

	public void setRunDistKm(double distKm) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putFloat(KEY_SPORT_RUN_DIST_KM, (float) distKm).commit();
	}

	public float getRunDisKm() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getFloat(
				KEY_SPORT_RUN_DIST_KM, 0);
	}

	public void setRunDistMile(double distMile) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putFloat(KEY_SPORT_RUN_DIST_MILE, (float) distMile).commit();
	}

	public float getRunDisMile() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getFloat(
				KEY_SPORT_RUN_DIST_MILE, 0);
	}

	public void setRunKcal(double kCal) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putFloat(KEY_SPORT_RUN_KCAL, (float) kCal).commit();
	}

	public float getRunKcal() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getFloat(
				KEY_SPORT_RUN_KCAL, 0);
	}

	public void setRunTimeHour(int hour) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SPORT_RUN_TIME_HOUR, hour).commit();
	}

	public int getRunTimeHour() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_SPORT_RUN_TIME_HOUR, 0);
	}

	public void setRunTimeMin(int min) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SPORT_RUN_TIME_MIN, min).commit();
	}

	public int getRunTimeMin() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_SPORT_RUN_TIME_MIN, 0);
	}

	/******************************* put Sleep *********************************/
	public void setSleepIsNewDay(boolean isNewDay) {
		// Reads back through getSleepIsNewDay, which defaults to true like the sport flag.
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_SLEEP_IS_NEW_DAY, isNewDay).commit();
	}

	public boolean getSleepIsNewDay() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getBoolean(
				KEY_SLEEP_IS_NEW_DAY, true);
	}

	/**
	 * Stored as a plain int with default 0; no range check keeps it within 0 to 100.
	 */
	public void setSleepQualityPerc(int quality) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SLEEP_QUALITY_PERC, quality).commit();
	}

	public int getSleepQualityPerc() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_SLEEP_QUALITY_PERC, 0);
	}

	public void setSleepStartHour(int startHour) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SLEEP_START_HOUR, startHour).commit();
	}

	/**
	 * Defaults to 23, with start minute 0, stop hour 8 and stop minute 0, giving 23:00 to 08:00
	 * when nothing is stored; these match the defaults of the param sleep time strings.
	 */
	public int getSleepStartHour() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_SLEEP_START_HOUR, 23);
	}

	public void setSleepStartMin(int startMin) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SLEEP_START_MIN, startMin).commit();
	}

	public int getSleepStartMin() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_SLEEP_START_MIN, 0);
	}

	public void setSleepStopHour(int stopHour) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SLEEP_STOP_HOUR, stopHour).commit();
	}

	public int getSleepStopHour() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_SLEEP_STOP_HOUR, 8);
	}

	public void setSleepStopMin(int stopMin) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SLEEP_STOP_MIN, stopMin).commit();
	}

	public int getSleepStopMin() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_SLEEP_STOP_MIN, 0);
	}

	/**
	 * Deep and light sleep durations are each split into hour and minute keys, all defaulting to
	 * 0.
	 */
	public void setDeepSleepHour(int hour) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_DEEP_SLEEP_HOUR_LONG, hour).commit();
	}

	public int getDeepSleepHour() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_DEEP_SLEEP_HOUR_LONG, 0);
	}

	public void setDeepSleepMin(int min) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_DEEP_SLEEP_MIN_LONG, min).commit();
	}

	public int getDeepSleepMin() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_DEEP_SLEEP_MIN_LONG, 0);
	}

	public void setLightSleepHour(int hour) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_LIGHT_SLEEP_HOUR_LONG, hour).commit();
	}

	public int getLightSleepHour() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_LIGHT_SLEEP_HOUR_LONG, 0);
	}

	public void setLightSleepMin(int min) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_LIGHT_SLEEP_MIN_LONG, min).commit();
	}

	public int getLightSleepMin() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_LIGHT_SLEEP_MIN_LONG, 0);
	}

	/******************************* param *********************************/
	public void setParamAge(int age) {
		// Stored as a plain int; the getter falls back to 25.
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_AGE, age).commit();
	}

	public int getParamAge() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_AGE, 25);
	}

	public void setParamHighCm(int cm) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_HIGH_CM, cm).commit();
	}

	/**
	 * The defaults 175 cm and 69 inch describe about the same height, since 175 / 2.54 is about
	 * 68.9.
	 */
	public int getParamHighCm() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_HIGH_CM, 175);
	}

	public void setParamHighInch(int inch) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_HIGH_INCH, inch).commit();
	}

	public int getParamHighInch() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_HIGH_INCH, 69);
	}

	public void setParamWalkStrideCm(int walkStrideCm) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_WALK_STRIDE_CM, walkStrideCm).commit();
	}

	/**
	 * Walk stride defaults 50 cm and 20 inch roughly agree (50 / 2.54 is about 19.7); the run
	 * stride defaults are 65 cm and 26 inch (about 25.6).
	 */
	public int getParamWalkStrideCm() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_WALK_STRIDE_CM, 50);
	}

	public void setParamWalkStrideInch(int walkStrideInch) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_WALK_STRIDE_INCH, walkStrideInch).commit();
	}

	public int getParamWalkStrideInch() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_WALK_STRIDE_INCH, 20);
	}

	public void setParamRunStrideCm(int runStrideCm) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_RUN_STRIDE_CM, runStrideCm).commit();
	}

	public int getParamRunStrideCm() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_RUN_STRIDE_CM, 65);
	}

	public void setParamRunStrideInch(int runStrideInch) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_RUN_STRIDE_INCH, runStrideInch).commit();
	}

	public int getParamRunStrideInch() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_RUN_STRIDE_INCH, 26);
	}

	public void setParamWeightKg(int weightKg) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_WEIGHT_KG, weightKg).commit();
	}

	/**
	 * Defaults to 70 kg, the value from which the pound default is derived.
	 */
	public int getParamWeightKg() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_WEIGHT_KG, 70);
	}

	public void setParamWeightLb(int weightLb) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_WEIGHT_LB, weightLb).commit();
	}

	/**
	 * Reads the key twice: the first read, with default 0, only feeds the console output, while
	 * the returned read defaults to 70 * 220 / 100 = 154, the 70 kg default times 2.2 in integer
	 * arithmetic.
	 */
	public int getParamWeightLb() {
		SharedPreferences preferences = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		System.out.println("^^^^^^ getParamWeightLb in Config ^^^^^^");
		int weightllb = preferences.getInt(KEY_PARAM_WEIGHT_LB, 0);
		System.out.println("^^^^^^ the weight LB is ^^^^^:" + weightllb);
		return preferences.getInt(KEY_PARAM_WEIGHT_LB, 70 * 220 / 100);
	}

	/**
	 * Defaults to 100 steps when never set.
	 */
	public int getParamGoalSteps() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_GOAL_STEPS, 100);
	}

	public void setParamGoalSteps(int goalSteps) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_GOAL_STEPS, goalSteps).commit();
	}

	/**
	 * Stored as an int flag rather than a boolean, defaulting to 0.
	 */
	public int getParamSleepOn() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_SLEEP_ON, 0);
	}

	public void setParamSleepOn(int isOn) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_SLEEP_ON, isOn).commit();
	}

	/**
	 * Times are kept as text in the form the defaults show, "23:00" and "08:00"; nothing here
	 * validates or parses them.
	 */
	public String getParamSleepStartTime() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(
				KEY_PARAM_SLEEP_START_TIME, "23:00");
	}

	public void setParamSleepStartTime(String starTime) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(KEY_PARAM_SLEEP_START_TIME, starTime).commit();
	}

	public void setParamSleepStopTime(String stopTime) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(KEY_PARAM_SLEEP_STOP_TIME, stopTime).commit();
	}

	public String getParamSleepStopTime() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(
				KEY_PARAM_SLEEP_STOP_TIME, "08:00");
	}

	public void setParamSittingOn(int isOn) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_SITTING_ON, isOn).commit();
	}

	/**
	 * Int flag with default 0, like the sleep switch.
	 */
	public int getParamSittingOn() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_SITTING_ON, 0);
	}

	/**
	 * The sitting window defaults to "08:00" through "18:00", stored as unparsed strings.
	 */
	public String getParamSittingStartTime() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(
				KEY_PARAM_SITTING_START_TIME, "08:00");
	}

	public void setParamSittingStartTime(String startTime) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(KEY_PARAM_SITTING_START_TIME, startTime).commit();
	}

	public void setParamSittingStopTime(String stopTime) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putString(KEY_PARAM_SITTING_STOP_TIME, stopTime).commit();
	}

	public String getParamSittingStopTime() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(
				KEY_PARAM_SITTING_STOP_TIME, "18:00");
	}

	public void setParamSittingMin(int sittingMin) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PARAM_SITTING_MIN, sittingMin).commit();
	}

	/**
	 * Defaults to 30 minutes.
	 */
	public int getParamSittingMin() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(
				KEY_PARAM_SITTING_MIN, 30);
	}

	/**
	 * Resets 14 sport keys and 5 sleep keys to zero, leaving the new-day flags, sleep start/stop
	 * times and param values unchanged. Each key is written with the type its getter reads,
	 * putLong for steps and putFloat for distances and kcal, since a mismatched type would make
	 * that getter throw ClassCastException. Every put uses its own editor and commit, so this
	 * performs 19 synchronous writes in sequence.
	 */
	public void clearTodaySportSleepConfig() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong(KEY_SPORT_STEPS, 0).commit();
		sharedPreferences.edit().putFloat(KEY_SPORT_KCAL, 0).commit();
		sharedPreferences.edit().putLong(KEY_SPORT_WALK_STEPS, 0).commit();
		sharedPreferences.edit().putFloat(KEY_SPORT_WALK_DIST_KM, 0).commit();
		sharedPreferences.edit().putFloat(KEY_SPORT_WALK_DIST_MILE, 0).commit();
		sharedPreferences.edit().putFloat(KEY_SPORT_WALK_KCAL, 0).commit();
		sharedPreferences.edit().putInt(KEY_SPORT_WALK_TIME_HOUR, 0).commit();
		sharedPreferences.edit().putInt(KEY_SPORT_WALK_TIME_MIN, 0).commit();
		sharedPreferences.edit().putLong(KEY_SPORT_RUN_STEPS, 0).commit();
		sharedPreferences.edit().putFloat(KEY_SPORT_RUN_DIST_KM, 0).commit();
		sharedPreferences.edit().putFloat(KEY_SPORT_RUN_DIST_MILE, 0).commit();
		sharedPreferences.edit().putFloat(KEY_SPORT_RUN_KCAL, 0).commit();
		sharedPreferences.edit().putInt(KEY_SPORT_RUN_TIME_HOUR, 0).commit();
		sharedPreferences.edit().putInt(KEY_SPORT_RUN_TIME_MIN, 0).commit();

		sharedPreferences.edit().putInt(KEY_SLEEP_QUALITY_PERC, 0).commit();
		sharedPreferences.edit().putInt(KEY_DEEP_SLEEP_HOUR_LONG, 0).commit();
		sharedPreferences.edit().putInt(KEY_DEEP_SLEEP_MIN_LONG, 0).commit();
		sharedPreferences.edit().putInt(KEY_LIGHT_SLEEP_HOUR_LONG, 0).commit();
		sharedPreferences.edit().putInt(KEY_LIGHT_SLEEP_MIN_LONG, 0).commit();
	}

	/**
	 * Performs the same five sleep resets as the end of clearTodaySportSleepConfig, leaving sport
	 * totals alone.
	 */
	public void clearTodaySleepConfig() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				TABLE_MANAGER, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(KEY_SLEEP_QUALITY_PERC, 0).commit();
		sharedPreferences.edit().putInt(KEY_DEEP_SLEEP_HOUR_LONG, 0).commit();
		sharedPreferences.edit().putInt(KEY_DEEP_SLEEP_MIN_LONG, 0).commit();
		sharedPreferences.edit().putInt(KEY_LIGHT_SLEEP_HOUR_LONG, 0).commit();
		sharedPreferences.edit().putInt(KEY_LIGHT_SLEEP_MIN_LONG, 0).commit();
	}
	
	/**
	 * No method here stores false for this key; only clearPreference removes it, after which it
	 * reads false again.
	 */
	public void agreePrivacypolicy(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(KEY_PRIVACYPOLICY_ENABLE, true).commit();
	}
	
	/**
	 * Reads false until agreePrivacypolicy has been called.
	 */
	public boolean privacyPolicyEnble(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(KEY_PRIVACYPOLICY_ENABLE, false);
	}
	
	
}
