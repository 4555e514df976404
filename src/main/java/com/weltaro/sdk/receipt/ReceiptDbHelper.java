/*
 * Opens the receipts database file and creates its single table, an autoincrement id plus an
 * encrypted detail blob.
 */
package com.weltaro.sdk.receipt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltaro.sdk.DeviceInfo;
import com.weltaro.sdk.log.WeltaroLog;

public class ReceiptDbHelper extends SQLiteOpenHelper {

    public static String tableName = "receipts";

    public ReceiptDbHelper(Context context) {
        // The schema version comes from DeviceInfo, so raising that value triggers onUpgrade on
        // the next open.
        super(context, "yoypaysdk.db", null,
                DeviceInfo.getInstance(context).getDatabaseVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        WeltaroLog.logInfo("create db");
        db.execSQL("CREATE TABLE " + ReceiptDbHelper.tableName
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "detail BLOB);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WeltaroLog.logInfo("drop db");
        db.execSQL("DROP TABLE IF EXISTS " + ReceiptDbHelper.tableName + ";");
        onCreate(db);
    }

}
