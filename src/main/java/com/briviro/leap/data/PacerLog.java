/*
 * Provides static helpers that add, rename and remove rows of the pacerlog table through the
 * content resolver, together with the URIs and column name that address it. Each call builds
 * ContentValues or a bound _id = ? selection and sends it to the table URI, which the provider
 * routes to pacerlog.
 */
package com.briviro.leap.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class PacerLog {
	public static final String AUTHORITY = "com.briviro.leap.data";

	public static final class Pacer implements BaseColumns {

		private static final String PATH_NOTES = "/pacer";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES);

		public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES + "/");

		public static final Uri CONTENT_URI_ID = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES + "/#");

		public static final String PACER_NAME = "pacer_name";

		public static final String DEFAULT_SORT_ORDER = "date DESC";

		public static final int NOTE_ID_PATH_POSITION = 1;

		public static final String TABLE_NAME = "pacerlog";

	}

	public static Uri addPacer(Context context, String pacerName) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues userValues = new ContentValues(1);

		userValues.put(Pacer.PACER_NAME, pacerName);
		return contentResolver.insert(Pacer.CONTENT_URI, userValues);
	}

	/**
	 * Changes only pacer_name of the row whose _id equals id; an id with no row changes nothing.
	 */
	public static void updatePacer(Context context, String id, String pacerName) {
		System.out
				.println("^^^^^updateUser ^^^^ in UserLog^^^^^");
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues(1);
		values.put(Pacer.PACER_NAME, pacerName);

		contentResolver.update(Pacer.CONTENT_URI, values, "_id = ?",
				new String[] { id });
	}

	/**
	 * Removes at most one row, the one whose _id equals id; other tables are not touched.
	 */
	public static void removePacer(Context context, String id) {
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(Pacer.CONTENT_URI, "_id = ? ",
				new String[] { id });
	}
}
