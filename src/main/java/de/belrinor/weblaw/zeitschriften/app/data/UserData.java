/*
 * Key-value store for user data that routes each key to one of two places: keys listed in
 * secureKeys go to the application's SharedPreferences, and all others go to the "userdata" table
 * of the content database. getValue and setValue are the only paths to storage. The other methods
 * read through them, parse the stored strings, and compare stored millisecond timestamps with the
 * current time and session settings.
 */
package de.belrinor.weblaw.zeitschriften.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.util.Hasher;
import de.belrinor.weblaw.zeitschriften.app.util.LoginCheck;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class UserData {
	public static final String TAG = UserData.class.getSimpleName();
	public static final String defaultOrderBy = null;
	public static final String[] columns = new String[] { "key", "value" };
	// keys kept in the shared preferences instead of the database
	private static final Set<String> secureKeys = new HashSet<String>(Arrays.asList(new String[] {"password", "sec", "lastLogin", "feedDownloadTimestamp"}));
	
	public static String getValue(String key) {
		String value = null;
	
		if (secureKeys.contains(key)) {
			value = XaverApplication.preferences.getString(key, null);
		} else {
			SQLiteDatabase db = ContentDatabase.getInstance().getDatabase();
			Cursor userdataCursor = db.query("userdata", columns, "key = ?", new String[] { key }, null, null, defaultOrderBy);
			// Index 1 is value, because columns is {key, value}; a missing key leaves value null.
			if (userdataCursor.moveToFirst()) value = userdataCursor.getString(1);
			userdataCursor.close();
		}
		
		return value;
	}
	
	public static void setValue(String key, String value) {
		if (secureKeys.contains(key)) {
			SharedPreferences.Editor edit = XaverApplication.preferences.edit();
			edit.putString(key, value);
			// commit writes the preferences synchronously before returning.
			edit.commit();
		} else {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			SQLiteDatabase db = ContentDatabase.getInstance().getDatabase();
			// CONFLICT_REPLACE deletes a row that clashes on a unique constraint and inserts the
			// new one, instead of failing.
			db.insertWithOnConflict("userdata", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
	
	
	public static boolean hasSavedCredentials() {
		// The default is true, so saved credentials count unless the preference has been set to
		// false.
		final boolean loginPreference = XaverApplication.preferences.getBoolean("pref_save_logindata", true);
		if (!loginPreference) return false;
		// Login is not in secureKeys, so it is read from the database table, while the password
		// comes from preferences; both must be non-empty.
		final boolean loginDataAvailable = 
				!TextUtils.isEmpty(getValue("login")) &&
                !TextUtils.isEmpty(getValue("password"));
		return loginDataAvailable;
	}
	
	public static boolean isLoginRenewable(Context context) {
		if (!XaverApplication.getSession().isLoginRequired()) return false;

		final long currentTime = new Date().getTime();
		final long lastLoginTime = getLong("lastLogin");
		final long maxDiff = XaverApplication.getSession().settings.loginValidity;
		
		// Example: lastLogin 1,000,000 and loginValidity 600,000 give false while the current time
		// is below 1,600,000. A missing lastLogin reads as 0.
		if (currentTime < (lastLoginTime + maxDiff)) return false;
		
		return LoginCheck.isPossible(context);
	}
	
	public static boolean isFeedDownloadDue() {
		final long currentTime = new Date().getTime();
		// The interval is in seconds and timestamps are in milliseconds, so 3600 s becomes
		// 3,600,000 ms.
		final long maxDiff = XaverApplication.getSession().configuration.feed.download.intervalSeconds * 1000;
		// A missing or unparsable timestamp reads as 0, so the download counts as due at once.
		final long dueTime = UserData.getLong("feedDownloadTimestamp") + maxDiff;
		return (currentTime > dueTime );
	}
	
	public static boolean getBoolean(String key) {
		// The Boolean string constructor gives true only for "true", ignoring case; null and any
		// other text give false.
		return new Boolean(getValue(key));
	}
	
	public static String hashKey(String key) {
		// With userSpecificHash the user's login is appended before hashing, so the same key
		// hashes differently for each user.
		if (XaverApplication.getSession().settings.userSpecificHash) {
			final String login = XaverApplication.getSession().account.user.login;
			return new Hasher().hash(key + login).toUpperCase();
		} else {
			return new Hasher().hash(key).toUpperCase();
		}
	}
	
	public static void saveFeedDownloadTime() {
		setValue("feedDownloadTimestamp", String.valueOf(new Date().getTime()));
	}
	
	private static long getLong(String key) {
		long result = 0;
		try {
			// Long.parseLong throws NumberFormatException for null as well as non-numeric text, so
			// both cases yield 0.
			result = Long.parseLong(getValue(key));
		} catch (NumberFormatException ex) {
		}
		return result;
	}
	
	public static void clearCredentials() {
		// Only password and sec are removed; login stays in the database, so hasSavedCredentials
		// turns false.
		SharedPreferences.Editor edit = XaverApplication.preferences.edit();
		edit.remove("password");
		edit.remove("sec");
		edit.commit();
	}
	
	public static void clearLastLogin() {
		// A value of "0" makes the validity window of isLoginRenewable lapse at once.
		setValue("lastLogin", "0");
	}
}
