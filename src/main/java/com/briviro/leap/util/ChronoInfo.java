/*
 * Holds one stored chronometer record as strings: an owner id and optional UserInfo, lap and count
 * values, and the start date and time in separate parts. It also keeps three groups of
 * hour/min/sec/msec/rmsec values tagged fs, sl and avg, a distance with its unit, and a dateTime
 * string. The long constructor fills every string field in parameter order but leaves user null
 * and checked false, so callers attach the user with setUser afterwards. ChronoAdapter reads user,
 * userId, the start parts, lapsCount and checked to draw a row.
 */
package com.briviro.leap.util;

import java.io.Serializable;

/**
 * equals and hashCode are not overridden, so List.remove in ChronoAdapter.removeItem matches only
 * the same instance, not a record with equal fields. Serializing an instance with a non-null user
 * needs UserInfo to be serializable too.
 */
public class ChronoInfo implements Serializable{
	private String id;
	/**
	 * Not set by either constructor; stays null until setUser, which makes ChronoAdapter show the
	 * fallback name.
	 */
	private UserInfo user;

	/**
	 * Selection flag for the adapter's checkable mode; it chooses between the checked_on and
	 * checked_off images.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Declared after its accessors, which Java allows; the initializer makes it start false under
	 * both constructors.
	 */
	private boolean checked = false;
	private String chronoCount;
	/**
	 * Kept as a String so TextView.setText in ChronoAdapter takes the text overload; an int here
	 * would be read as a string resource id.
	 */
	private String lapsCount;
	private String userId;
	
	/**
	 * The six start parts are joined by ChronoAdapter as year-month-day hour:min:sec, with each
	 * part after the year passed through Tools.getString00FromString.
	 */
	private String chronoYear;
	private String chronoMonth;
	private String chronoDay;
	private String chronoHour;
	private String chronoMin;
	private String chronoSec;
	
	private String fsNo;
	private String slNo;
	/**
	 * The fs group, like the sl and avg groups below, stores its five parts separately and never
	 * combines them within this class.
	 */
	private String hour_fs;
	private String min_fs;
	private String sec_fs;
	private String msec_fs;
	private String rmsec_fs;
	
	private String hour_sl;
	private String min_sl;
	private String sec_sl;
	private String msec_sl;
	private String rmsec_sl;

	private String hour_avg;
	private String min_avg;
	private String sec_avg;
	private String msec_avg;
	private String rmsec_avg;
	
	private String distanceValue;
	private String distanceUnit;

	private String dateTime;
	
	
	public ChronoInfo() {
		super();
	}
	/**
	 * Parameters map one to one onto fields in declaration order, except user and checked, which
	 * are not taken. Swapping two adjacent arguments compiles silently because all thirty are
	 * Strings.
	 */
	public ChronoInfo(String id, String chrono_count, String laps_count, String user_id, String chrono_year,
			String chrono_month, String chrono_day, String chrono_hour, String chrono_minute, String chrono_second,
			String fsNo, String sl_no
			,String hour_fs, String min_fs, String sec_fs, String msec_fs, String rmsec_fs,
			String hour_sl, String min_sl, String sec_sl, String msec_sl, String rmsec_sl,
			String hour_avg, String min_avg, String sec_avg, String msec_avg, String rmsec_avg,
			String distance_value, String distance_unit, String date_time) {
		super();
		this.id = id;
		this.chronoCount = chrono_count;
		this.lapsCount = laps_count;
		this.userId = user_id;
		this.chronoYear = chrono_year;
		this.chronoMonth = chrono_month;
		this.chronoDay = chrono_day;
		this.chronoHour = chrono_hour;
		this.chronoMin = chrono_minute;
		this.chronoSec = chrono_second;
		this.fsNo = fsNo;
		this.slNo = sl_no;
		this.hour_fs = hour_fs;
		this.min_fs = min_fs;
		this.sec_fs = sec_fs;
		this.msec_fs = msec_fs;
		this.rmsec_fs = rmsec_fs;
		this.hour_sl = hour_sl;
		this.min_sl = min_sl;
		this.sec_sl = sec_sl;
		this.msec_sl = msec_sl;
		this.rmsec_sl = rmsec_sl;
		this.hour_avg = hour_avg;
		this.min_avg = min_avg;
		this.sec_avg = sec_avg;
		this.msec_avg = msec_avg;
		this.rmsec_avg = rmsec_avg;
		this.distanceValue = distance_value;
		this.distanceUnit = distance_unit;
		this.dateTime = date_time;
	}
	

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getFsNo() {
		return fsNo;
	}
	public void setFsNo(String fsNo) {
		this.fsNo = fsNo;
	}

	/**
	 * Returns null for records built with either constructor until setUser is called.
	 */
	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getChronoCount() {
		return chronoCount;
	}

	public void setChronoCount(String chrono_count) {
		this.chronoCount = chrono_count;
	}

	public String getLapsCount() {
		return lapsCount;
	}

	public void setLapsCount(String laps_count) {
		this.lapsCount = laps_count;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String user_id) {
		this.userId = user_id;
	}

	public String getChronoYear() {
		return chronoYear;
	}

	public void setChronoYear(String chrono_year) {
		this.chronoYear = chrono_year;
	}

	public String getChronoMonth() {
		return chronoMonth;
	}

	public void setChronoMonth(String chrono_month) {
		this.chronoMonth = chrono_month;
	}

	public String getChronoDay() {
		return chronoDay;
	}

	public void setChronoDay(String chrono_day) {
		this.chronoDay = chrono_day;
	}

	public String getChronoHour() {
		return chronoHour;
	}

	public void setChronoHour(String chrono_hour) {
		this.chronoHour = chrono_hour;
	}

	public String getChronoMin() {
		return chronoMin;
	}

	public void setChronoMin(String chrono_min) {
		this.chronoMin = chrono_min;
	}

	public String getChronoSec() {
		return chronoSec;
	}

	public void setChronoSec(String chrono_sec) {
		this.chronoSec = chrono_sec;
	}

	public String getSlNo() {
		return slNo;
	}

	public void setSlNo(String sl_no) {
		this.slNo = sl_no;
	}

	public String getHour_fs() {
		return hour_fs;
	}

	public void setHour_fs(String hour_fs) {
		this.hour_fs = hour_fs;
	}

	public String getMin_fs() {
		return min_fs;
	}

	public void setMin_fs(String min_fs) {
		this.min_fs = min_fs;
	}

	public String getSec_fs() {
		return sec_fs;
	}

	public void setSec_fs(String sec_fs) {
		this.sec_fs = sec_fs;
	}

	public String getMsec_fs() {
		return msec_fs;
	}

	public void setMsec_fs(String msec_fs) {
		this.msec_fs = msec_fs;
	}

	public String getRmsec_fs() {
		return rmsec_fs;
	}

	public void setRmsec_fs(String rmsec_fs) {
		this.rmsec_fs = rmsec_fs;
	}

	public String getHour_sl() {
		return hour_sl;
	}

	public void setHour_sl(String hour_sl) {
		this.hour_sl = hour_sl;
	}

	public String getMin_sl() {
		return min_sl;
	}

	public void setMin_sl(String min_sl) {
		this.min_sl = min_sl;
	}

	public String getSec_sl() {
		return sec_sl;
	}

	public void setSec_sl(String sec_sl) {
		this.sec_sl = sec_sl;
	}

	public String getMsec_sl() {
		return msec_sl;
	}

	public void setMsec_sl(String msec_sl) {
		this.msec_sl = msec_sl;
	}

	public String getRmsec_sl() {
		return rmsec_sl;
	}

	public void setRmsec_sl(String rmsec_sl) {
		this.rmsec_sl = rmsec_sl;
	}

	public String getHour_avg() {
		return hour_avg;
	}

	public void setHour_avg(String hour_avg) {
		this.hour_avg = hour_avg;
	}

	public String getMin_avg() {
		return min_avg;
	}

	public void setMin_avg(String min_avg) {
		this.min_avg = min_avg;
	}

	public String getSec_avg() {
		return sec_avg;
	}

	public void setSec_avg(String sec_avg) {
		this.sec_avg = sec_avg;
	}

	public String getMsec_avg() {
		return msec_avg;
	}

	public void setMsec_avg(String msec_avg) {
		this.msec_avg = msec_avg;
	}

	public String getRmsec_avg() {
		return rmsec_avg;
	}

	public void setRmsec_avg(String rmsec_avg) {
		this.rmsec_avg = rmsec_avg;
	}

	public String getDistanceValue() {
		return distanceValue;
	}

	public void setDistanceValue(String distanceValue) {
		this.distanceValue = distanceValue;
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}
	
	
}
