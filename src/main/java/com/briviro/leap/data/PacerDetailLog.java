/*
 * Provides static helpers that write rows of the pacerdetaillog table through the content
 * resolver, plus the column names and URIs that address that table. Each helper builds a
 * ContentValues from its arguments and sends it to the table's content URI, where the provider
 * resolves the path to the table. Updates and deletes pick rows with a bound ? argument.
 */
package com.briviro.leap.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class PacerDetailLog {
	public static final String AUTHORITY = "com.briviro.leap.data";

	public static final class PacerDetail implements BaseColumns {

		private static final String PATH_NOTES = "/pacerdetail";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES);

		public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES + "/");

		public static final Uri CONTENT_URI_ID = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES + "/#");

		/**
		 * These strings must match the column names in the CREATE TABLE statement and the
		 * provider's projection map.
		 */
		public static final String PACERDETAIL_MUL_MODE = "mul_mode";
		public static final String PACERDETAIL_FREQ_INDEX = "freq_index";
		public static final String PACERDETAIL_PARAM_MIN = "param_min";
		public static final String PACERDETAIL_PARAM_SEC = "param_sec";
		public static final String PACERDETAIL_PACER_ID = "pacer_id";

		public static final String DEFAULT_SORT_ORDER = "date DESC";

		/**
		 * Index of the id in getPathSegments() of an id URI: for /pacerdetail/12 the segments are
		 * pacerdetail and 12.
		 */
		public static final int NOTE_ID_PATH_POSITION = 1;

		/**
		 * The provider uses this for all four operations, so it must equal the name in CREATE
		 * TABLE.
		 */
		public static final String TABLE_NAME = "pacerdetaillog";
	}

	/**
	 * Returns the URI of the new row; the provider throws SQLException if the row cannot be
	 * stored.
	 */
	public static Uri addPacerDetail(Context context, String mulMode,
			String freq, String paramMin, String paramSec, String pacerId) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues userValues = new ContentValues(5);

		userValues.put(PacerDetail.PACERDETAIL_MUL_MODE, mulMode);
		userValues.put(PacerDetail.PACERDETAIL_FREQ_INDEX, freq);
		userValues.put(PacerDetail.PACERDETAIL_PARAM_MIN, paramMin);
		userValues.put(PacerDetail.PACERDETAIL_PARAM_SEC, paramSec);
		userValues.put(PacerDetail.PACERDETAIL_PACER_ID, pacerId);
		Uri uri = contentResolver.insert(PacerDetail.CONTENT_URI, userValues);
		System.out
				.println("&&&&&&& userData inserted into pacerDetaillog &&&&&&&&&");
		return uri;
	}

	/**
	 * userDatas must hold at least three entries in the order freq_index, param_min, param_sec; a
	 * shorter array throws ArrayIndexOutOfBoundsException. mul_mode and pacer_id stay as they
	 * were.
	 */
	public static void updatePacerDetail(Context context, String id,
			String[] userDatas) {
		System.out
				.println("^^^^^updateUser ^^^^ in UserLog^^^^^");
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues(3);
		values.put(PacerDetail.PACERDETAIL_FREQ_INDEX, userDatas[0]);
		values.put(PacerDetail.PACERDETAIL_PARAM_MIN, userDatas[1]);
		values.put(PacerDetail.PACERDETAIL_PARAM_SEC, userDatas[2]);

		// Because _id is the primary key, at most one row changes; the provider notifies the table
		// URI only if one did.
		contentResolver.update(PacerDetail.CONTENT_URI, values, "_id = ?",
				new String[] { id });
	}
	
	public static void updatePacerMulMode(Context context, String id,
			String mulMode ) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues(1);
		values.put(PacerDetail.PACERDETAIL_MUL_MODE, mulMode);

		contentResolver.update(PacerDetail.CONTENT_URI, values, "_id = ?",
				new String[] { id });
	}

	public static void removePacerDetail(Context context, String id) {
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(PacerDetail.CONTENT_URI, "_id = ? ",
				new String[] { id });
	}

	/**
	 * Removes every detail row whose pacer_id equals the argument, which may be many or none.
	 */
	public static void removePacerDetailByPacerId(Context context, String pacerId) {
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(PacerDetail.CONTENT_URI, "pacer_id = ? ",
				new String[] { pacerId });
	}
}
