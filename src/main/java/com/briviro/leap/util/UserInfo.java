/*
 * Holds one user row's record id, user id, name and picture bytes, plus a selection flag that no
 * constructor sets.
 */
package com.briviro.leap.util;

import java.io.Serializable;

/**
 * One row of the user table. Passed between activities as a Serializable extra.
 */
public class UserInfo implements Serializable {

	private String id;
	private String userId;
	private String userName;
	private byte[] img;
	private boolean isChecked = false;

	/**
	 * Leaves every string and the picture null until the setters fill them.
	 */
	public UserInfo() {
	}

	public UserInfo(String id, String userId, String userName, byte[] img) {
		this.id = id;
		this.userId = userId;
		this.userName = userName;
		this.img = img;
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

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns the stored array itself, so changing its bytes changes this object; setImg likewise
	 * keeps the caller's array.
	 */
	public byte[] getImg() {
		return img;
	}

	public void setImg(byte[] img) {
		this.img = img;
	}
}
