/*
 * Static tables of chat and mail apps, built once by the static initialiser when the class loads.
 * Each AppInfo instance pairs a resource id with an app name. appData lists short keys with their
 * category code, and appMap maps Android package names to keys.
 */
package com.briviro.leap.app;

import java.util.ArrayList;
import java.util.HashMap;

public class AppInfo {
	/**
	 * Category codes stored in AppData.type; only CHAT and MAIL appear in the table built below.
	 */
	public static final int PHONE = 1;
	public static final int MAIL = 2;
	public static final int CHAT = 3;
	public static final int EVENT = 4;

	public String appName;
	public int resId;

	public static class AppData{
		public int type;
		public String dispName;
		public int resId;
		public AppData(int type, int resId, String dispName){
			this.type = type;
			this.resId = resId;
			this.dispName = dispName;
		}
	}

	private static HashMap<String, String> appMap;
	private static ArrayList<AppData> appData;

	public AppInfo(int resId, String appName) {
		this.resId = resId;
		this.appName = appName;
	}

	static {
		// Every entry in this list carries resId 0, so it supplies only a category and a key.
		appData = new ArrayList<AppData>();
		// chat
		appData.add(new AppData(AppInfo.CHAT, 0, "qq"));
		appData.add(new AppData(AppInfo.CHAT, 0, "mm"));
		appData.add(new AppData(AppInfo.CHAT, 0, "skype"));
		appData.add(new AppData(AppInfo.CHAT, 0, "weibo"));
		appData.add(new AppData(AppInfo.CHAT, 0, "tweibo"));
		appData.add(new AppData(AppInfo.CHAT, 0, "facebook"));
		appData.add(new AppData(AppInfo.CHAT, 0, "twitter"));
		appData.add(new AppData(AppInfo.CHAT, 0, "whatsapp"));
		appData.add(new AppData(AppInfo.CHAT, 0, "message"));

		appData.add(new AppData(AppInfo.MAIL, 0, "mail"));
		appData.add(new AppData(AppInfo.MAIL, 0, "gmail"));

		appMap = new HashMap<String,String>();

		//QQ
		appMap.put("com.tencent.mobileqq","qq");
		//Wechat
		appMap.put("com.tencent.mm","mm");
		//Skype
		appMap.put("com.skype.rover","skype");
		//Weibo
		appMap.put("com.sina.weibo","weibo");

		appMap.put("com.tencent.WBlog","tblog");

		appMap.put("com.facebook.katana","facebook");
		appMap.put("com.twitter.android","twitter");
		appMap.put("com.whatsapp","whatsapp");
		appMap.put("com.android.mms","message");
		// Two packages map to the key message, so the map is many-to-one and cannot be inverted to
		// a single package.
		appMap.put("com.google.android.talk","message");
		appMap.put("com.android.email","mail");
		appMap.put("com.google.android.gm","gmail");
	}


}
