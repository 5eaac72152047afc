/*
 * Opens the "Chat.db" SQLite database and creates its ParentChatProfile and ParentChat tables the
 * first time the file is opened; ClientIntentService opens it for each insert and each read of
 * chat messages.
 */
package com.example.gcm;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "Chat.db";
	private static final int DATABASE_VERSION = 1;
	private static final String CREATE_PROFILE_TABLE = "CREATE TABLE IF NOT EXISTS  ParentChatProfile(" + "[RID] integer NOT NULL PRIMARY KEY,"
			+ "[PID] integer(20)," + "[PName] nvarchar(20)" + ")";
	/**
	 * ChID is an integer primary key, so SQLite assigns it on insert and it rises with each new
	 * row, which ORDER BY ChID DESC relies on.
	 */
	private static final String CREATE_CHAT_TABLE = "CREATE TABLE IF NOT EXISTS  ParentChat(" + "[ChID] integer NOT NULL PRIMARY KEY,"
			+ "[PID] integer(20)," + "[Mssg] nvarchar(200),\t\t\t\t\t\t\t"
			+ "[NAME] nvarchar(200), [TYPE] nvarchar(20), [INOROUT] integer(2),[ISREAD] integer(2)" 
			+ ")";

	public DB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_PROFILE_TABLE);
			db.execSQL(CREATE_CHAT_TABLE);
			
			// Only prints the row count; onCreate runs when the file is first created, so the
			// table is normally empty here.
			Cursor cur = db.rawQuery("Select * from ParentChatProfile  ORDER BY RID ASC", null);
			if (cur != null && cur.getCount() > 0) {
				int count=cur.getCount();
				System.out.println("hghg"+count);
				
			}
			cur.close();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
