/*
 * Plain holder for one chrono record: chrono id and number, lap number, a split/pause flag, and
 * the time broken into hour, minute, second, msec and rmsec parts, all as strings. SplitAdapter
 * and OnlySplitAdapter read isSplit to choose labels and colours, parse lapNumber to match fsNo
 * and slNo, and pass whole entries to Tools for the time text.
 */
package com.briviro.leap.util;

public class SplitInfo {

	private String chronoId;
	private String chronoNumber;
	/**
	 * The adapters parse this with Integer.parseInt for colour matching, so it needs decimal
	 * digits for a row to take the fsNo or slNo colour.
	 */
	private String lapNumber;
	private String isSplit; // "1" is a split, anything else is a pause

	/**
	 * The time parts are stored as given, with no parsing or range check. Formatting happens where
	 * the entry is handed to Tools.
	 */
	private String splitHour;
	private String splitMin;
	private String splitSec;
	private String splitMsec;
	private String splitRmsec;

	public String getChronoId() {
		return chronoId;
	}

	public void setChronoId(String chronoId) {
		this.chronoId = chronoId;
	}

	/**
	 * All nine parameters are strings taken in field order, so swapping two arguments still
	 * compiles and puts values into the wrong fields.
	 */
	public SplitInfo(String chronoId, String chronoNumber, String lapNumber,
			String isSplit, String splitHour, String splitMin, String splitSec,
			String splitMsec, String splitRmsec) {
		this.chronoId = chronoId;
		this.chronoNumber = chronoNumber;
		this.lapNumber = lapNumber;
		this.isSplit = isSplit;
		this.splitHour = splitHour;
		this.splitMin = splitMin;
		this.splitSec = splitSec;
		this.splitMsec = splitMsec;
		this.splitRmsec = splitRmsec;

	}

	public String getChronoNumber() {
		return chronoNumber;
	}

	public void setChronoNumber(String chronoNumber) {
		this.chronoNumber = chronoNumber;
	}

	public String getLapNumber() {
		return lapNumber;
	}

	public void setLapNumber(String lapNumber) {
		this.lapNumber = lapNumber;
	}

	public String getIsSplit() {
		return isSplit;
	}

	public void setIsSplit(String isSplit) {
		this.isSplit = isSplit;
	}

	public String getSplitHour() {
		return splitHour;
	}

	public void setSplitHour(String splitHour) {
		this.splitHour = splitHour;
	}

	public String getSplitMin() {
		return splitMin;
	}

	public void setSplitMin(String splitMin) {
		this.splitMin = splitMin;
	}

	public String getSplitSec() {
		return splitSec;
	}

	public void setSplitSec(String splitSec) {
		this.splitSec = splitSec;
	}

	public String getSplitMsec() {
		return splitMsec;
	}

	public void setSplitMsec(String splitMsec) {
		this.splitMsec = splitMsec;
	}

	public String getSplitRmsec() {
		return splitRmsec;
	}

	public void setSplitRmsec(String splitRmsec) {
		this.splitRmsec = splitRmsec;
	}
}
