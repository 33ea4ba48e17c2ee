/*
 * Lazily creates one shared SQLiteOpenHelper for the local user database, which holds a history
 * table and a notes table. getInstance builds the helper on its first call and returns that same
 * object afterwards. The helper creates both tables when the database file is first made. On a
 * version change it drops and recreates them, discarding all stored rows.
 */
package de.belrinor.weblaw.zeitschriften.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseProvider {
	private static SQLiteOpenHelper instance;
	
	public static SQLiteOpenHelper getInstance(Context context) {
		if (instance == null) {
			// Only the context from the first call reaches the helper; contexts passed on later
			// calls are ignored.
			instance = new UserDbHelper(context);
		}
		return instance;
	}
	
	private static final class UserDbHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "user.sqlite";
		private static final int DATABASE_VERSION = 1;
		
		UserDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		
		@Override
		public final void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE history (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"product_id TEXT," +
					"pagename TEXT," +
					"pagetitle TEXT," +
					"date INTEGER" +
					");");
			db.execSQL("CREATE TABLE notes (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"product_id TEXT," +
					"pagename TEXT," +
					"pagetitle TEXT," +
					"note TEXT," +
					"creationdate INTEGER," +
					"modifydate INTEGER," +
					"syncdate INTEGER" +
					");");
		}
		
		
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS history");
			db.execSQL("DROP TABLE IF EXISTS notes");
			onCreate(db);
		}
	}
}
