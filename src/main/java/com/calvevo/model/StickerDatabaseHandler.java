package com.calvevo.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvevo.controller.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares SMILES.db and version 2 with ChatDatabaseHandler. SQLiteOpenHelper runs onCreate only for
 * a new file, so whichever helper opens the file first defines the schema: both make the chat
 * helper's.
 */
public class StickerDatabaseHandler extends SQLiteOpenHelper {

	private static String TAG;

	// All Static variables
	// Database Version
	private final static int DATABASE_VERSION = 2;
	// Database Name
	private static final String DATABASE_NAME = "SMILES.db";

	// Table name
	private static final String TABLE_STICKER = "sticker";

	// Column names
	public static final String ID_FIELD = "id";
	public static final String STICKER_ID_FIELD = "stickerid";
	public static final String STICKER_NAME_FIELD = "stickername";
	public static final String STICKER_DESC_FIELD = "stickerdesc";
	public static final String STICKER_THUMB_FIELD = "stickerthumb";
	public static final String STICKER_CONTENT_FIELD = "contents";

	public StickerDatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		TAG = getClass().getSimpleName();
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The shared file gets all the chat helper's tables, this sticker table with its types
		// column among them.
		new ChatDatabaseHandler(null).onCreate(db);
	}

	public void setLocalSticker(String id, String name, String desc, String thumb, String content, String type){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(STICKER_ID_FIELD, id); // Sticker ID
		values.put(STICKER_NAME_FIELD,name); // Sticker Name
		values.put(STICKER_DESC_FIELD,desc); // Sticker Description
		values.put(STICKER_THUMB_FIELD,thumb); // Sticker Thumb
		values.put(STICKER_CONTENT_FIELD,content); // Sticker Content
		// The literal must match ChatDatabaseHandler.STICKER_TYPE_FIELD.
		values.put("types",type); // Sticker Type


		// Inserting Row
		db.insert(TABLE_STICKER, null, values);
		//2nd argument is String containing nullColumnHack
		db.close();
	}


	/**
	 * Returns stickers of every type, newest id first.
	 */
	public List<Sticker> getStickerContent() {
		List<Sticker> contactList = new ArrayList<Sticker>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_STICKER + " order by " + ID_FIELD
				+ " desc";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					Sticker sticker = new Sticker();
					sticker.setId(Integer.parseInt(cursor.getString(0)));
					sticker.setStickerId(cursor.getString(1));
					sticker.setStickerName(cursor.getString(2));
					sticker.setStickerDesc(cursor.getString(3));
					sticker.setStickerThumb(cursor.getString(4));
					sticker.setContent(cursor.getString(5));
					// Adding to list
					contactList.add(sticker);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return contactList;

	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		new ChatDatabaseHandler(null).onUpgrade(db, oldVersion, newVersion);
	}

	public boolean checkStickerExists(String StickerId){
		boolean isReturn = false;

		String selectQuery = "SELECT * FROM " + TABLE_STICKER + " WHERE "+ STICKER_ID_FIELD + " = ?";

		SQLiteDatabase db = this.getReadableDatabase();
		// String.valueOf turns a null id into the text "null", so it never matches a SQL NULL
		// stickerid.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(StickerId) });

		if(cursor.getCount() > 0)
		{
			isReturn = true;
		}
		cursor.close();

		return isReturn;
	}



}
