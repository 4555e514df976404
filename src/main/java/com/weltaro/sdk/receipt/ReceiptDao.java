/*
 * Stores payment receipts in a local SQLite table, one encrypted JSON row per receipt. saveReceipt
 * serializes a receipt's detail with Gson, encrypts it with DesCipher under an 8-byte key built
 * from the current account's secret key, and inserts or updates the row. loadReceipts reads rows
 * newest first, decrypts and parses them, and removes rows whose blob is empty. Because the key
 * follows the logged-in account, the account that is current at each call decides which rows can
 * be read back.
 */
package com.weltaro.sdk.receipt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.log.DesCipher;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.manager.PaySdkManager;

import java.util.ArrayList;
import java.util.List;

public class ReceiptDao extends BaseDao {

    private static ReceiptDao instance = null;

    private ReceiptDao(Context context) {
        super(context, ReceiptDbHelper.tableName);
    }

    /**
     * Keeps the first instance for the whole process; the context passed on later calls is
     * ignored.
     */
    public static ReceiptDao getInstance(Context context) {
        if (instance == null) {
            instance = new ReceiptDao(context);
        }

        return instance;
    }

    /**
     * Builds an 8-byte key: with no current account the fixed default array is returned; otherwise
     * up to the first 8 bytes of the secret key are copied and any missing positions are filled
     * from their index. For example, a 5-byte secret fills positions 0 to 4 from itself and
     * positions 5 to 7 with 54, 55 and 56.
     */
    private byte[] buildCipherKey() {
        byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        AccountStore.Account act = PaySdkManager.getInstance().getCurrentAccount();

        if (act != null) {
            String secretKey = act.getSecretKey();
            if (secretKey.getBytes() != null) {
                key = secretKey.getBytes();
            }
            byte[] k = new byte[8];
            int index = 0;
            for (int i = 0; i < 8 && i < key.length; ++i) {
                k[i] = key[i];
                index++;
            }
            // 补无效数据
            for (int i = index; i < 8; ++i) {
                k[i] = (byte) (1 + 48 + i);
            }

            key = k;
        }
        return key;
    }

    /**
     * 保存收据数据.
     *
     * @return 大于0:保存成功<br>
     * 小于0:保存失败
     */
    public long saveReceipt(Receipt info) {
        // Returns 0 when no database is available.
        long r = 0;
        SQLiteDatabase db = this.getDatabase();
        if (db == null) {
            return r;
        }

        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        String jsonDetailString = gson.toJson(info.getDetail());
        WeltaroLog.logInfo("jsonDetailString:" + jsonDetailString);

        byte[] key = buildCipherKey();

        byte[] cipherText = DesCipher
                .encrypt(jsonDetailString.getBytes(), key);
        values.put("detail", cipherText);

        long updateId = -1;

        // A row id of -1, as set by a new Receipt, skips the lookup and forces an insert; a
        // non-negative id whose row no longer exists is also inserted as new.
        if (info.getRowId() >= 0) {
            Cursor cursor = null;
            try {
                cursor = db.query(this.getTableName(), new String[]{"_id"},
                        "_id=?", new String[]{String.valueOf(info.getRowId())},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    updateId = cursor
                            .getLong(cursor.getColumnIndex(BaseColumns._ID));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (updateId >= 0) {
            WeltaroLog.logInfo("update Receipt");// 更新
            db.update(this.getTableName(), values, "_id=?",
                    new String[]{String.valueOf(updateId)});
            r = updateId;
        } else {
            WeltaroLog.logInfo("save new Receipt");// 保存
            r = db.insert(this.getTableName(), null, values);
        }

        // The database is closed after each save, so every call obtains it again from getDatabase.
        db.close();

        WeltaroLog.logInfo("Receipt rowId=" + r);

        // SQLite insert returns -1 on failure; any negative result is reported as -1.
        if (r < 0) {
            r = -1;
        }
        return r;
    }

    /**
     * 读取收据.
     */
    public List<Receipt> loadReceipts() {

        // Stays null when there is no database or the table has no rows; becomes an empty list if
        // rows exist but none can be read.
        List<Receipt> ret = null;// 将返回的结果

        WeltaroLog.logInfo("GameListDAO::readAll()");
        SQLiteDatabase db = this.getDatabase();
        if (db == null) {
            // 没有数据库
            return ret;
        }
        // Collects ids of rows with an empty blob; they are deleted only after the cursor and
        // database are closed, while rows that fail decryption or parsing are left in place.
        ArrayList<Long> garbage = new ArrayList<Long>();
        Cursor cursor = db.query(this.getTableName(), new String[]{"_id",
                        "detail"}, null, null, null, null,// 不需要HAVING分组
                "_id DESC");// 按照id逆序
        byte[] key = buildCipherKey();
        Gson gson = new Gson();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ret = new ArrayList<Receipt>();
                do {
                    Receipt receipt = new Receipt();
                    receipt.setRowId(cursor.getLong(cursor
                            .getColumnIndex(BaseColumns._ID)));

                    byte[] buff = cursor.getBlob(cursor
                            .getColumnIndex("detail"));
                    if (buff == null) {
                        // 空数据
                        garbage.add(receipt.getRowId());
                        // Inside a do-while, continue jumps to the moveToNext condition, so the
                        // loop still advances to the next row.
                        continue;
                    }
                    buff = DesCipher.decrypt(buff, key);
                    if (buff == null) {
                        // 解密失败：其他账号的收据，保留到该账号登录时再发送
                        continue;
                    }
                    ReceiptDetail detail = null;
                    try {
                        detail = gson.fromJson(new String(buff), ReceiptDetail.class);
                    } catch (JsonSyntaxException e) {
                        // 解析失败，按空数据处理
                    }
                    if (detail == null) {
                        // 空数据,解析失败
                        continue;
                    }
                    receipt.setDetail(detail);
                    WeltaroLog.logInfo("load receipt:" + receipt.getDetail().orderId);
                    ret.add(receipt);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            WeltaroLog.logInfo("not found Game List in database");
        }

        db.close();// 关闭数据库
        // 删除脏数据
        if (garbage.size() > 0) {
            WeltaroLog.logInfo("remove garbage record.");
            for (Long g : garbage) {
                if (g != null && g >= 0) {
                    deleteReceipt(g);
                }
            }
        }
        return ret;
    }

}
