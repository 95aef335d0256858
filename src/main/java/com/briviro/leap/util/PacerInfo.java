package com.briviro.leap.util;

import java.io.Serializable;

/**
 * One row of the pacer table. Passed between activities as a Serializable extra.
 */
public class PacerInfo implements Serializable {

	private String id;
	private String pacerName;
	/**
	 * Selection state for checkable lists. It starts false and the constructor does not set it.
	 */
	private boolean isChecked = false;

	public PacerInfo(String id, String pacerName) {
		this.id = id;
		this.pacerName = pacerName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getId() {
		return id;
	}

	public String getPacerName() {
		return pacerName;
	}

	public void setPacerName(String pacerName) {
		this.pacerName = pacerName;
	}
}
