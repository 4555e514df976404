/*
 * Base for table accessors: each instance owns a ReceiptDbHelper and a table name, hands out a
 * writable database and deletes one row by its _id.
 */
package com.weltaro.sdk.receipt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.weltaro.sdk.log.WeltaroLog;

/**
 * 数据表访问基类，数据库由ReceiptDbHelper创建。
 */
public class BaseDao {

	private final ReceiptDbHelper dbHelper;
	private final String tableName;

	public BaseDao(Context context, String tableName) {
		// The application context is passed so the helper does not keep an activity alive.
		this.dbHelper = new ReceiptDbHelper(context.getApplicationContext());
		this.tableName = tableName;
	}

	/**
	 * @return 可写数据库，打开失败时为null
	 */
	public SQLiteDatabase getDatabase() {
		// Open failures are logged and turned into null, so every caller, deleteReceipt included,
		// must check for null.
		try {
			return dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			WeltaroLog.logError("getDatabase: " + e.getMessage());
			return null;
		}
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * 按行号删除一条收据。
	 */
	public void deleteReceipt(long rowId) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return;
		}
		db.delete(tableName, "_id=?", new String[] {String.valueOf(rowId)});
		db.close();
	}
}
