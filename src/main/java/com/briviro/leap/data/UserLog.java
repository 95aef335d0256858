/*
 * Adds, updates and deletes user rows holding a user_id, a name and a picture as bytes, through
 * the content provider for com.briviro.leap.data. addUser writes the given id into user_id.
 * updateUser and removeUser select rows by the BaseColumns _id column instead.
 */
package com.briviro.leap.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class UserLog {

	public static final String AUTHORITY = "com.briviro.leap.data";

	/**
	 * The picture bytes go into user_pic as a blob. The return value is the Uri the resolver's
	 * insert returns.
	 */
	public static Uri addUser(Context context, String uid, String uname, byte[] upic) {
		ContentResolver cr = context.getContentResolver();

		ContentValues values = new ContentValues(3);
		values.put(User.USER_ID, uid);
		values.put(User.USER_NAME, uname);
		values.put(User.USER_PIC, upic);


		Uri effUri = cr.insert(User.CONTENT_URI, values);

		System.out
				.println("&&&&&&& userData inserted into userlog &&&&&&&&&");
		return effUri;
	}
	
	public static void updateUser(Context context, String uid, String uname, byte[] upic) {
		System.out
				.println("^^^^^updateUser ^^^^ in UserLog^^^^^");
		ContentResolver cr = context.getContentResolver();

		ContentValues values = new ContentValues(1);
		// Only the name and the picture are replaced; user_id is left unchanged.
		values.put(User.USER_NAME, uname);
		values.put(User.USER_PIC, upic);
		

		// uid is compared against _id here, not against the user_id column that addUser fills.
		String selectionClause = User._ID + " = ?";

		String[] whereArgs = { uid };

		cr.update(User.CONTENT_URI, values, selectionClause,
				whereArgs);
	}

	/**
	 * Deletes the row whose _id equals uid, using the same selection as updateUser.
	 */
	public static void removeUser(Context context, String uid) {
		ContentResolver cr = context.getContentResolver();

		String selectionClause = User._ID + " = ? ";

		String[] args = { uid };
		cr.delete(User.CONTENT_URI, selectionClause, args);
	}


	public static final class User implements BaseColumns {

		public static final String TABLE_NAME = "userlog";

		private static final String PATH_NOTES = "/user";

		public static final int NOTE_ID_PATH_POSITION = 1;

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES);
		public static final Uri CONTENT_URI_ID = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES + "/#");
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
				+ AUTHORITY + PATH_NOTES + "/");

		public static final String DEFAULT_SORT_ORDER = "date DESC";

		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "user_name";
		/**
		 * Column for the picture bytes stored by addUser and replaced by updateUser.
		 */
		public static final String USER_PIC = "user_pic";

	}
}
