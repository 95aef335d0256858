/*
 * Stores one user profile in a private shared-preferences file and reads it back.
 * getPersonFromPreference builds a new instance from the stored keys, saveToPreference writes
 * every field under those same keys, and clearPreference empties the file. All three open the file
 * by the same name, so they share that storage.
 */
package com.ixdenix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Person {
	/**
	 * Name of the preferences file; the loader, saver and clearer must use the same name to see
	 * the same data.
	 */
	private static final String TABLE_MANAGER = "PersonalManager";
	private static final String KEY_NAME = "name";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_AGE = "age";
	private static final String KEY_HEIGHT = "height";
	private static final String KEY_WEIGTH = "weigth";
	private static final String KEY_MAIL = "mail";
	private static final String KEY_CITY = "city";
	private static final String KEY_DISTRICT = "district";
	
	public String name;
	public int gender;
	public int age;
	public int height;
	public int weight;
	public String email;
	public String city;
	public String district;
	
	public static Person getPersonFromPreference(Context context) {
		Person person = new Person();
		// Missing keys fall back to defaults: empty strings, gender 0, and -1 for age, height and
		// weight, which SportDataCalculation's constructor replaces with its own defaults.
		SharedPreferences preference = context.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		person.name = preference.getString(KEY_NAME, "");
		person.gender = preference.getInt(KEY_GENDER, 0);
		person.age = preference.getInt(KEY_AGE, -1);
		person.height = preference.getInt(KEY_HEIGHT, -1);
		person.weight = preference.getInt(KEY_WEIGTH, -1);
		person.email = preference.getString(KEY_MAIL, "");
		person.city = preference.getString(KEY_CITY, "");
		person.district = preference.getString(KEY_DISTRICT, "");
		
		return person;
	}
	
	public void saveToPreference(Context context) {
		SharedPreferences preference = context.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// Null strings are stored as empty, so a later load never yields null for these fields.
		editor.putString(KEY_NAME, (null == name ? "" : name));
		editor.putInt(KEY_GENDER, gender);
		editor.putInt(KEY_AGE, age);
		editor.putInt(KEY_HEIGHT, height);
		editor.putInt(KEY_WEIGTH, weight);
		editor.putString(KEY_MAIL, (null == email ? "" : email));
		editor.putString(KEY_CITY, (null == city ? "" : city));
		editor.putString(KEY_DISTRICT, (null == district ? "" : district));
		// commit writes synchronously, so a load right after this call sees the new values.
		editor.commit();
	}
	
	public void clearPreference(Context context) {
		SharedPreferences preference = context.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// clear removes every key in this file, not only the ones above; the fields of this object
		// keep their values.
		editor.clear();
		editor.commit();
	}
}
