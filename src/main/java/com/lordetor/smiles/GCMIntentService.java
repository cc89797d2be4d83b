/*
 * Receives GCM push messages, stores chat and admin messages in the local chat database, and posts
 * a system notification whose tap opens the matching screen. onRegistered sends the new
 * registration id, together with the account fields kept in default SharedPreferences, to the
 * server. onMessage parses a two-level JSON payload: an outer object with "type" and "content",
 * where content is itself a JSON string holding "msg" and "username". Payloads whose content lacks
 * those fields end up in the catch branch, which handles typing, transaction and general notices.
 * generateNotification re-parses the same payload string to choose the title, text, notification
 * id and target activity. mSettings is static and shared by both, loaded from the first context
 * that needs it.
 */
package com.lordetor.smiles;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.ui.AccountConfigure;
import com.calvevo.ui.AdminNotification;
import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG 	= "GCMIntentService";
	/**
	 * Static so the static generateNotification can read it too; it stays null until first use,
	 * and then holds the default preferences.
	 */
	private static SharedPreferences mSettings = null;	
	/**
	 * Reassigned from the system service every time a notification is posted.
	 */
	public static NotificationManager notificationManager 	= null;
	/**
	 * The constructor builds this with the service as context; onMessage rebuilds it from the
	 * callback context if it is null.
	 */
	private ChatDatabaseHandler db 							= null;
    AlertDialogManager alert 								= new AlertDialogManager();
    
    public GCMIntentService() {
        // The string given to super is the sender id that GCMBaseIntentService registers with.
        super("YOUR_GCM_SENDER_ID");    
        this.db = new ChatDatabaseHandler(this);
    }

    // device registered, now we are going to register the token to our server
    @Override
    protected void onRegistered(Context context, String registrationId) {
        CommonUtilities.displayMessage(context, "Your device registred");
        if(this.mSettings == null){
        	this.mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Each missing account field reads as null, and all of them are passed unchanged to
        // ServerUtilities.register together with the registration id.
        String _username 		= this.mSettings.getString(Constans.USERNAME_KEY, null); 
        String _email  			= this.mSettings.getString(Constans.MAIL_KEY, null);
        String _fullName 		= this.mSettings.getString(Constans.FULLNAME_KEY, null);
        String _password 		= this.mSettings.getString(Constans.PASSWORD_KEY, null);
        String _gender 			= this.mSettings.getString(Constans.GENDER_KEY, null);
        ServerUtilities.register(context, _username, _email, registrationId, _fullName, _password, _gender);
    }
    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }

    @Override
	@SuppressLint("SimpleDateFormat")
	protected void onMessage(Context context, Intent intent) {
    	// Builds a local "yyyy-MM-dd HH:mm:ss" stamp by hand. Calendar.MONTH is zero-based, hence
    	// the +1.
    	Calendar c = Calendar.getInstance();
    	String m_Year	= String.valueOf(c.get(Calendar.YEAR));
    	String m_Month 	= String.valueOf(c.get(Calendar.MONTH) + 1);
    	String m_Day 	= String.valueOf(c.get(Calendar.DAY_OF_MONTH));
    	String m_Hour 	= String.valueOf(c.get(Calendar.HOUR_OF_DAY));
    	String m_Minutes= String.valueOf(c.get(Calendar.MINUTE));
    	String m_Second = String.valueOf(c.get(Calendar.SECOND));
    	// Only one-digit values are padded, so month 3 becomes "03", and hour 9 with minute 5
    	// becomes "09:05". A four-digit year passes through unchanged.
    	if(m_Year.length()==1)   m_Year = "0"+ m_Year;
    	if(m_Month.length()==1)  m_Month = "0"+ m_Month;
    	if(m_Day.length()==1)    m_Day = "0"+ m_Day;
    	if(m_Hour.length()==1)   m_Hour = "0"+ m_Hour;
    	if(m_Minutes.length()==1)m_Minutes = "0"+ m_Minutes;
    	if(m_Second.length()==1) m_Second = "0"+ m_Second;
    	// Only the private-chat branch stores this stamp; room and group messages store
    	// Date.toString() instead.
    	String m_CurrentLocalDate	= m_Year +"-" +  m_Month +"-"+ m_Day +" "+ m_Hour +":"+ m_Minutes +":"+ m_Second;
    	
        // The whole JSON payload arrives in the "price" extra, URL-encoded twice. Decoding twice
        // and then turning '+' into spaces gives back the JSON text.
        String message = intent.getExtras().getString("price");
        message = Uri.decode(Uri.decode(message));
        message = message.replace("+", " ");
        Log.i(TAG, "Received message : "+ message);
        if(this.mSettings == null){
        	this.mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if(this.db == null){
        	this.db = new ChatDatabaseHandler(context);
        }
        String username = this.mSettings.getString(Constans.USERNAME_KEY, null);
        JSONObject jsonObj			= null;
        String type					= null;
        JSONObject jsonObject		= null;
        String post_message;
        String post_username;
        // The order of these reads matters: type is set before content is parsed. So when
        // "content", "msg" or "username" is missing, the catch block still knows the type and can
        // dispatch on it.
        try {
    		jsonObj 				= new JSONObject(message);
			type					= jsonObj.getString("type");	
			String contentData 		= jsonObj.getString("content");
			jsonObject 				= new JSONObject(contentData);
			post_message 			= jsonObject.getString("msg");
			post_username 			= jsonObject.getString("username");
		} catch (JSONException e) {
			// Typing, transaction and general notices carry no msg/username pair in content, so
			// they are all handled inside this catch.
			Log.e(GCMIntentService.TAG, e.getMessage());
			// Payload without a message type cannot be handled
			if(type == null){
				return;
			}
			// Typing indicators are only broadcast to the UI; they are neither stored nor
			// notified.
			if(type.equals(Constans.typingChatKeyType)){
				CommonUtilities.displayMessage(context, message);
				return;
			}
			
			// Transaction notices keep msg, ticket_id, item_type and item_id on the outer object,
			// not inside content. The stored text joins them, while the notification shows only
			// the outer "msg".
			if(type.equals(Constans.trxNotificationType)){
				Log.e(GCMIntentService.TAG, Constans.trxNotificationType);
				try {
					String post_title 			= jsonObj.getString("msg");
					String ticket 				= jsonObj.getString("ticket_id");
					String itemType 			= jsonObj.getString("item_type");
					String itemId 				= jsonObj.getString("item_id");
					Log.e(GCMIntentService.TAG, post_title);
					String post_title1 			= post_title + " ticket:"+ ticket +", item type:"+ itemType +", id:" + itemId +". you can download your purchase item in store "+ 
												"with free of charge, thanks.";
					this.db.setAdminMessage(post_title, post_title1, new Date().toString());
				
					// The full raw payload is passed so generateNotification can re-parse the type
					// itself.
					GCMIntentService.generateNotification(context, message);
					Log.e(GCMIntentService.TAG, "finish");
				} catch (JSONException e1) {
				}
				return;
			}
			
			// Here jsonObject is the parsed content, and its own "type" field picks the action.
			// Only the logout and friend-request subtypes are acted on in this method.
			if(type.equals(Constans.generalNotifType)){
				try {
					String notifType = jsonObject.getString("type");
					if(notifType.equals(Constans.logoutNotificationType)){
						String logout_message = jsonObject.getString("msg");
						// The steps run in order: wipe local data, stop GCM, clear preferences,
						// then post the toast. The process is killed afterwards, so nothing after
						// killProcess runs.
						this.db.deleteUserData();
						this.db.deleteAllRecentChat();
						GCMRegistrar.unregister(context);
						SharedPreferences.Editor editor = this.mSettings.edit();
						editor.clear();
						editor.commit();
						// this runs on the service's worker thread, which has no looper: the toast goes to the main one
						final String toast = getString(R.string.app_name)+":"+ logout_message;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
							}
						});
						// Wake Android Device when it's sleep
			            WakeLocker.acquire(getApplicationContext());		
			            WakeLocker.release();
			            // Kill the app process after logging out
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                        return;
					}else if(notifType.equals(Constans.friendRequestNotificationType)){
						// Friend requests are only notified and are not stored.
						GCMIntentService.generateNotification(context, message);
					}
					return;
				} catch (JSONException e1) {
					return;
				}
			}
			return;
		}
        
		// Reached only when type, content, msg and username all parsed. An empty msg skips
		// storage, but the notification and broadcast below still run.
		if(type.equals(Constans.privateChatKeyType)){
			if(post_message.length() >= 1){
    			// The sender is stored as the author and the local user as the recipient, using
    			// the stamp built above.
    			this.db.addChat(post_username, username, post_message, m_CurrentLocalDate, "", Constans.privateChatType);
    			this.db.setRecentChat(post_username, Constans.privateChatType);
    			
    			try {
    				String msg_id = jsonObject.getString("msg_id");
        			// getLastChatId is read right after addChat so the newest local row is paired
        			// with the server's msg_id. After that, the message status is reported as
        			// "issend".
        			String local_id = this.db.getLastChatId();
        			this.db.setMsgId(local_id, msg_id);
        			General.setMessageStatus(context, "issend", msg_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
		}else if(type.equals(Constans.roomChatKeyType)){
			try {
				String room_name 		= jsonObject.getString("roomname");
				if(post_message.length() >= 1){
	    			// Room messages use the room name both as the chat target and as the
	    			// recent-chat key.
	    			this.db.addChat(post_username, room_name, post_message, new Date().toString(), "", Constans.roomChatType);
	    			this.db.setRecentChat(room_name, Constans.roomChatType);
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(type.equals(Constans.groupChatKeyType)){
			try {
				String group_name 		= jsonObject.getString("groupname");
				if(post_message.length() >= 1){
	    			this.db.addChat(post_username, group_name, post_message, new Date().toString(), "", Constans.groupChatType);
	    			this.db.setRecentChat(group_name, Constans.groupChatType);
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(type.equals(Constans.adminChatKeyType)){
			try {
				String post_title = jsonObject.getString("title");
				// Admin messages are stored whatever the length of msg.
				this.db.setAdminMessage(post_title, post_message, new Date().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	    
	    // notifies user
	    GCMIntentService.generateNotification(context, message);
	    CommonUtilities.displayMessage(context, message);
	}

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        CommonUtilities.displayMessage(context, getString(
                R.string.gcm_recoverable_error, errorId));
        // Whether to retry is left to the base class's decision.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    @SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message) {
    		// The default id is 0. Admin, transaction and friend-request notifications all use 0,
    		// so a newer one replaces the one shown before.
    		int m_NotifyID 				= 0;
    		
    		String postTitle 		= "";
			if(GCMIntentService.mSettings == null){
				GCMIntentService.mSettings = PreferenceManager.getDefaultSharedPreferences(context);
			}
			String _username = GCMIntentService.mSettings.getString(Constans.USERNAME_KEY, null);
    		// No notification is posted when no username is stored, as after a logout has cleared
    		// preferences.
    		if(_username == null){
    			return;
    		}
    		
        	if(message == null){
        		return;
        	}
        	
        	JSONObject jsonObj		= null;
        	String chatType 		= null;
        	JSONObject jsonObject 	= null;
			String postMessage 		= null;
			Intent notificationIntent= null;
    		try {
    			jsonObj 				= new JSONObject(message);
    			chatType				= jsonObj.getString("type");	
    			String contentData 		= jsonObj.getString("content");
    			jsonObject 				= new JSONObject(contentData);
    			// The chat text is URL-decoded once more here, on top of the decoding onMessage
    			// already did.
    			postMessage 			= Uri.decode(jsonObject.getString("msg"));
			} catch (JSONException e) {
				// When content parsing fails, only transaction payloads go on; they take their
				// text from the outer "msg".
				if(chatType.equals(Constans.trxNotificationType)){
					m_NotifyID 		= 0;
					postTitle 		= context.getString(R.string.app_name);
					try {
						postMessage = jsonObj.getString("msg");
					} catch (JSONException e1) {
						return;
					}
					notificationIntent = new Intent(context, AdminNotification.class);
				}
			}
    		
			if(chatType.equals(Constans.privateChatKeyType)){
				try {
					String post_user_id = jsonObject.getString("userid");
					String post_username= jsonObject.getString("username");
					// A private chat uses the sender's numeric user id as its notification id, so
					// each sender keeps one notification that is updated in place.
					m_NotifyID 			= Integer.valueOf(post_user_id);
	    			if(postMessage.length() >= 1){
	    				// Markers are replaced by short descriptions. The checks run in order, so
	    				// if several markers occur, the last one that matches wins.
	    				if(postMessage.contains("stickeranzh")){
	        				postMessage = "send a sticker";
	        			}
	    				if(postMessage.contains("fileattachment")){
	        				postMessage = "send a File";
	        			}
	    				if(postMessage.contains("3m0")){
	        				postMessage = "send an Emoji";
	        			}
	    				notificationIntent = new Intent(context, Chat.class);
	    				notificationIntent.putExtra("userName", post_username);
	    				postTitle = post_username;
	    			}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(chatType.equals(Constans.roomChatKeyType)){
				try {
					String post_room_id 	= jsonObject.getString("roomid");
					String post_room_name 	= jsonObject.getString("roomname");
					String post_room_desc 	= jsonObject.getString("roomdesc");
					String post_room_thumb 	= jsonObject.getString("roomthumb");
					String post_username 	= jsonObject.getString("username");
					postTitle 				= post_room_name;
					// Rooms append "11" to their id and groups append "00". For example, room 7
					// gives id 711 and group 7 gives 700, so a room and a group with the same
					// number don't overwrite each other.
					m_NotifyID 				= Integer.valueOf(post_room_id + "11");
					// The text after the delimiter becomes the body and is prefixed with the
					// sender. For example, a msg of "x" + delimiter + "hi" from bob shows "bob :
					// hi". Without a delimiter, the whole msg is kept.
					String[] str = postMessage.split(Constans.userNameChatDelimiter);
					if(str.length > 1){
						postMessage = str[1];
					}
					postMessage = post_username +" : "+ postMessage;
					if(postMessage.contains("stickeranzh")){
            			postMessage = post_username +" send a sticker";
        			}
					if(postMessage.contains("fileattachment")){
						postMessage = post_username +" send a File";
        			}
					if(postMessage.contains("3m0")){
						postMessage = post_username +" send an Emoji";
        			}
	    			if(postMessage.length() >= 1){
	    				notificationIntent = new Intent(context, RoomActivity.class);
	    				notificationIntent.putExtra("roomId", post_room_id);
	    				notificationIntent.putExtra("roomName", post_room_name);
	    				notificationIntent.putExtra("roomDesc", post_room_desc);
	    				notificationIntent.putExtra("thumbnail", post_room_thumb);
	    			}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(chatType.equals(Constans.groupChatKeyType)){
				try {
					String post_group_id 	= jsonObject.getString("groupid");
					String post_group_name 	= jsonObject.getString("groupname");
					String post_group_desc 	= jsonObject.getString("groupdesc");
					String post_group_thumb = jsonObject.getString("groupthumb");
					String post_username 	= jsonObject.getString("username");
					postTitle 				= post_group_name;
					m_NotifyID 				= Integer.valueOf(post_group_id+ "00");
					// Unlike rooms, a group msg with no delimiter is replaced by the username, so
					// the line reads "bob : bob".
					String[] str = postMessage.split(Constans.userNameChatDelimiter);
					if(str.length > 1){
						postMessage = str[1];
					}else{
						postMessage = post_username;
					}
					postMessage = post_username +" : "+ postMessage;
					if(postMessage.contains("stickeranzh")){
						postMessage = post_username +" send a sticker";
        			}
					if(postMessage.contains("fileattachment")){
						postMessage = post_username +" send a File";
        			}
					if(postMessage.contains("3m0")){
						postMessage = post_username +" send an Emoji";
        			}
    				if(postMessage.length() >= 1){
    					notificationIntent = new Intent(context, GroupActivity.class);
    					notificationIntent.putExtra("groupId", post_group_id);
    					notificationIntent.putExtra("groupName", post_group_name);
    					notificationIntent.putExtra("groupDesc", post_group_desc);
    					notificationIntent.putExtra("thumbnail", post_group_thumb);
    				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(chatType.equals(Constans.adminChatKeyType)){
				// An admin notification shows the app name as its title and the admin "title"
				// field as its text.
				m_NotifyID 		= 0;
				postTitle 		= context.getString(R.string.app_name);
				try {
					postMessage 	= jsonObject.getString("title"); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notificationIntent = new Intent(context, AdminNotification.class);
			}else if(chatType.equals(Constans.generalNotifType)){
				try {
					String type 			= jsonObject.getString("type");
					// A group invite uses the same id scheme as group chat, so the invite and
					// later messages from that group share one notification slot.
					if(type.equals(Constans.groupInviteTypeNotification)){
						// You're invited in the group, for more information enter the group
						String post_group_id 	= jsonObject.getString("group_id");
						String post_group_name 	= jsonObject.getString("group_name");
						String post_group_desc 	= "";
						String post_group_thumb = "";
    					postMessage 			= jsonObject.getString("msg"); 
    					postTitle 				= post_group_name;
						m_NotifyID 				= Integer.valueOf(post_group_id + "00");
						notificationIntent = new Intent(context, GroupActivity.class);
	    				notificationIntent.putExtra("groupId", post_group_id);
	        			notificationIntent.putExtra("groupName", post_group_name);
	        			notificationIntent.putExtra("groupDesc", post_group_desc);
	        			notificationIntent.putExtra("thumbnail", post_group_thumb);
					}else if(type.equals(Constans.friendRequestNotificationType)){
						// Friend requests open the account screen, with the sender as the title.
						m_NotifyID 				= 0;
    					postMessage 			= jsonObject.getString("msg"); 
    					postTitle 				= jsonObject.getString("sender");
						notificationIntent 		= new Intent(context, AccountConfigure.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
			
			// Nothing to open for this message
			if(notificationIntent == null){
				return;
			}
        	
            int icon = R.drawable.beem_launcher_icon_silver;
            long when = System.currentTimeMillis();
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the broadcast marker from the text that is displayed.
            postMessage = postMessage.replace(Constans.isBroadcastMessage, "");
            Notification notification;
            
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity instead
            // of stacking a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The notification id doubles as the request code, so different chats get separate
            // PendingIntents. UPDATE_CURRENT refreshes the extras of an existing PendingIntent
            // with the same code.
            PendingIntent intent = PendingIntent.getActivity(context, m_NotifyID, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(postTitle+" : "+ postMessage).setWhen(when).setContentTitle(postTitle).setContentText(postMessage).setContentIntent(intent).build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Play default notification sound
            notification.defaults |= Notification.DEFAULT_SOUND;

            // Vibrate
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Posting with an id already on screen replaces that notification rather than adding a
            // new one.
            notificationManager.notify(m_NotifyID, notification);
    }

}
