/*
 * Stores the latest message per sender in a private SQLite database, with one table per shop. Both
 * add and find first create the shop's table if it is absent, so callers need no setup step. close
 * ends use of the connection opened in the constructor.
 */
package com.galrotix.home.chart;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrotix.bean.CharSenderInfo;

import java.util.ArrayList;
import java.util.List;

public class ChartBoxListDB {

	public ChartBoxListDB(Context context) {
		mDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	private SQLiteDatabase mDb;
	private static final String DB_NAME = "chartBoxList.db";
	/**
	 * Primary key of each shop table, so there is one row per customer.
	 */
	private static final String COL_USER_ID = "customer_id";
	private static final String COL_NAME = "customer_name";
	private static final String COL_IMG_URL = "customer_img_url";
	private static final String COL_DATE = "last_date";
	private static final String COL_CONTENT = "last_content";

	/**
	 * REPLACE deletes any row with the same customer_id and inserts the new values, so a sender
	 * appears once with its latest content and time.
	 */
	public void add(String strShopId, CharSenderInfo sender) {
		createTable(strShopId);
		// 如果主键有重复，统一它
		mDb.execSQL(
				"REPLACE INTO _" + strShopId + " (" + COL_USER_ID + "," + COL_NAME + "," + COL_IMG_URL + ","
						+ COL_CONTENT + "," + COL_DATE + ") values(?,?,?,?,?)",
				new Object[] { sender.getID(), sender.getName(), sender.getImgUrl(),
						sender.getContent(), sender.getTime() });

	}

	public List<CharSenderInfo> find(String shopId) {
		List<CharSenderInfo> senders = new ArrayList<CharSenderInfo>();
		createTable(shopId);
		// Table names are the shop ID prefixed with an underscore. Dates are TEXT, so the
		// descending order is string order.
		String sql = "select * from _" + shopId + " order by " + COL_DATE + "  desc";
		Cursor cursor = mDb.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			String dateStr = cursor.getString(cursor.getColumnIndex(COL_DATE));
			String customerId = cursor.getString(cursor.getColumnIndex(COL_USER_ID));
			String customerName = cursor.getString(cursor.getColumnIndex(COL_NAME));
			String customerImgUrl = cursor.getString(cursor.getColumnIndex(COL_IMG_URL));
			String content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
			// The unread count is not stored, so every loaded sender starts at "0".
			CharSenderInfo sender = new CharSenderInfo(customerId, customerName, customerImgUrl, content, dateStr,
					"0");
			senders.add(sender);
		}
		cursor.close();

		return senders;
	}

	private void createTable(String shopId) {
		mDb.execSQL("CREATE table IF NOT EXISTS _" + shopId + " (" + COL_USER_ID + " TEXT PRIMARY KEY, " + COL_NAME
				+ " TEXT, " + COL_IMG_URL + " text ," + COL_CONTENT + " text ," + COL_DATE + " text); ");
	}

	public void close() {
		// The isOpen check makes a second call on a closed database do nothing.
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
		}
	}
}
