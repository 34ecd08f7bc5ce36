/*
 * Stores Play purchases in a SQLite table, keyed by purchase token, until the pay server has them.
 * A double-checked singleton built on the app context owns the database. saveOrder replaces any
 * row with the same token, and the state updates and deletes match rows by token. Every read goes
 * through query, which maps rows to OrderItem, oldest first. All calls touch the disk
 * synchronously, so callers run them on worker threads.
 */
package com.fenberen.pay.google.billing.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;
import com.fenberen.pay.base.PayInstanceManager;

import java.util.ArrayList;
import java.util.List;

/** The local records of Play purchases (table orders, keyed by purchase token). Call off the main thread. */
public class OrderDBExecutor extends SQLiteOpenHelper {
    private static final String DB_NAME = "google_orders.db";
    private static final String TABLE = "orders";
    /**
     * volatile lets the double-checked lock in getInstance hand a fully built helper to other
     * threads.
     */
    private static volatile OrderDBExecutor instance;

    private OrderDBExecutor(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static OrderDBExecutor getInstance() {
        if (instance == null) {
            synchronized (OrderDBExecutor.class) {
                if (instance == null) {
                    instance = new OrderDBExecutor(PayInstanceManager.INSTANCE.getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // token is the primary key, so a purchase never has more than one row.
        db.execSQL("CREATE TABLE " + TABLE + " (token TEXT PRIMARY KEY, gp_order_id TEXT, cd_order_id TEXT,"
                + " jump_url TEXT, purchase_info TEXT, signature TEXT, coupon_id TEXT, config_id TEXT,"
                + " state INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveOrder(OrderItem item) {
        ContentValues values = new ContentValues();
        values.put("token", item.purchaseToken);
        values.put("gp_order_id", item.orderId);
        values.put("cd_order_id", item.cdOrderId);
        values.put("jump_url", item.jumpUrl);
        values.put("purchase_info", item.purchaseInfo);
        values.put("signature", item.signature);
        values.put("coupon_id", item.couponId);
        values.put("config_id", item.configId);
        values.put("state", item.state);
        values.put("time", item.time);
        // With CONFLICT_REPLACE, saving a token again leaves one row holding the new values, state
        // included. Re-saving a row marked 2 therefore sets it back to the item's state.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public OrderItem getOrderByPurchase(Purchase purchase) {
        if (purchase == null) {
            return null;
        }
        // token is the primary key, so at most one row comes back.
        List<OrderItem> items = query("token = ?", new String[]{purchase.getPurchaseToken()});
        return items.isEmpty() ? null : items.get(0);
    }

    public List<OrderItem> getOrdersByStatus(int state) {
        return query("state = ?", new String[]{String.valueOf(state)});
    }

    /** Orders not yet consumed or acknowledged. */
    public List<OrderItem> getOrdersNotCompleted() {
        // Every state except 2 matches, so rows in 0, 3 or 4 are all returned.
        return query("state != ?", new String[]{"2"});
    }

    public void markOrderStateByOrderToken(int state, String token) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // A token with no row updates nothing and raises no error.
        getWritableDatabase().update(TABLE, values, "token = ?", new String[]{token});
    }

    /** Consumed / acknowledged: the order now waits only for the pay server. */
    public void markOrderCompleteByOrderToken(String token) {
        markOrderStateByOrderToken(2, token);
    }

    public void deleteOrderSync(OrderItem item) {
        // A null item is ignored.
        if (item != null) {
            deleteByToken(item.purchaseToken);
        }
    }

    public void deleteByToken(String token) {
        getWritableDatabase().delete(TABLE, "token = ?", new String[]{token});
    }

    private List<OrderItem> query(String selection, String[] args) {
        List<OrderItem> list = new ArrayList<>();
        // Rows are sorted by time, oldest first. try-with-resources closes the cursor even if a
        // column lookup throws.
        try (Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "time")) {
            while (c.moveToNext()) {
                OrderItem item = new OrderItem();
                item.purchaseToken = c.getString(c.getColumnIndexOrThrow("token"));
                item.orderId = c.getString(c.getColumnIndexOrThrow("gp_order_id"));
                item.cdOrderId = c.getString(c.getColumnIndexOrThrow("cd_order_id"));
                item.jumpUrl = c.getString(c.getColumnIndexOrThrow("jump_url"));
                item.purchaseInfo = c.getString(c.getColumnIndexOrThrow("purchase_info"));
                item.signature = c.getString(c.getColumnIndexOrThrow("signature"));
                item.couponId = c.getString(c.getColumnIndexOrThrow("coupon_id"));
                item.configId = c.getString(c.getColumnIndexOrThrow("config_id"));
                item.state = c.getInt(c.getColumnIndexOrThrow("state"));
                item.time = c.getLong(c.getColumnIndexOrThrow("time"));
                list.add(item);
            }
        }
        return list;
    }
}
