/*
 * Stores a chat app's local data in the SQLite file SMILES.db: messages and recent chat partners
 * per chat type, admin notices, sticker records, media values keyed by id, and two fixed user-data
 * rows. Each public method gets a connection from the SQLiteOpenHelper, runs one or two statements
 * and maps cursor rows into Chat, Admin or Sticker objects by column position. A new message from
 * addChat starts with msgid, issend and isread all NULL, so it counts as unread in
 * getUnreadIncomingMessage. Its local id, read back with getLastChatId, is tied to a message id by
 * setMsgId. Only after that can setMessageStatus, which matches on msgid, mark it sent or read.
 */
package com.calvevo.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvevo.controller.Admin;
import com.calvevo.controller.Chat;
import com.calvevo.controller.Sticker;
import com.calvevo.utils.Constans;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens SMILES.db at version 2; StickerDatabaseHandler opens the same file and builds its schema
 * by calling this class's onCreate, so table changes made here reach both helpers.
 */
public class ChatDatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Each constructor call sets this to the runtime simple class name; being static, all
	 * instances share one value.
	 */
	private static String TAG;
	
	// All Static variables
	// Database Version
	private final static int DATABASE_VERSION = 2;
	// Database Name
    	private static final String DATABASE_NAME = "SMILES.db";
	
	// Table names
    private static final String TABLE_CHATS = "chat";
    /**
     * setRecentChat adds a row on every call, so a partner can appear several times;
     * getCurrentChat collapses them with DISTINCT.
     */
    private static final String TABLE_RECENT_CHATS = "recent_chat";
	private static final String TABLE_MEDIA = "media";
	private static final String TABLE_STICKER = "sticker";
	/**
	 * Holds at most two rows, keyed by fixed ids: 1 for the user's own data and 2 for the friend
	 * data.
	 */
	private static final String USER_DATA = "datanyauser";
	
	// Column names
    public static final String ID_FIELD = "id";
	/**
	 * Partner id in recent_chat; getCurrentChat hands it back through Chat.setFrom.
	 */
	public static final String RECENT_FIELD = "fjid";
	public static final String FROM_FIELD = "froms";
    public static final String TO_FIELD = "tos";
    public static final String MSG_FIELD = "msg";
    public static final String DATE_FIELD = "dates";
	/**
	 * issend and isread stay NULL after addChat until setMessageStatus writes them; a NULL isread
	 * is what getUnreadIncomingMessage counts as unread.
	 */
	public static final String IS_SEND = "issend";
	public static final String IS_READ = "isread";
	/**
	 * Filled by setMsgId and read by getApiMessageId; setMessageStatus finds its rows by this
	 * value.
	 */
	public static final String MSG_ID = "msgid";
	public static final String CHAT_TYPE = "type";
	public static final String STICKER_ID_FIELD = "stickerid";
    public static final String STICKER_NAME_FIELD = "stickername";
	public static final String STICKER_DESC_FIELD = "stickerdesc";    
	public static final String STICKER_THUMB_FIELD = "stickerthumb";
	public static final String STICKER_CONTENT_FIELD = "contents";
	public static final String STICKER_TYPE_FIELD = "types";
	public static final String USER_CONTAINER = "konten";

	/**
	 * getOffChat keeps only rows whose value here is exactly offline; addChat stores whatever its
	 * Offline argument holds.
	 */
	public static final String OFF_MSG = "offline";

	// The chat columns in the order the readers take them; in a table upgraded from version 1,
	// offline is the last column
	private static final String CHAT_COLUMNS = ID_FIELD + ", " + FROM_FIELD + ", " + TO_FIELD + ", " + MSG_FIELD + ", " + DATE_FIELD + ", " + CHAT_TYPE + ", " + OFF_MSG + ", " + IS_SEND + ", " + IS_READ + ", " + MSG_ID;

	public static final String LIVE_MEDIA_ID = "0";
	public static final String VOD_MEDIA_ID = "1";

	public static final String TITLE = "title";

	/**
	 * Written to the types column by setLocalSticker and matched by getStickerContent(type).
	 */
	public static final String STICKER_STICKER_TYPE = "0";
	public static final String STICKER_IKONIA_TYPE = "1";

	public ChatDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        TAG = getClass().getSimpleName();
	}

	// Query arguments as strings, null kept as "null"
	private static String[] args(Object... values) {
		// Example: args("5", null) gives {"5", "null"}, so a null value binds the text null and
		// never matches a NULL column.
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = String.valueOf(values[i]);
		}
		return result;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Readers fetch columns by position: 0 id, 1 froms, 2 tos, 3 msg, 4 dates, 5 type, 6
		// offline, 7 issend, 8 isread, 9 msgid, named in this order by CHAT_COLUMNS.
		String CREATE_CHAT_TABLE = "CREATE TABLE " + TABLE_CHATS + "(" + ID_FIELD
        + " INTEGER PRIMARY KEY, " + FROM_FIELD + " TEXT, " + TO_FIELD + " TEXT, "
		+ MSG_FIELD + " TEXT, " + DATE_FIELD + " TEXT," + CHAT_TYPE + " TEXT," + OFF_MSG + " TEXT, " + IS_SEND + " TEXT, "
                + IS_READ + " TEXT, " + MSG_ID + " TEXT)";
		// SQLiteOpenHelper runs onCreate only when the file has no schema yet;
		// StickerDatabaseHandler also delegates its onCreate here, so both helpers create these
		// six tables.
		db.execSQL(CREATE_CHAT_TABLE);

		String CREATE_RECENT_CHAT_TABLE = "CREATE TABLE " + TABLE_RECENT_CHATS + " (" + ID_FIELD
				+ " INTEGER PRIMARY KEY, " + RECENT_FIELD + " TEXT, " + CHAT_TYPE + " TEXT)";
		db.execSQL(CREATE_RECENT_CHAT_TABLE);

		String CREATE_USER_DATA_TABLE = "CREATE TABLE " + USER_DATA + " ( " + ID_FIELD + "  INTEGER PRIMARY KEY, " + USER_CONTAINER + " TEXT)";
		db.execSQL(CREATE_USER_DATA_TABLE);

		String CREATE_MEDIA_DATA_TABLE = "CREATE TABLE " + TABLE_MEDIA + " ( " + ID_FIELD + "  INTEGER PRIMARY KEY, " + USER_CONTAINER + " TEXT)";
		db.execSQL(CREATE_MEDIA_DATA_TABLE);

		// The table name is written inline here and again in setAdminMessage and getAdminContent,
		// so a rename must change all three.
		String CREATE_ADMIN_DATA_TABLE = "CREATE TABLE datanyaadmin ( " + ID_FIELD + "  INTEGER PRIMARY KEY, " + TITLE + " TEXT, "+ USER_CONTAINER + " TEXT, " + DATE_FIELD + " TEXT)";
		db.execSQL(CREATE_ADMIN_DATA_TABLE);

		String CREATE_STICKER_TABLE = "CREATE TABLE " + TABLE_STICKER + "(" + ID_FIELD
				+ " INTEGER PRIMARY KEY, " + STICKER_ID_FIELD + " TEXT, " + STICKER_NAME_FIELD
				+ " TEXT, " + STICKER_DESC_FIELD + " TEXT, " + STICKER_THUMB_FIELD + " TEXT, "
                + STICKER_CONTENT_FIELD + " TEXT, " + STICKER_TYPE_FIELD + " TEXT)";
		// getStickerContent reads this column order by position: 0 id, 1 stickerid, 2 stickername,
		// 3 stickerdesc, 4 stickerthumb, 5 contents.
		db.execSQL(CREATE_STICKER_TABLE);
	}

	public void setMediaData(String id , String value){
		// Upsert by id: when a row with this id exists its konten is replaced; otherwise a new row
		// is inserted.
		if(isMediaAlreadyExists(id)){
			updateMediaData(id, value);
		}else{
			addMedia(id, value);
		}
	}

	public void  addMedia(String id, String value){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The id text goes into an INTEGER PRIMARY KEY column; SQLite turns numeric text such as
		// "7" into the integer 7 and rejects text that is not an integer. insert reports that by
		// returning -1 instead of throwing.
		values.put(ID_FIELD, id);
		values.put(USER_CONTAINER, value);
		db.insert(TABLE_MEDIA, null, values);
		// Closes the helper's shared connection; the next getWritableDatabase or
		// getReadableDatabase call opens it again.
		db.close(); // Closing database connection
	}

	public void updateMediaData(String id , String value){
		String UPDATE_DATA_TABLE = "UPDATE "+ TABLE_MEDIA+ " SET "+ USER_CONTAINER +" = ? WHERE "+ ID_FIELD +" = ?";

		SQLiteDatabase db = this.getWritableDatabase();
		// Placeholder order is value for SET, then id for WHERE; an id with no row updates
		// nothing.
		db.execSQL(UPDATE_DATA_TABLE, args(value, id));
		db.close();
	}


	public boolean isMediaAlreadyExists(String id){
		boolean returnValue = false;
		String selectQuery = "SELECT * FROM " + TABLE_MEDIA + " WHERE " + ID_FIELD + " = ?";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, args(id));

		// id is the primary key, so at most one row can match.
		if(cursor.getCount() > 0)
		{
			returnValue = true;
		}
		cursor.close();

		return returnValue;
	}

	public void setAdminMessage(String title, String Message, String date){
		SQLiteDatabase db = this.getWritableDatabase();

		// id is left out, so SQLite assigns the next rowid, which getAdminContent sorts on to list
		// the newest notice first.
		ContentValues values = new ContentValues();
		values.put(TITLE,title);
		values.put(USER_CONTAINER,Message);
		values.put(DATE_FIELD,date);

		// Inserting Row
		db.insert("datanyaadmin", null, values);
		//2nd argument is String containing nullColumnHack
	}

	public List<Admin> getAdminContent() {
		List<Admin> contactList = new ArrayList<Admin>();
		// Select All Query
		String selectQuery = "SELECT * FROM datanyaadmin order by " + ID_FIELD
				+ " desc";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					Admin chat = new Admin();
					// Positions follow the create order: 0 id, 1 title, 2 konten, 3 dates.
					chat.setId(Integer.parseInt(cursor.getString(0)));
					chat.setTitle(cursor.getString(1));
					chat.setContent(cursor.getString(2));
					chat.setDate(cursor.getString(3));
					// Adding to list
					contactList.add(chat);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return contactList;

	}

	public void setRecentChat(String fjid, String type){
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// There is no existence check, so repeated calls for the same fjid and type add duplicate
		// rows.
		values.put(RECENT_FIELD,fjid);
        values.put(CHAT_TYPE,type);

		// Inserting Row
		db.insert(TABLE_RECENT_CHATS, null, values);
		//2nd argument is String containing nullColumnHack
	}
	
	// Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Adding coloumn offline
		db.execSQL("ALTER TABLE " + TABLE_CHATS + " ADD COLUMN " + OFF_MSG + " TEXT");
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
	
	// Getting All chat by User
    public List<Chat> getAllChat(String fJid, String type) {
        // Returns both directions of the conversation with fJid for one chat type: fJid "b"
        // matches rows whose froms or tos is "b". Positions 5 and 6, type and offline, are
        // selected but not read.
        List<Chat> contactList = new ArrayList<Chat>();
        // Select All Query
        String selectQuery = "SELECT " + CHAT_COLUMNS + " FROM " + TABLE_CHATS + " WHERE (" + FROM_FIELD + " = ?" +  " or "
        		+ TO_FIELD + " = ?" + ") and " + CHAT_TYPE + " = ?";
 
        SQLiteDatabase db = this.getReadableDatabase();
        // fJid is bound twice, once for froms and once for tos, then type.
        Cursor cursor = db.rawQuery(selectQuery, args(fJid, fJid, type));
 
        // looping through all rows and adding to list
        if(cursor.getCount() > 0)
        {
	        if (cursor.moveToFirst()) {
	            do {
	            	Chat chat = new Chat();
	                // id is an INTEGER PRIMARY KEY, so it is never NULL and parseInt receives
	                // digits.
	                chat.setId(Integer.parseInt(cursor.getString(0)));
	                chat.setFrom(cursor.getString(1));
	                chat.setTo(cursor.getString(2));
	                chat.setMsg(cursor.getString(3));
	                chat.setDate(cursor.getString(4));
	                chat.setIsSend(cursor.getString(7));
	                chat.setIsRead(cursor.getString(8));
	                chat.setMsgId(cursor.getString(9));
	                // Adding to list
	                contactList.add(chat);
	            } while (cursor.moveToNext());
	        }
        }
        
        cursor.close();
		db.close();
        // return chat list
        return contactList;
    }  
    
    // Getting offline chats
    public List<Chat> getOffChat(String fJid) {
        // Only the first five columns are mapped, so issend, isread and msgid stay unset on these
        // Chat objects, unlike in getAllChat.
        List<Chat> contactList = new ArrayList<Chat>();
        // Select All Query
        String off = "offline";
        // Only rows with fJid whose offline column holds exactly "offline" are returned; NULL or
        // any other value is excluded.
        String selectQuery = "SELECT * FROM " + TABLE_CHATS + " WHERE (" + FROM_FIELD + " = ? or " + TO_FIELD + " = ?) and " + OFF_MSG + "='"+off+"'";
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args(fJid, fJid));
 
        // looping through all rows and adding to list
        if(cursor.getCount() > 0)
        {
	        if (cursor.moveToFirst()) {
	            do {
	            	Chat chat = new Chat();
	                chat.setId(Integer.parseInt(cursor.getString(0)));
	                chat.setFrom(cursor.getString(1));
	                chat.setTo(cursor.getString(2));
	                chat.setMsg(cursor.getString(3));
	                chat.setDate(cursor.getString(4));
	                // Adding to list
	                contactList.add(chat);
	            } while (cursor.moveToNext());
	        }
        }
        
        cursor.close();
		db.close();
        // return chat list
        return contactList;
    }
 
    // Adding new chat
    public void addChat(String from, String to, String msg, String date, String Offline, String type) {
        // SQLite assigns the id, and issend, isread and msgid are left NULL. The row therefore
        // counts as unread, and setMessageStatus cannot reach it until setMsgId gives it a msgid.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(FROM_FIELD, from);
        values.put(TO_FIELD, to);
        values.put(MSG_FIELD, msg);
        values.put(DATE_FIELD, date);
        values.put(OFF_MSG, Offline); // Off Msg
        values.put(CHAT_TYPE, type);

        // Inserting Row
        db.insert(TABLE_CHATS, null, values);
        //2nd argument is String containing nullColumnHack
    }

	public String getUnreadIncomingMessage(String from, String to){
		// Counts one direction only: messages from from to to whose isread is still NULL. The
		// count comes back as text, for example "3".
		String incomingCount = "0";

        String countQuery = "SELECT count(*) FROM " + TABLE_CHATS + " WHERE " + FROM_FIELD + " = ? AND " + TO_FIELD + " = ? AND " + IS_READ + " IS NULL " ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, args(from, to));

        // count(*) always yields exactly one row, so this branch runs even when nothing matches
        // and then reads 0.
        if(cursor.getCount() > 0){

		if(cursor.moveToFirst()){
                        incomingCount = String.valueOf(cursor.getInt(0));
                }

        }

		cursor.close();
        db.close();

        return incomingCount;
	}

    public List<Chat> getLastPrivateChat(String from, String to){
		List<Chat> contactList = new ArrayList<Chat>();
        // The placeholders take from, to, to, from, which covers from to to and to to from. DESC
        // LIMIT 1 keeps the highest id, so the list holds zero or one message.
        String selectQuery = "SELECT " + CHAT_COLUMNS + " FROM " + TABLE_CHATS + " WHERE (" + FROM_FIELD + " = ? AND " +  TO_FIELD + " = ?) OR (" + FROM_FIELD + " = ? AND " +  TO_FIELD + " = ?) ORDER BY "+ID_FIELD+ " DESC LIMIT 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args(from, to, to, from));

        if(cursor.getCount() > 0)
        {
                if (cursor.moveToFirst()) {
                    do {
                        Chat chat = new Chat();
                        chat.setId(Integer.parseInt(cursor.getString(0)));
                        chat.setFrom(cursor.getString(1));
                        chat.setTo(cursor.getString(2));
                        chat.setMsg(cursor.getString(3));
                        chat.setDate(cursor.getString(4));
                        chat.setIsSend(cursor.getString(7));
                        chat.setIsRead(cursor.getString(8));
                        chat.setMsgId(cursor.getString(9));
                        // Adding to list
                        contactList.add(chat);
                    } while (cursor.moveToNext());
                }
        }

	cursor.close();
        db.close();

        return contactList;
	}

	 public String getLastChatId(){
		// Returns the highest id in chat as text, or null when the table is empty. Called right
		// after addChat, it gives the new row's id if no other insert came in between.
		String chatId = null;
		String selectQuery = "SELECT " + ID_FIELD + " FROM " + TABLE_CHATS+ " ORDER BY  "+ID_FIELD + " DESC LIMIT 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

	if(cursor.getCount() > 0){
        	if(cursor.moveToFirst()){
                	chatId = cursor.getString(0);
        	}
	}

        cursor.close();
	
        return chatId;
    }

    public String getApiMessageId(String appsMsgId){
		// Maps a local row id to the msgid stored by setMsgId; returns null when the row is
		// missing or msgid was never set. SQLite compares "5" with the INTEGER id as 5, so the
		// text argument matches.
		String apiMsgId = null;
        String selectQuery = "SELECT " + MSG_ID + " FROM " + TABLE_CHATS+ " WHERE "+ID_FIELD + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args(appsMsgId));

	if(cursor.getCount() > 0){
        	if(cursor.moveToFirst()){
                	apiMsgId = cursor.getString(0);
        	}
	}

        cursor.close();

        return apiMsgId;
	}

	public void setMsgId(String id, String msgId){
		// id picks the row by its local id and msgId is written into it; setMessageStatus and
		// getApiMessageId both depend on this link.
		String UPDATE_DATA_TABLE = "UPDATE "+ TABLE_CHATS+ " SET "+ MSG_ID +" = ? WHERE "+ ID_FIELD +" = ?";

		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(UPDATE_DATA_TABLE, args(msgId, id));
	}
	
	// Set Message Status
    public void setMessageStatus(String msgId, String type, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        // type must equal IS_SEND or IS_READ. Any other value leaves this empty, the statement
        // becomes UPDATE chat SET  WHERE msgid = ?, and execSQL throws. Example: ("abc", "isread",
        // "1") sets isread to "1" on every row whose msgid is abc.
        String setMessage = "";
        if(type.equals(IS_SEND)){
        	setMessage = IS_SEND +" = ? ";
        }else if(type.equals(IS_READ)){
        	setMessage = IS_READ +" = ? ";
        }
        
        String UPDATE_DATA_TABLE = "UPDATE "+ TABLE_CHATS+ " SET "+ setMessage+ " WHERE "+ MSG_ID +" = ?";
 
        db.execSQL(UPDATE_DATA_TABLE, args(status, msgId));
    }
    
    // Getting All Last chat
    public List<Chat> getCurrentChat(String myName, String type) {
        // Lists the distinct partner ids of one chat type, leaving out myName, ordered by id
        // descending; each Chat carries only that id, in its from field.
        List<Chat> contactList = new ArrayList<Chat>();
        // Select All Query
        String selectQuery = "SELECT DISTINCT "+RECENT_FIELD+" FROM " + TABLE_RECENT_CHATS + " WHERE " + RECENT_FIELD + " <> ? and " + CHAT_TYPE + " = ?"+" order by "+ID_FIELD+ " desc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args(myName, type));

        // The shared counter gets the number of distinct partners before the rows are read.
        Constans.currentChatCount = cursor.getCount();

        // looping through all rows and adding to list
        if(cursor.getCount() > 0)
        {
	        if (cursor.moveToFirst()) {
	            do {

	                	Chat chat = new Chat();
	                	chat.setFrom(cursor.getString(0));

	                // Adding to list
	                contactList.add(chat);
	            } while (cursor.moveToNext());
	        }
        }

        cursor.close();
		db.close();
        // return chat list
        return contactList;
    }

   
    public void deleteRecentChat(String fjid, String type){
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes the partner from recent_chat, then deletes every message of that type to or from
		// it; other chat types are kept.
		String myRecent = "DELETE FROM " + TABLE_RECENT_CHATS + " WHERE " + RECENT_FIELD + " = ?" + " and " + CHAT_TYPE + " = ?";
		db.execSQL(myRecent, args(fjid, type));

        String myChat = "DELETE FROM " + TABLE_CHATS + " WHERE (" + FROM_FIELD + " = ?" +  " or "
               	+ TO_FIELD + " = ?"+ ") and " + CHAT_TYPE + " = ?";
        db.execSQL(myChat, args(fjid, fjid, type));

		db.close();
	}

	public void deleteAllRecentChat(){
		// Empties recent_chat and chat for all types; the admin, sticker, media and user-data
		// tables are left as they are.
		SQLiteDatabase db = this.getWritableDatabase();
		String myRecent = "DELETE FROM " + TABLE_RECENT_CHATS ;
		db.execSQL(myRecent);

        String myChat = "DELETE FROM " + TABLE_CHATS;
        db.execSQL(myChat);

		db.close();
	}

    // User data table
    public void updateMyData(String addMyData){
		// Apostrophes become backticks before storage, so it's is stored as it`s; setMyData
		// applies the same rewrite, which finds nothing more to change here.
		if(addMyData.contains("'")){
			addMyData = addMyData.replace("'" , "`");
		}

		// A null from getMyData means no usable row 1, so setMyData inserts it; otherwise row 1 is
		// updated in place.
		if(getMyData() == null){
			setMyData(addMyData);
		}else{
			String UPDATE_DATA_TABLE = "UPDATE "+ USER_DATA+ " SET "+ USER_CONTAINER +" = ? WHERE "+ ID_FIELD +" = 1";

			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(UPDATE_DATA_TABLE, args(addMyData));
			db.close();
		}

	}

	public void deleteUserData(){
		SQLiteDatabase db = this.getWritableDatabase();
		String QUERY ="DELETE FROM "+USER_DATA;
		db.execSQL(QUERY);
		db.close();
	}

	public void setMyData(String addMyData){
		if(addMyData.contains("'")){
			addMyData = addMyData.replace("'" , "`");
		}

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Fixed key 1. If row 1 already exists, the insert breaks the primary key and
		// SQLiteDatabase.insert returns -1 without throwing, so overwriting goes through
		// updateMyData.
		values.put(ID_FIELD,1);
		values.put(USER_CONTAINER,addMyData);

		db.insert(USER_DATA, null, values);
		//2nd argument is String containing nullColumnHack
		db.close();
	}

	public void addFriendData(String addMyData){
		if(addMyData.contains("'")){
			addMyData = addMyData.replace("'","`");
		}

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Fixed key 2 for the friend data; a second insert hits the same duplicate-key behaviour
		// as row 1 in setMyData.
		values.put(ID_FIELD,2);
		values.put(USER_CONTAINER,addMyData);

		db.insert(USER_DATA, null, values);
		db.close();
	}

	public void updateFriendData(String addMyData){
		if(addMyData.contains("'")){
			addMyData = addMyData.replace("'" , "`");
		}

		// Mirrors updateMyData for row 2: inserts when getMyFriend finds nothing, otherwise
		// updates.
		if(getMyFriend() == null){
			addFriendData(addMyData);
		}else {
			String UPDATE_DATA_TABLE = "UPDATE " + USER_DATA + " SET " + USER_CONTAINER + " = ? WHERE " + ID_FIELD + " = 2";

			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(UPDATE_DATA_TABLE, args(addMyData));
			db.close();
		}

	}


	public String getMyData(){
		String userData = null;

		String selectQuery = "SELECT * FROM " + USER_DATA + " WHERE " + ID_FIELD + " = 1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if(cursor.getCount() > 0)
		{
			if (cursor.moveToFirst()) {
				// Position 1 is konten, the second column of datanyauser.
				userData = cursor.getString(1);
			}
		}

		cursor.close();
		db.close();

		return userData;

	}

	public String getMyFriend(){
		String friendData = null;

		String selectQuery = "SELECT * FROM " + USER_DATA + " WHERE " + ID_FIELD + " = 2";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if(cursor.getCount() > 0)
		{
			if (cursor.moveToFirst()) {
				// id is the primary key, so this loop runs at most once.
				do{
					friendData = cursor.getString(1);
				}while(cursor.moveToNext());
			}
		}

		cursor.close();
		db.close();

		return friendData;

	}


	/**
	 * Inserts a new row on every call, even for a stickerid already stored; checkStickerExists
	 * reports whether one is.
	 */
	public void setLocalSticker(String id, String name, String desc, String thumb, String content, String type){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(STICKER_ID_FIELD, id); // Sticker ID
		values.put(STICKER_NAME_FIELD,name); // Sticker Name
		values.put(STICKER_DESC_FIELD,desc); // Sticker Description
		values.put(STICKER_THUMB_FIELD,thumb); // Sticker Thumb
		values.put(STICKER_CONTENT_FIELD,content); // Sticker Content
		values.put(STICKER_TYPE_FIELD,type); // 0 equal sticker == 1 equal ikonia


		// Inserting Row
		db.insert(TABLE_STICKER, null, values);
		//2nd argument is String containing nullColumnHack
		db.close();
	}


	/**
	 * Returns the stickers of one type, newest id first; types, at position 6, is filtered on but
	 * not copied into the Sticker.
	 */
	public List<Sticker> getStickerContent(String type) {
		List<Sticker> contactList = new ArrayList<Sticker>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_STICKER + " WHERE "+STICKER_TYPE_FIELD + " = ? order by " + ID_FIELD
				+ " desc";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, args(type));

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

	  public boolean checkStickerExists(String StickerId){
		boolean isReturn = false;

        // Looks up by stickerid rather than by row id, and across both sticker types.
        String selectQuery = "SELECT * FROM " + TABLE_STICKER + " WHERE "+ STICKER_ID_FIELD + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args(StickerId));

		if(cursor.getCount() > 0)
		{
			isReturn = true;
		}
		cursor.close();

        return isReturn;
    }



}
