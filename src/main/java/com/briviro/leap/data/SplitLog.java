/*
 * Writes and deletes split timing rows through the content provider registered for
 * com.briviro.leap.data. addSplit packs nine caller-supplied strings into ContentValues keyed by
 * the Split column names and inserts them at Split.CONTENT_URI. removeSplit deletes every row
 * whose split_chrono_id matches. Split holds the table name, URIs and column names that callers
 * and the provider share.
 */
package com.briviro.leap.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class SplitLog {

	public static final String AUTHORITY = "com.briviro.leap.data";

	/**
	 * Every timing field is passed and stored as a string, unparsed. The result is whatever Uri
	 * the resolver's insert returns, which is null if the provider does not create a row.
	 */
	public static Uri addSplit(Context context, String chronoId,
			String chronoNumber, String lapNumber, String isSplit, String h, String m,
			String s, String ms, String rms) {
		ContentResolver cr = context.getContentResolver();

		// The capacity of 9 matches the nine puts below.
		ContentValues values = new ContentValues(9);
		values.put(Split.SPLIT_CHRONO_ID, chronoId);
		values.put(Split.SPLIT_CHRONO_NUMBER, chronoNumber);
		values.put(Split.SPLIT_LAP_NUMBER, lapNumber);
		values.put(Split.SPLIT_IS_SPLIT, isSplit);
		values.put(Split.SPLIT_HOUR, h);
		values.put(Split.SPLIT_MIN, m);
		values.put(Split.SPLIT_SEC, s);
		values.put(Split.SPLIT_MSEC, ms);
		values.put(Split.SPLIT_RMSEC, rms);

		Uri effUri = cr.insert(Split.CONTENT_URI, values);

		System.out
				.println("&&&&&&& userData inserted into chronoLog &&&&&&&&&");
		return effUri;
	}

	/**
	 * Removes every split of one chrono in a single call; when nothing matches, no row is touched.
	 */
	public static void removeSplit(Context context, String chronoId) {
		ContentResolver cr = context.getContentResolver();

		// The column is written out literally here, so it must stay equal to Split.SPLIT_CHRONO_ID
		// if that constant changes.
		String selectionClause = "split_chrono_id = ? ";

		String[] args = { chronoId };
		cr.delete(Split.CONTENT_URI, selectionClause, args);
	}

	public static final class Split implements BaseColumns {

		public static final String TABLE_NAME = "splitlog";

		private static final String PATH_NOTES = "/split";

		public static final int NOTE_ID_PATH_POSITION = 1;

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES);
		public static final Uri CONTENT_URI_ID = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES + "/#");
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES + "/");

		public static final String DEFAULT_SORT_ORDER = "date DESC";

		public static final String SPLIT_CHRONO_ID = "split_chrono_id";
		public static final String SPLIT_CHRONO_NUMBER = "split_chrono_number";
		public static final String SPLIT_LAP_NUMBER = "split_lap_number";
		/**
		 * Unlike the other columns, this name has a chrono_ prefix, and the table's column must
		 * use that exact string.
		 */
		public static final String SPLIT_IS_SPLIT = "chrono_is_split";
		public static final String SPLIT_HOUR = "split_hour";
		public static final String SPLIT_MIN = "split_min";
		public static final String SPLIT_SEC = "split_sec";
		public static final String SPLIT_MSEC = "split_msec";
		public static final String SPLIT_RMSEC = "split_rmsec";
	}
}
