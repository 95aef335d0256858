/*
 * Inserts, updates and deletes tempo rows through the content provider for com.briviro.leap.data.
 * addTempo and updateTempo write the same nine caller-supplied strings. They also add
 * tempo_date_time, a millisecond timestamp for local midnight of the given year, month and day,
 * which gives each row one numeric value for its day. updateTempo and removeTempo match rows on
 * the _id column. Tempo holds the table name, URIs and column names.
 */
package com.briviro.leap.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Calendar;

public class TempoLog {

	public static final String AUTHORITY = "com.briviro.leap.data";

	// Add new tempo data
	public static Uri addTempo(Context context, String tempoUserId, String tempoYear, String tempoMonth,
			String tempoDay, String tempoHour, String tempoMin, String tempoSec, String tempoNumber, String tempoPoint) {
		// Year, month and day must parse as integers. Otherwise Integer.parseInt throws
		// NumberFormatException before the insert, and nothing is written. Hour, minute and second
		// are stored without being parsed.
		ContentResolver cr = context.getContentResolver();

		ContentValues values = new ContentValues(10);
		values.put(Tempo.TEMPO_USER_ID, tempoUserId);
		values.put(Tempo.TEMPO_YEAR, tempoYear);
		values.put(Tempo.TEMPO_MONTH, tempoMonth);
		values.put(Tempo.TEMPO_DAY, tempoDay);
		values.put(Tempo.TEMPO_HOUR, tempoHour);
		values.put(Tempo.TEMPO_MIN, tempoMin);
		values.put(Tempo.TEMPO_SEC, tempoSec);
		values.put(Tempo.TEMPO_NUMBER, tempoNumber);
		values.put(Tempo.TEMPO_POINT, tempoPoint);
		
		// getInstance starts from the current moment in the default time zone, so every field
		// below the day is reset. That way the timestamp depends only on the date passed in.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(tempoYear));
		// Calendar months are zero-based, so a tempoMonth of "3" becomes 2.
		calendar.set(Calendar.MONTH, Integer.parseInt(tempoMonth) -  1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tempoDay));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// Without this line the current millisecond from getInstance would remain, and two rows
		// for the same day would get different timestamps.
		calendar.set(Calendar.MILLISECOND, 0);
		// The epoch milliseconds are stored as text. Any hour, minute or second passed in has no
		// effect on this value.
		String timeString = Long.toString(calendar.getTimeInMillis());
		values.put(Tempo.TEMPO_DATE_TIME, timeString);

		Uri effUri = cr.insert(Tempo.CONTENT_URI, values);

		System.out.println("&&&&&&& tempoData inserted into tempoLog &&&&&&&&&");
		return effUri;
	}
	
	/**
	 * Replaces every stored field of the row whose _id equals tempoId, including the user id.
	 * Unparseable year, month or day strings throw before update is called.
	 */
	public static void updateTempo(Context context, String tempoId, String tempoUserId, String tempoYear, String tempoMonth,
			String tempoDay, String tempoHour, String tempoMin, String tempoSec, String tempoNumber, String tempoPoint) {
		ContentResolver cr = context.getContentResolver();

		ContentValues values = new ContentValues(10);
		values.put(Tempo.TEMPO_USER_ID, tempoUserId);
		values.put(Tempo.TEMPO_YEAR, tempoYear);
		values.put(Tempo.TEMPO_MONTH, tempoMonth);
		values.put(Tempo.TEMPO_DAY, tempoDay);
		values.put(Tempo.TEMPO_HOUR, tempoHour);
		values.put(Tempo.TEMPO_MIN, tempoMin);
		values.put(Tempo.TEMPO_SEC, tempoSec);
		values.put(Tempo.TEMPO_NUMBER, tempoNumber);
		values.put(Tempo.TEMPO_POINT, tempoPoint);
		// tempo_date_time follows the new day, as in addTempo.
		Calendar calendar = Calendar.getInstance();
		// The six-argument set covers year through second but leaves MILLISECOND alone, which is
		// why the next line clears it.
		calendar.set(Integer.parseInt(tempoYear), Integer.parseInt(tempoMonth) - 1, Integer.parseInt(tempoDay), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		values.put(Tempo.TEMPO_DATE_TIME, Long.toString(calendar.getTimeInMillis()));

		// "_id" is the BaseColumns._ID column that Tempo inherits.
		String selectionClause = "_id = ? ";

		String[] args = { tempoId };
		cr.update(Tempo.CONTENT_URI, values, selectionClause, args);
	}
	
	/**
	 * Deletes only the row with that _id.
	 */
	public static void removeTempo(Context context, String tempoId) {
		ContentResolver cr = context.getContentResolver();

		String selectionClause = "_id = ? ";

		String[] args = { tempoId };
		cr.delete(Tempo.CONTENT_URI, selectionClause, args);
	}


	public static final class Tempo implements BaseColumns {

		public static final String TABLE_NAME = "tempolog";

		private static final String PATH_NOTES = "/tempo";

		public static final int NOTE_ID_PATH_POSITION = 1;

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES);
		public static final Uri CONTENT_URI_ID = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES + "/#");
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES + "/");

		public static final String DEFAULT_SORT_ORDER = "date DESC";

		public static final String TEMPO_USER_ID = "tempo_user_id";
		/**
		 * Holds the midnight epoch milliseconds as a string, written by addTempo and updateTempo.
		 */
		public static final String TEMPO_DATE_TIME = "tempo_date_time";
		public static final String TEMPO_YEAR = "tempo_year";
		public static final String TEMPO_MONTH = "tempo_month";
		public static final String TEMPO_DAY = "tempo_day";
		public static final String TEMPO_HOUR = "tempo_hour";
		public static final String TEMPO_MIN = "tempo_min";
		public static final String TEMPO_SEC = "tempo_sec";
		public static final String TEMPO_NUMBER = "tempo_number";
		public static final String TEMPO_POINT = "tempo_point";

	}
}
