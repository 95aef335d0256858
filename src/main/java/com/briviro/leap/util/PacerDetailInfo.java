/*
 * Serializable holder for one pacer detail entry: its id, mode, frequency index, minutes, seconds
 * and a pacer id, all kept as strings. It also carries a checked flag, which PacerDetailAdapter
 * reads when its rows are checkable.
 */
package com.briviro.leap.util;

import java.io.Serializable;

public class PacerDetailInfo implements Serializable {

	private String id;
	private String mulMode;
	/**
	 * PacerDetailAdapter parses this with Integer.parseInt and uses it as an array index, so it
	 * must hold decimal digits in range.
	 */
	private String freqIndex;
	private String paramMin;
	private String paramSec;
	private String pacerId;
	/**
	 * The constructor does not take this flag. It starts false and changes only through
	 * setChecked.
	 */
	private boolean isChecked = false;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public PacerDetailInfo(String id, String multMode, String freqIndex,
			String paramMin, String paramSec, String pacerId) {
		super();
		this.id = id;
		// The mode goes through its setter, while the other fields are assigned directly. The
		// result is the same because setMulMode only stores the value.
		this.setMulMode(multMode);
		this.freqIndex = freqIndex;
		this.paramMin = paramMin;
		this.paramSec = paramSec;
		this.pacerId = pacerId;
	}

	public String getFreqIndex() {
		return freqIndex;
	}

	public void setFreqIndex(String freqIndex) {
		this.freqIndex = freqIndex;
	}

	public String getParamMin() {
		return paramMin;
	}

	public void setParamMin(String paramMin) {
		this.paramMin = paramMin;
	}

	public String getParamSec() {
		return paramSec;
	}

	public void setParamSec(String paramSec) {
		this.paramSec = paramSec;
	}

	public String getPacerId() {
		return pacerId;
	}

	public void setPacerId(String pacerId) {
		this.pacerId = pacerId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMulMode() {
		return mulMode;
	}

	public void setMulMode(String mulMode) {
		this.mulMode = mulMode;
	}
}
