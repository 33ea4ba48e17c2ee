/*
 * Keeps one row per product in the "updates" table of the content database, describing a new
 * version, its download sizes and a status. Reads map cursor columns by position into UpdateRecord
 * through readRecord. Writes build ContentValues through toContentValues. Rows are found, updated
 * and deleted by product id rather than by their numeric key. allHaveRecords uses these lookups to
 * check that every subscribed product has a row.
 */
package de.belrinor.weblaw.zeitschriften.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

public final class UpdateTable {
	public static class UpdateRecord {
		public int id = 0;
		public String productId;
		public int newVersion = 0;
		public String newVersionDisplay;
		public long fileSizeTransfer = 0;
		public long fileSizeNeeded = 0;
		public int updateStatus = -1;
	}

	/**
	 * The id column is aliased to _id, and readRecord reads these columns by index, so their order
	 * here must match the order of reads there.
	 */
	public static final String[] columns = { "id as _id", "productid", "newversion", "newversiondisplay",
	"filesizetransfer", "filesizeneeded", "updateStatus" };
	public static final String defaultOrderBy = null;



	/**
	 * @param update the update to insert
	 * @return the key of the new record, or -1 if insertion failed
	 */
	public static long insert(UpdateRecord update) {
		final SQLiteDatabase db = ContentDatabase.getInstance().getDatabase();
		return db.insert("updates", null, toContentValues(update));
	}


	/**
	 * The cursor must have been queried with columns, because values are taken by position: 0 is
	 * id, 1 is productid, and so on up to 6, updateStatus.
	 */
	private static UpdateRecord readRecord(Cursor dbCursor) {
		final UpdateRecord update = new UpdateRecord();
		int i = 0;
		update.id = dbCursor.getInt(i++);
		update.productId = dbCursor.getString(i++);
		update.newVersion = dbCursor.getInt(i++);
		update.newVersionDisplay = dbCursor.getString(i++);
		update.fileSizeTransfer = dbCursor.getLong(i++);
		update.fileSizeNeeded = dbCursor.getLong(i++);
		update.updateStatus = dbCursor.getInt(i++);
		return update;
	}


	public static UpdateRecord findByProductId(String id) {
		final SQLiteQueryBuilder queryBuilder = newQueryBuilder();
		queryBuilder.appendWhere("productid=");
		// appendWhereEscapeString quotes the id as an SQL string literal, so the value is escaped
		// instead of pasted raw into the clause.
		queryBuilder.appendWhereEscapeString(id);

		final SQLiteDatabase db = ContentDatabase.getInstance().getDatabase();
		// The empty selection adds no condition beyond the where clause already appended to the
		// builder.
		final Cursor c = queryBuilder.query(db, columns, "", null, null, null, null);
		UpdateRecord record = null;
		// Only the first matching row is read, and any further rows with the same product id are
		// ignored; null is returned when there is none.
		if (c.moveToFirst()) {
			record = readRecord(c);
		}
		c.close();
		return record;
	}

	public static List<UpdateRecord> getAll() {
		final SQLiteQueryBuilder queryBuilder = newQueryBuilder();
		final SQLiteDatabase db = ContentDatabase.getInstance().getDatabase();
		Cursor c = queryBuilder.query(db, columns, null, null, null, null, null);

		final List<UpdateRecord> result = new ArrayList<UpdateRecord>();
		while (c.moveToNext()) {
			UpdateRecord update = readRecord(c);
			result.add(update);
		}
		c.close();
		return result;
	}

	public static void update(UpdateRecord update) {
		SQLiteDatabase db = ContentDatabase.getInstance().getDatabase();
		ContentValues values = toContentValues(update);

		// Rows are matched by productId, not by id; if no row matches, nothing is changed and
		// nothing is inserted.
		db.update("updates", values, "productid=?", new String[] { update.productId });
	}

	public static void deleteByProductId(String productId) {
		final SQLiteDatabase db = ContentDatabase.getInstance().getDatabase();
		db.delete("updates", "productid=?", new String[] { productId });
	}

	public static boolean allHaveRecords() {
		boolean result = true;

		// With no subscriptions the result stays true; otherwise the loop stops at the first
		// product that has no row.
		for (ProductStore.Product subscription : ProductStore.getSubscriptions()) {

			final UpdateRecord record = findByProductId(subscription.productId);
			if (record == null) {
				result = false;
				break;
			}
		}

		return result;
	}


	private static ContentValues toContentValues(UpdateRecord update) {
		final ContentValues values = new ContentValues();

		// The id is not put, so an update never changes a row's key and an insert leaves the key
		// to the database.
		values.put("productid", update.productId);
		values.put("newversion", update.newVersion);
		values.put("newversiondisplay", update.newVersionDisplay);
		values.put("filesizetransfer", update.fileSizeTransfer);
		values.put("filesizeneeded", update.fileSizeNeeded);
		values.put("updateStatus", update.updateStatus);

		return values;
	}

	private static SQLiteQueryBuilder newQueryBuilder() {
		final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("updates");
		return queryBuilder;
	}


	public static boolean exists(String productId) {
		final SQLiteDatabase db = ContentDatabase.getInstance().getDatabase();

		final Cursor cursor = db.query("updates", new String[] { "productid" }, "productid=?", new String[] { productId },
		null, null, null);

		// moveToFirst is true exactly when the query returned at least one row.
		final boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

}
