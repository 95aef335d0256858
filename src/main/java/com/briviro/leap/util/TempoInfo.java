/*
 * A Serializable record for one tempo entry. It holds an id, the owning user's id, a date and time
 * split into six strings, and a value split into two strings that TempoAdapter joins with a dot.
 * It also keeps a separate combined date-time string, an optional UserInfo and a checked flag. The
 * constructor sets every string field, while the user stays null until setUser is called and
 * checked starts false.
 */
package com.briviro.leap.util;

import java.io.Serializable;

public class TempoInfo implements Serializable{

	private String id;
	/**
	 * Left null by the constructor. Serializing a record with a user attached also serializes this
	 * UserInfo, so that step succeeds only if UserInfo is itself Serializable.
	 */
	private UserInfo user;
	private String userId;
	private String tempoYear;
	private String tempoMonth;
	private String tempoDay;
	private String tempoHour;
	private String tempoMin;
	private String tempoSec;
	private String tempoNumber;
	private String tempoPoint;
	/**
	 * Held apart from the six date and time parts; each setter changes only its own field, so
	 * nothing here keeps the two forms in step.
	 */
	private String tempoDateTime;
	/**
	 * Read by TempoAdapter only while the adapter is checkable, to choose between the on and off
	 * check images.
	 */
	private boolean checked = false;
	
	/**
	 * The values are stored without any check. A null part would show as the text "null" when
	 * TempoAdapter concatenates it.
	 */
	public TempoInfo(String id, String uid, String year, String month, String day, String hour, String min, String sec, String number, String point, String datetime) {
		this.id = id;
		this.userId = uid;
		this.tempoYear = year;
		this.tempoMonth = month;
		this.tempoDay = day;
		this.tempoHour = hour;
		this.tempoMin = min;
		this.tempoSec = sec;
		this.tempoNumber = number;
		this.tempoPoint = point;
		this.tempoDateTime = datetime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getTempoDateTime() {
		return tempoDateTime;
	}

	public void setTempoDateTime(String tempoDateTime) {
		this.tempoDateTime = tempoDateTime;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTempoYear() {
		return tempoYear;
	}

	public void setTempoYear(String tempoYear) {
		this.tempoYear = tempoYear;
	}

	public String getTempoMonth() {
		return tempoMonth;
	}

	public void setTempoMonth(String tempoMonth) {
		this.tempoMonth = tempoMonth;
	}

	public String getTempoDay() {
		return tempoDay;
	}

	public void setTempoDay(String tempoDay) {
		this.tempoDay = tempoDay;
	}

	public String getTempoHour() {
		return tempoHour;
	}

	public void setTempoHour(String tempoHour) {
		this.tempoHour = tempoHour;
	}

	public String getTempoMin() {
		return tempoMin;
	}

	public void setTempoMin(String tempoMin) {
		this.tempoMin = tempoMin;
	}

	public String getTempoSec() {
		return tempoSec;
	}

	public void setTempoSec(String tempoSec) {
		this.tempoSec = tempoSec;
	}

	public String getTempoNumber() {
		return tempoNumber;
	}

	public void setTempoNumber(String tempoNumber) {
		this.tempoNumber = tempoNumber;
	}

	public String getTempoPoint() {
		return tempoPoint;
	}

	public void setTempoPoint(String tempoPoint) {
		this.tempoPoint = tempoPoint;
	}
}
