package com.galrotix.home.chart;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrotix.bean.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Local chat history. One SQLite file with one table; each row is one message between a shop and
 * a customer, kept in the order it was added.
 */
public class MessageDB {

	public MessageDB(Context context) {
		mDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		createTable();
	}

	private SQLiteDatabase mDb;
	private static final String DB_NAME = "message.db";
	private static final String TABLE_NAME = "chat_message";
	private static final String COL_ID = "_id";
	private static final String COL_SHOP_ID = "shop_id";
	private static final String COL_USER_ID = "user_id";
	private static final String COL_CONSULT_ID = "consult_id";
	private static final String COL_MESSAGE = "message";
	private static final String COL_IS_COMING = "is_coming";
	private static final String COL_MSG_USER_ID = "msg_user_id";
	private static final String COL_MSG_SHOP_ID = "msg_shop_id";
	private static final String COL_SHOW_DATE = "show_date";
	private static final String COL_DATE = "date";
	private static final String COL_IS_TEXT = "is_text";

	/**
	 * Appends one message to the conversation of shopId and userId (the customer).
	 */
	public void add(String shopId, String userId, ChatMessage msg) {
		mDb.execSQL(
				"INSERT INTO " + TABLE_NAME + " (" + COL_SHOP_ID + "," + COL_USER_ID + "," + COL_CONSULT_ID + ","
						+ COL_MESSAGE + "," + COL_IS_COMING + "," + COL_MSG_USER_ID + "," + COL_MSG_SHOP_ID + ","
						+ COL_SHOW_DATE + "," + COL_DATE + "," + COL_IS_TEXT + ") values(?,?,?,?,?,?,?,?,?,?)",
				new Object[] { shopId, userId, msg.getconsultId(), msg.getMessage(), msg.isComing() ? 1 : 0,
						msg.getUserId(), msg.getShopId(), msg.isShowDate() ? 1 : 0, msg.getDateStr(),
						msg.isTextMessage() ? 1 : 0 });
	}

	/**
	 * Page 1 is the newest pageSize messages, higher pages are older ones. Each page comes back
	 * oldest first; an empty list means there is nothing older.
	 */
	public List<ChatMessage> find(String shopId, String userId, int page, int pageSize) {
		List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
		String sql = "select * from " + TABLE_NAME + " where " + COL_SHOP_ID + "=? and " + COL_USER_ID
				+ "=? order by " + COL_ID + " desc limit ? offset ?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { shopId, userId, String.valueOf(pageSize),
				String.valueOf((page - 1) * pageSize) });

		while (cursor.moveToNext()) {
			String consultId = cursor.getString(cursor.getColumnIndex(COL_CONSULT_ID));
			String message = cursor.getString(cursor.getColumnIndex(COL_MESSAGE));
			boolean isComing = cursor.getInt(cursor.getColumnIndex(COL_IS_COMING)) == 1;
			String msgUserId = cursor.getString(cursor.getColumnIndex(COL_MSG_USER_ID));
			String msgShopId = cursor.getString(cursor.getColumnIndex(COL_MSG_SHOP_ID));
			boolean isShowDate = cursor.getInt(cursor.getColumnIndex(COL_SHOW_DATE)) == 1;
			String dateStr = cursor.getString(cursor.getColumnIndex(COL_DATE));
			boolean bTextMessage = cursor.getInt(cursor.getColumnIndex(COL_IS_TEXT)) == 1;
			ChatMessage chatMessage = new ChatMessage(consultId, message, isComing, msgUserId, msgShopId,
					isShowDate, dateStr, bTextMessage);
			// Rows come newest first; inserting at 0 turns the page oldest first.
			chatMessages.add(0, chatMessage);
		}
		cursor.close();

		return chatMessages;
	}

	private void createTable() {
		mDb.execSQL("CREATE table IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_SHOP_ID + " TEXT, " + COL_USER_ID + " TEXT, "
				+ COL_CONSULT_ID + " text ," + COL_MESSAGE + " text ," + COL_IS_COMING + " INTEGER, "
				+ COL_MSG_USER_ID + " text ," + COL_MSG_SHOP_ID + " text ," + COL_SHOW_DATE + " INTEGER, "
				+ COL_DATE + " text ," + COL_IS_TEXT + " INTEGER); ");
	}

	public void close() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
		}
	}
}
