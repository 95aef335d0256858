/*
 * Describes the chronolog table's column names and URIs, and wraps ContentResolver calls that
 * write its rows. addChrono creates a row from eleven identification values, sets the fifteen Fs,
 * Sl and average timing columns to "0", the distance value to empty with unit "0", and a midnight
 * timestamp. Later, updateChronoDistance and updateChronoFsSlAvg fill those groups, updateChrono
 * rewrites the identification columns, and removeChrono deletes. Every value is stored as a
 * String, and all four later calls select the row with "_ID = ?".
 */
package com.briviro.leap.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Calendar;

/**
 * Helpers to insert, update and remove chrono log rows through the content provider.
 */

public class ChronoLog {
	/**
	 * This must match the provider's declared authority.
	 */
	public static final String AUTHORITY = "com.briviro.leap.data";

	/**
	 * Column-name constants for the table; _ID comes from BaseColumns and is the key every update
	 * and delete matches. Each timing group (Fs, Sl, average) has five columns, hour, min, sec,
	 * msec and rmsec, and only updateChronoFsSlAvg writes real values into them.
	 */
	public static final class Chrono implements BaseColumns {

	    // table name
	    public static final String TABLE_NAME = "chronolog";
	    /**
	     * This column and the ten that follow through CHRONO_SL_NO are the set written by both
	     * addChrono and updateChrono.
	     */
	    public static final String CHRONO_COUNT = "chrono_count";
	    public static final String CHRONO_LAP_COUNT = "chrono_lap_count";	    
	    public static final String CHRONO_USER_ID = "chrono_user_id";	
	    // year, month, day, hour, min, sec, FsNo, SlNo
	    public static final String CHRONO_YEAR = "chrono_year";	
	    public static final String CHRONO_MONTH = "chrono_month";		    
	    public static final String CHRONO_DAY = "chrono_day";
	    public static final String CHRONO_HOUR = "chrono_hour";
	    public static final String CHRONO_MIN = "chrono_min";	    
	    public static final String CHRONO_SEC = "chrono_sec";	    
	    public static final String CHRONO_FS_NO = "chrono_fs_no";	
	    public static final String CHRONO_SL_NO = "chrono_sl_no";	
	    
	    // Fs: hour, min, sec, msec, rmsec
	    public static final String CHRONO_HOUR_FS = "chrono_hour_fs";	
	    public static final String CHRONO_MIN_FS = "chrono_min_fs";	    
	    public static final String CHRONO_SEC_FS = "chrono_sec_fs";	
	    public static final String CHRONO_MSEC_FS = "chrono_msec_fs";	
	    public static final String CHRONO_RMSEC_FS = "chrono_rmsec_fs";	    
	    // Sl: hour, min, sec, msec, rmsec
	    public static final String CHRONO_HOUR_SL = "chrono_hour_sl";	
	    public static final String CHRONO_MIN_SL = "chrono_min_sl";	    
	    public static final String CHRONO_SEC_SL = "chrono_sec_sl";	
	    public static final String CHRONO_MSEC_SL = "chrono_msec_sl";	
	    public static final String CHRONO_RMSEC_SL = "chrono_rmsec_sl";		
	    // average: hour, min, sec, msec, rmsec
	    public static final String CHRONO_HOUR_AVG = "chrono_hour_avg";	
	    public static final String CHRONO_MIN_AVG = "chrono_min_avg";	    
	    public static final String CHRONO_SEC_AVG = "chrono_sec_avg";	
	    public static final String CHRONO_MSEC_AVG = "chrono_msec_avg";	
	    public static final String CHRONO_RMSEC_AVG = "chrono_rmsec_avg";	 
	    // distance value
	    public static final String CHRONO_DISTANCE_VALUE = "chrono_distance_value";	    
	    // distance unit
	    public static final String CHRONO_DISTANCE_UNIT = "chrono_distance_unit";	
	    // datetime
	    public static final String CHRONO_DATE_TIME = "chrono_date_time";

	    /**
	     * Default Sort Order
	     */
	    public static final String DEFAULT_SORT_ORDER = "date DESC";

        // URI
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chrono");
	    /**
	     * Index into Uri.getPathSegments() of a single-row URI: for the path /chrono/5, segment 0
	     * is "chrono" and segment 1 is "5".
	     */
	    public static final int NOTE_ID_PATH_POSITION = 1;
	    private static final String PATH_NOTES = "/chrono";
	    // single row
	    public static final Uri CONTENT_URI_ID =
	        Uri.parse("content://" + AUTHORITY + "/chrono/#");

	    /**
	     * The content URI base for a single note. Callers must
	     * append a numeric note id to this Uri to retrieve a note
	     */
	    public static final Uri CONTENT_ID_URI_BASE
	        = Uri.parse("content://" + AUTHORITY + "/chrono/");


	}
	
    /**
     * Inserts one row and returns the Uri that ContentResolver.insert gives back. year, month and
     * day go through Integer.parseInt, so a non-numeric or null value throws NumberFormatException
     * before anything is written; hour, min and sec are stored as given and do not affect
     * CHRONO_DATE_TIME. month is expected 1-based.
     */
    public static Uri addChrono(Context context, String countIn, String lapCountIn, String userIdIn, String year, String month, String day, String hour, String min, String sec, String fsNo, String slNo) {
        final ContentResolver resolver = context.getContentResolver();

        // Inserts a new row into the provider and returns the content:// URI for the new row.
        final ContentValues values = new ContentValues(29 /* number of columns to insert */);

        values.put(Chrono.CHRONO_COUNT, countIn);
        values.put(Chrono.CHRONO_LAP_COUNT, lapCountIn);
        values.put(Chrono.CHRONO_USER_ID, userIdIn);
        values.put(Chrono.CHRONO_YEAR, year);
        values.put(Chrono.CHRONO_MONTH, month);
        values.put(Chrono.CHRONO_DAY, day);
        values.put(Chrono.CHRONO_HOUR, hour);
        values.put(Chrono.CHRONO_MIN, min);
        values.put(Chrono.CHRONO_SEC, sec);
        values.put(Chrono.CHRONO_FS_NO, fsNo);
        values.put(Chrono.CHRONO_SL_NO, slNo);
        //set 0s
        values.put(Chrono.CHRONO_HOUR_FS, "0");
        values.put(Chrono.CHRONO_MIN_FS, "0");
        values.put(Chrono.CHRONO_SEC_FS, "0");
        values.put(Chrono.CHRONO_MSEC_FS, "0");
        values.put(Chrono.CHRONO_RMSEC_FS, "0");
        values.put(Chrono.CHRONO_HOUR_SL, "0");
        values.put(Chrono.CHRONO_MIN_SL, "0");
        values.put(Chrono.CHRONO_SEC_SL, "0");
        values.put(Chrono.CHRONO_MSEC_SL, "0");
        values.put(Chrono.CHRONO_RMSEC_SL, "0");
        values.put(Chrono.CHRONO_HOUR_AVG, "0");
        values.put(Chrono.CHRONO_MIN_AVG, "0");
        values.put(Chrono.CHRONO_SEC_AVG, "0");
        values.put(Chrono.CHRONO_MSEC_AVG, "0");
        values.put(Chrono.CHRONO_RMSEC_AVG, "0");       
        // Distance value starts empty and unit "0"; updateChronoDistance later replaces both for
        // the row.
        values.put(Chrono.CHRONO_DISTANCE_VALUE, "");   
        values.put(Chrono.CHRONO_DISTANCE_UNIT, "0"); 
        
        // set datetime      
        Calendar calendar = Calendar.getInstance();
        // getInstance starts at the current moment in the default time zone; the calls below
        // overwrite every field from year to millisecond, so the result is local midnight of the
        // given day. Calendar is lenient by default, so day "32" rolls into the next month instead
        // of failing.
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        // Calendar months count from 0, so month "1" is set as 0 and "12" as 11.
        calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
 
        // Stored as the decimal string of epoch milliseconds, not as a number.
        values.put(Chrono.CHRONO_DATE_TIME, Long.toString(calendar.getTimeInMillis()));

        final Uri outUri = resolver.insert(Chrono.CONTENT_URI, values);
         System.out.println("&&&&&&& userData inserted into chronoLog &&&&&&&&&");

        return outUri;

    }    

    /**
     * Rewrites the eleven identification columns of the row whose _ID equals idToUpdate, and
     * CHRONO_DATE_TIME from the new day as addChrono does; an unknown id changes nothing.
     */
    public static void updateChrono(Context context, String idToUpdate, String countIn, String lapCountIn, String userIdIn, String year, String month, String day, String hour, String min, String sec, String fsNo, String slNo) {
        final ContentResolver resolver = context.getContentResolver();

        // The new values for the columns
        final ContentValues values = new ContentValues(12 /* number of columns to update */);
        
        values.put(Chrono.CHRONO_COUNT, countIn);
        values.put(Chrono.CHRONO_LAP_COUNT, lapCountIn);
        values.put(Chrono.CHRONO_USER_ID, userIdIn);
        values.put(Chrono.CHRONO_YEAR, year);
        values.put(Chrono.CHRONO_MONTH, month);
        values.put(Chrono.CHRONO_DAY, day);
        values.put(Chrono.CHRONO_HOUR, hour);
        values.put(Chrono.CHRONO_MIN, min);
        values.put(Chrono.CHRONO_SEC, sec);
        values.put(Chrono.CHRONO_FS_NO, fsNo);
        values.put(Chrono.CHRONO_SL_NO, slNo);
        // Same midnight value as addChrono computes, built with the six-field set; without the
        // MILLISECOND reset on the next line the sub-second part of the current time would remain,
        // so two updates for the same day could store different values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        values.put(Chrono.CHRONO_DATE_TIME, Long.toString(calendar.getTimeInMillis()));

        // update
        resolver.update(Chrono.CONTENT_URI, values, Chrono._ID + " = ? ", new String[] {idToUpdate});
        
    }    
    
    
    /**
     * Replaces only the distance value and unit of the row whose _ID equals idToUpdate; other
     * columns are untouched, and an id that matches no row changes nothing. Both strings are
     * stored as given, with no parsing or checking.
     */
    public static void updateChronoDistance(Context context, String idToUpdate, String distanceValue, String distanceUnit) {
        final ContentResolver resolver = context.getContentResolver();

        // The new values for the columns
        final ContentValues values = new ContentValues(2 /* number of columns to update */);
        
        values.put(Chrono.CHRONO_DISTANCE_VALUE, distanceValue);
        values.put(Chrono.CHRONO_DISTANCE_UNIT, distanceUnit);

        // update
        resolver.update(Chrono.CONTENT_URI, values, Chrono._ID + " = ? ", new String[] {idToUpdate});

         System.out.println("%%%%%%%% chrono distance updated %%%% updated in database %%%%%%%");
        
    }        

    /**
     * Overwrites all fifteen timing columns of the row with _ID idToUpdate in one update: five Fs
     * values, five Sl values, then five average values, each in hour, min, sec, msec, rmsec order.
     * Every parameter is a String, so passing them out of order still compiles and stores them in
     * the wrong columns.
     */
    public static void updateChronoFsSlAvg(Context context, String idToUpdate, String hourFsIn, String minFsIn, String secFsIn, String msecFsIn, String rmsecFsIn,
            String hourSlIn, String minSlIn, String secSlIn, String msecSlIn, String rmsecSlIn,
            String hourAvgIn, String minAvgIn, String secAvgIn, String msecAvgIn, String rmsecAvgIn
            ) {
        final ContentResolver resolver = context.getContentResolver();

        // The new values for the columns
        final ContentValues values = new ContentValues(15 /* number of columns to update */);
        values.put(Chrono.CHRONO_HOUR_FS, hourFsIn);
        values.put(Chrono.CHRONO_MIN_FS, minFsIn);
        values.put(Chrono.CHRONO_SEC_FS, secFsIn);
        values.put(Chrono.CHRONO_MSEC_FS, msecFsIn);
        values.put(Chrono.CHRONO_RMSEC_FS, rmsecFsIn);
        
        values.put(Chrono.CHRONO_HOUR_SL, hourSlIn);
        values.put(Chrono.CHRONO_MIN_SL, minSlIn);
        values.put(Chrono.CHRONO_SEC_SL, secSlIn);
        values.put(Chrono.CHRONO_MSEC_SL, msecSlIn);
        values.put(Chrono.CHRONO_RMSEC_SL, rmsecSlIn); 

        values.put(Chrono.CHRONO_HOUR_AVG, hourAvgIn);
        values.put(Chrono.CHRONO_MIN_AVG, minAvgIn);
        values.put(Chrono.CHRONO_SEC_AVG, secAvgIn);
        values.put(Chrono.CHRONO_MSEC_AVG, msecAvgIn);
        values.put(Chrono.CHRONO_RMSEC_AVG, rmsecAvgIn);  
        
        // update
        resolver.update(Chrono.CONTENT_URI, values, Chrono._ID + " = ? ", new String[] {idToUpdate});

         System.out.println("%%%%%%%% fs sl avg %%%% updated in database %%%%%%%");
        
    }            
    
    /**
     * Deletes rows whose _ID equals idToRemove; the count returned by delete is dropped, so a
     * caller cannot tell whether a row existed.
     */
    public static void removeChrono(Context context, String idToRemove) {
        final ContentResolver resolver = context.getContentResolver();
        // delete a row
        resolver.delete(Chrono.CONTENT_URI, Chrono._ID  + " = ? ", new String[] {idToRemove});
      
    }   	


}
