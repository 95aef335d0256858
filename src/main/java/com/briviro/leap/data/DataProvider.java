/*
 * Exposes one SQLite database through a ContentProvider with six flat tables, one per URI path
 * under a single authority. Each of query, insert, update and delete runs the URI through the
 * static UriMatcher, picks the matching table, and calls the plain SQLiteDatabase method on a
 * helper shared across the process. Writes that change rows call notifyChange, and query cursors
 * watch the request URI, so open cursors learn of later changes. The helper creates all tables on
 * first open and drops and recreates them on a version change.
 */
package com.briviro.leap.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

/**
 * Each public operation takes a content URI whose path names a table. A path that is not one of
 * the six registered ones makes query and insert throw IllegalArgumentException, but makes update
 * and delete return 0.
 */
public class DataProvider extends ContentProvider {

	/**
	 * Match codes returned by the UriMatcher; each must be unique, and every switch in this class
	 * branches on them to choose a table.
	 */
	private static final int USER_CODE = 1;
	private static final int TEMPO_CODE = 2;
	private static final int CHRONO_CODE = 3;
	private static final int SPLIT_CODE = 4;
	private static final int PACER_CODE = 5;
	private static final int PACERDETAIL_CODE = 6;
	private static final String USER_PATH = "user";
	private static final String TEMPO_PATH = "tempo";
	private static final String CHRONO_PATH = "chrono";
	private static final String SPLIT_PATH = "split";
	private static final String PACER_PATH = "pacer";
	private static final String PACERDETAIL_PATH = "pacerdetail";

	private static UriMatcher matcher;
	/**
	 * Column whitelist for strict queries, shared by every table; keys and values are identical,
	 * so names pass through unchanged.
	 */
	private static HashMap<String, String> sProjectionMap;

	static {
		// With NO_MATCH as the root code, an unregistered URI makes match return -1, which lands
		// in each switch's default branch.
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		sProjectionMap = new HashMap<String, String>();

		// Any new column added to a CREATE TABLE below must also be put here, or a query that
		// names it in its projection throws IllegalArgumentException under strict mode. Because
		// one map serves all tables, passing this check only proves the name belongs to some
		// table.
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("user_id", "user_id");
		sProjectionMap.put("user_name", "user_name");
		sProjectionMap.put("user_pic", "user_pic");

		sProjectionMap.put("tempo_user_id", "tempo_user_id");
		sProjectionMap.put("tempo_year", "tempo_year");
		sProjectionMap.put("tempo_month", "tempo_month");
		sProjectionMap.put("tempo_day", "tempo_day");
		sProjectionMap.put("tempo_hour", "tempo_hour");
		sProjectionMap.put("tempo_min", "tempo_min");
		sProjectionMap.put("tempo_sec", "tempo_sec");
		sProjectionMap.put("tempo_number", "tempo_number");
		sProjectionMap.put("tempo_point", "tempo_point");
		sProjectionMap.put("tempo_date_time", "tempo_date_time");

		sProjectionMap.put("chrono_count", "chrono_count");
		sProjectionMap.put("chrono_lap_count", "chrono_lap_count");
		sProjectionMap.put("chrono_user_id", "chrono_user_id");
		sProjectionMap.put("chrono_year", "chrono_year");
		sProjectionMap.put("chrono_month", "chrono_month");
		sProjectionMap.put("chrono_day", "chrono_day");
		sProjectionMap.put("chrono_hour", "chrono_hour");
		sProjectionMap.put("chrono_min", "chrono_min");
		sProjectionMap.put("chrono_sec", "chrono_sec");

		sProjectionMap.put("chrono_fs_no", "chrono_fs_no");
		sProjectionMap.put("chrono_sl_no", "chrono_sl_no");
		sProjectionMap.put("chrono_hour_fs", "chrono_hour_fs");
		sProjectionMap.put("chrono_min_fs", "chrono_min_fs");
		sProjectionMap.put("chrono_sec_fs", "chrono_sec_fs");
		sProjectionMap.put("chrono_msec_fs", "chrono_msec_fs");
		sProjectionMap.put("chrono_rmsec_fs", "chrono_rmsec_fs");
		sProjectionMap.put("chrono_hour_sl", "chrono_hour_sl");
		sProjectionMap.put("chrono_min_sl", "chrono_min_sl");
		sProjectionMap.put("chrono_sec_sl", "chrono_sec_sl");
		sProjectionMap.put("chrono_msec_sl", "chrono_msec_sl");
		sProjectionMap.put("chrono_rmsec_sl", "chrono_rmsec_sl");
		sProjectionMap.put("chrono_hour_avg", "chrono_hour_avg");
		sProjectionMap.put("chrono_min_avg", "chrono_min_avg");
		sProjectionMap.put("chrono_sec_avg", "chrono_sec_avg");
		sProjectionMap.put("chrono_msec_avg", "chrono_msec_avg");
		sProjectionMap.put("chrono_rmsec_avg", "chrono_rmsec_avg");
		sProjectionMap.put("chrono_distance_value", "chrono_distance_value");
		sProjectionMap.put("chrono_distance_unit", "chrono_distance_unit");
		sProjectionMap.put("chrono_date_time", "chrono_date_time");

		sProjectionMap.put("split_chrono_id", "split_chrono_id");
		sProjectionMap.put("split_chrono_number", "split_chrono_number");
		sProjectionMap.put("split_lap_number", "split_lap_number");
		sProjectionMap.put("chrono_is_split", "chrono_is_split");

		sProjectionMap.put("split_hour", "split_hour");
		sProjectionMap.put("split_min", "split_min");
		sProjectionMap.put("split_sec", "split_sec");
		sProjectionMap.put("split_msec", "split_msec");
		sProjectionMap.put("split_rmsec", "split_rmsec");

		sProjectionMap.put("pacer_name", "pacer_name");

		sProjectionMap.put("mul_mode", "mul_mode");
		sProjectionMap.put("freq_index", "freq_index");
		sProjectionMap.put("param_min", "param_min");
		sProjectionMap.put("param_sec", "param_sec");
		sProjectionMap.put("pacer_id", "pacer_id");

		// The authority here must equal the AUTHORITY constants of the contract classes, or the
		// URIs they build never match.
		matcher.addURI("com.briviro.leap.data", USER_PATH, USER_CODE);
		matcher.addURI("com.briviro.leap.data", TEMPO_PATH, TEMPO_CODE);
		matcher.addURI("com.briviro.leap.data", CHRONO_PATH, CHRONO_CODE);
		matcher.addURI("com.briviro.leap.data", SPLIT_PATH, SPLIT_CODE);
		matcher.addURI("com.briviro.leap.data", PACER_PATH, PACER_CODE);
		matcher.addURI("com.briviro.leap.data", PACERDETAIL_PATH, PACERDETAIL_CODE);

	}

	/**
	 * Raising DATABASE_VERSION makes the helper call onUpgrade on the next open, which discards
	 * every stored row.
	 */
	private static final String DATABASE_NAME = "ixdenix_data.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Set in onCreate, which the system runs before any other provider method, so the data methods
	 * do not null-check it.
	 */
	private DatabaseHelper mOpenHelper;

	/**
	 * Opens the database file and owns its schema; one instance is kept per process through
	 * getInstance.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		private static DatabaseHelper mInstance = null;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Synchronized so two threads cannot each build a helper; only the first caller's context
		 * is used, and later ones are ignored.
		 */
		static synchronized DatabaseHelper getInstance(Context context) {
			if (mInstance == null) {
				mInstance = new DatabaseHelper(context);
			}

			return mInstance;
		}

		/**
		 * Called by SQLiteOpenHelper when the database is first created, and again from onUpgrade
		 * and deleteDataBase after they drop the tables. Every _id is INTEGER PRIMARY KEY, which
		 * SQLite treats as the rowid, so the id that insert returns is the _id of the new row. All
		 * other columns are TEXT apart from user_pic, a BLOB, so numbers stored here come back as
		 * strings. No foreign keys exist, so rows in different tables are tied only by values that
		 * callers store.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			System.out
					.println("^^^^^^^ start to create table for user ^^^^^^^^^");
			db.execSQL("CREATE TABLE userlog (_id INTEGER PRIMARY KEY,"
					+ "user_id TEXT,user_name TEXT,user_pic BLOB );");
			System.out
					.println("^^^^^^^ table for user created ^^^^^^");
			System.out
					.println("^^^^^^^ start to create table for tempo ^^^^^^^^^");
			db.execSQL("CREATE TABLE tempolog (_id INTEGER PRIMARY KEY,"
					+ "tempo_user_id TEXT,tempo_year TEXT,tempo_month TEXT,"
					+ "tempo_day TEXT,tempo_hour TEXT,tempo_min TEXT,"
					+ "tempo_sec TEXT,tempo_number TEXT,tempo_point TEXT,"
					+ "tempo_date_time TEXT);");
			System.out
					.println("^^^^^^^ table for user created ^^^^^^");
			System.out
					.println("^^^^^^^ start to create table for chrono ^^^^^^^^^");
			db.execSQL("CREATE TABLE chronolog (_id INTEGER PRIMARY KEY,"
					+ "chrono_count TEXT,chrono_lap_count TEXT,"
					+ "chrono_user_id TEXT,chrono_year TEXT,chrono_month TEXT,"
					+ "chrono_day TEXT,chrono_hour TEXT,chrono_min TEXT,"
					+ "chrono_sec TEXT,chrono_fs_no TEXT,chrono_sl_no TEXT,"
					+ "chrono_hour_fs TEXT,chrono_min_fs TEXT,"
					+ "chrono_sec_fs TEXT,chrono_msec_fs TEXT,"
					+ "chrono_rmsec_fs TEXT,chrono_hour_sl TEXT,"
					+ "chrono_min_sl TEXT,chrono_sec_sl TEXT,"
					+ "chrono_msec_sl TEXT,chrono_rmsec_sl TEXT,"
					+ "chrono_hour_avg TEXT,chrono_min_avg TEXT,"
					+ "chrono_sec_avg TEXT,chrono_msec_avg TEXT,"
					+ "chrono_rmsec_avg TEXT,chrono_distance_value TEXT,"
					+ "chrono_distance_unit TEXT,chrono_date_time TEXT);");
			System.out
					.println("^^^^^^^ table for chrono created ^^^^^^");
			System.out
					.println("^^^^^^^ start to create table for split ^^^^^^^^^");
			db.execSQL("CREATE TABLE splitlog (_id INTEGER PRIMARY KEY,"
					+ "split_chrono_id TEXT,split_chrono_number TEXT,"
					+ "split_lap_number TEXT,chrono_is_split TEXT,"
					+ "split_hour TEXT,split_min TEXT,split_sec TEXT,"
					+ "split_msec TEXT,split_rmsec TEXT);");
			System.out
					.println("^^^^^^^ table for split created ^^^^^^");

			System.out
					.println("^^^^^^^ start to create table for pacer ^^^^^^^^^");
			db.execSQL("CREATE TABLE pacerlog (_id INTEGER PRIMARY KEY,"
					+ "pacer_name TEXT);");
			System.out
					.println("^^^^^^^ table for pacer created ^^^^^^");

			System.out
					.println("^^^^^^^ start to create table for pacerDetail ^^^^^^^^^");
			db.execSQL("CREATE TABLE pacerdetaillog (_id INTEGER PRIMARY KEY,"
					+ "mul_mode TEXT,freq_index TEXT,param_min TEXT,"
					+ "param_sec TEXT,pacer_id TEXT);");
			System.out
					.println("^^^^^^^ table for pacerDetail created ^^^^^^");

		}

		/**
		 * Drops all six tables and rebuilds them empty, so any version change loses all data
		 * instead of migrating it; DROP TABLE IF EXISTS keeps this from failing when a table is
		 * absent.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			System.out
					.println("^^^^^^^ onUpgrade DatabaseHelper in DataProvider ^^^^^^^^");
			db.execSQL("DROP TABLE IF EXISTS userlog");
			db.execSQL("DROP TABLE IF EXISTS tempolog");
			db.execSQL("DROP TABLE IF EXISTS chronolog");
			db.execSQL("DROP TABLE IF EXISTS splitlog");
			db.execSQL("DROP TABLE IF EXISTS pacerlog");
			db.execSQL("DROP TABLE IF EXISTS pacerdetaillog");
			onCreate(db);
		}

		/**
		 * Clears every table by dropping and recreating it with the same schema as onCreate; the
		 * database file itself stays. The caller supplies a writable database, such as one from
		 * getWritableDatabase on this helper.
		 */
		public void deleteDataBase(SQLiteDatabase db) {
			System.out
					.println("^^^^^^^^ deleteDataBase in DatabaseHelper ^^^^^^");
			db.execSQL("DROP TABLE IF EXISTS userlog");
			db.execSQL("DROP TABLE IF EXISTS tempolog");
			db.execSQL("DROP TABLE IF EXISTS chronolog");
			db.execSQL("DROP TABLE IF EXISTS splitlog");
			db.execSQL("DROP TABLE IF EXISTS pacerlog");
			db.execSQL("DROP TABLE IF EXISTS pacerdetaillog");
			onCreate(db);
		}
	}

	/**
	 * Only fetches the helper; the database file is not opened until a data method first asks for
	 * it. Returning true tells the system the provider loaded.
	 */
	@Override
	public boolean onCreate() {
		System.out
				.println("^^^^^^^^ onCreate in DataProvider ^^^^^^");
		mOpenHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	/**
	 * Builds the query with SQLiteQueryBuilder rather than db.query so that the projection map and
	 * strict checks can apply. Grouping and having are always null; selection and sortOrder pass
	 * through as given, with selectionArgs bound to its ? marks.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Only the table differs between cases; the pacer cases use the contract classes'
		// TABLE_NAME constants, which hold the same names as the CREATE TABLE statements.
		switch (matcher.match(uri)) {
		case USER_CODE:
			qb.setTables("userlog");
			break;
		case TEMPO_CODE:
			qb.setTables("tempolog");
			break;
		case CHRONO_CODE:
			qb.setTables("chronolog");
			break;
		case SPLIT_CODE:
			qb.setTables("splitlog");
			break;
		case PACER_CODE:
			qb.setTables(PacerLog.Pacer.TABLE_NAME);
			break;
		case PACERDETAIL_CODE:
			qb.setTables(PacerDetailLog.PacerDetail.TABLE_NAME);
			break;
		default:
			// Unlike update and delete, an unmatched URI here is an error rather than an empty
			// result.
			throw new IllegalArgumentException(" int to Unknown URI " + uri);
		}
		// With strict mode on, a projection column that is not a key of the map throws
		// IllegalArgumentException instead of passing straight into the SQL. A null projection
		// asks for every column of this table, which the shared map cannot list.
		qb.setStrict(true);
		qb.setProjectionMap(projection == null ? null : sProjectionMap);

		// getReadableDatabase may open, create or upgrade the file on first use, so the first
		// query can be slow or can run onCreate.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Cursors watch the request URI together with its descendants, so the notifyChange calls
		// in insert (on the new row's URI) and in update and delete (on the table URI) reach a
		// cursor opened on the table URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		System.out
				.println("^^^^^^ insert in DataProvider ^^^^^^");
		// Null values are rejected before the database is opened.
		if (values == null) { throw new IllegalArgumentException("Unknown URI "
				+ uri); }

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		System.out
				.println("^^^^^^^^ writable dataBase is ^^^^^:" + db);

		// SQLiteDatabase.insert returns -1 on failure rather than throwing, so each case turns a
		// non-positive row id into an SQLException; with _id as the rowid, a successful id starts
		// at 1.
		long rowId;
		switch (matcher.match(uri)) {
		case USER_CODE:
			System.out
					.println("^^^ it will insert to user table ^^^^");
			rowId = db.insert("userlog", null, values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(
						UserLog.User.CONTENT_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				return noteUri;
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
		case TEMPO_CODE:
			System.out
					.println("^^^ it will insert to tempo table ^^^^");
			rowId = db.insert("tempolog", null, values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(
						TempoLog.Tempo.CONTENT_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				return noteUri;
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
		case CHRONO_CODE:
			System.out
					.println("^^^ it will insert to chrono table ^^^^");
			rowId = db.insert("chronolog", null, values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(
						ChronoLog.Chrono.CONTENT_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				return noteUri;
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
		case SPLIT_CODE:
			System.out
					.println("^^^ it will insert to chrono table ^^^^");
			rowId = db.insert("splitlog", null, values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(
						SplitLog.Split.CONTENT_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				return noteUri;
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
		case PACER_CODE:
			System.out
					.println("^^^ it will insert to pacer table ^^^^");
			rowId = db.insert(PacerLog.Pacer.TABLE_NAME, null, values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(
						PacerLog.Pacer.CONTENT_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				return noteUri;
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
		case PACERDETAIL_CODE:
			System.out
					.println("^^^ it will insert to pacerDetail table ^^^^");
			rowId = db.insert(PacerDetailLog.PacerDetail.TABLE_NAME, null,
					values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(
						PacerDetailLog.PacerDetail.CONTENT_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				return noteUri;
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
		// Reached for any unmatched URI; nothing has been written at this point.
		default:
			throw new IllegalArgumentException(" int to Unknown URI " + uri);
		}
	}

	/**
	 * Deletes the rows of the matched table that satisfy selection, with selectionArgs bound to
	 * its ? marks, and returns how many were removed. A null selection removes every row of the
	 * table.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		System.out
				.println("^^^^^^ delete in DataProvider ^^^^^where is ^^^:"
						+ selection);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		System.out
				.println("^^^^^^^ the writeableDatabase is ^^^^^:" + db);
		// Stays 0 for an unmatched URI, which the default branch leaves silent rather than
		// throwing.
		int count = 0;
		switch (matcher.match(uri)) {
		case USER_CODE:
			count = db.delete("userlog", selection, selectionArgs);
			break;
		case TEMPO_CODE:
			count = db.delete("tempolog", selection,
					selectionArgs);
			break;
		case CHRONO_CODE:
			count = db.delete("chronolog", selection,
					selectionArgs);
			break;
		case SPLIT_CODE:
			count = db.delete("splitlog", selection,
					selectionArgs);
			break;
		case PACER_CODE:
			count = db.delete(PacerLog.Pacer.TABLE_NAME, selection,
					selectionArgs);
			break;
		case PACERDETAIL_CODE:
			count = db.delete(PacerDetailLog.PacerDetail.TABLE_NAME, selection,
					selectionArgs);
			break;
		default:
			break;
		}
		// Observers on the table URI are told only when at least one row changed, so a delete that
		// matches nothing sends no notification.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * Returns null for every URI, so callers get no MIME type from this provider.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Applies values to the rows of the matched table that satisfy selection and returns how many
	 * changed. As in delete, an unmatched URI returns 0 without error, and any change notifies the
	 * table URI.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		switch (matcher.match(uri)) {
		case USER_CODE:
			System.out
					.println("^^^^ it will update the user  table ^^^");
			count = db.update("userlog", values, selection,
					selectionArgs);
			break;
		case TEMPO_CODE:
			System.out
					.println("^^^^ it will update the tempo  table ^^^");
			count = db.update("tempolog", values, selection,
					selectionArgs);
			break;
		case CHRONO_CODE:
			System.out
					.println("^^^^ it will update the chrono table ^^^");
			count = db.update("chronolog", values, selection,
					selectionArgs);
			break;
		case SPLIT_CODE:
			System.out
					.println("^^^^ it will update the split table ^^^");
			count = db.update("splitlog", values, selection,
					selectionArgs);
			break;
		case PACER_CODE:
			System.out
					.println("^^^^ it will update the pacer table ^^^");
			count = db.update(PacerLog.Pacer.TABLE_NAME, values, selection,
					selectionArgs);
			break;
		case PACERDETAIL_CODE:
			System.out
					.println("^^^^ it will update the pacerDetail table ^^^");
			count = db.update(PacerDetailLog.PacerDetail.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		default:
			break;
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * Package-private accessor that hands the shared helper to code in this package.
	 */
	DatabaseHelper getOpenHelperForTest() {
		return mOpenHelper;
	}
}
