/*
 * Shows one chat room named by the launching intent's roomId, roomName, roomDesc and thumbnail
 * extras. The messages come from the local chat database, keyed on the room name and the room chat
 * type. onCreate draws the stored history, registers a receiver for DISPLAY_MESSAGE_ACTION and
 * asks the server to join the room; each later broadcast just reloads the whole list from the
 * database. Sending stores the message locally first, redraws the list, then posts a templated
 * message to the room API on a worker thread. Participant lookup and leaving use the same form
 * POST helper and hand their results back through runOnUiThread.
 */
package com.lordetor.smiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.calvevo.adapter.RoomMemberAdapter;
import com.calvevo.controller.RoomMemberItem;
import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.ui.AccountConfigure;
import com.calvevo.ui.ViewProfile;
import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.dheina.lazylist.ImageLoader;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A public chat room: the room counterpart of GroupActivity (layout chat, text messages only).
 */
public class RoomActivity extends Activity implements OnClickListener {
	private String TAG = getClass().getSimpleName();
	private String roomId, roomName, roomDesc, roomThumb;
	private String myName;
	private ChatDatabaseHandler db;
	/**
	 * The list starts empty, so the adapter reports zero rows until addFromDatabaseMsg replaces
	 * it.
	 */
	private List<com.calvevo.controller.Chat> chatList = new ArrayList<com.calvevo.controller.Chat>();
	private MessagesListAdapter mMessagesListAdapter;
	private Dialog loadingDialog;
	private ImageLoader imageLoader;
	private EditText chatInput;
	private ImageView sendIcon;

	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cd = new ConnectionDetector(getApplicationContext());
		// The signed-in user name. It is sent with every request and compared with each row's
		// sender to pick the own-message layout.
		myName = PreferenceManager.getDefaultSharedPreferences(this).getString(Constans.USERNAME_KEY, null);
		loadingDialog = General.getDialogProgress(this);
		imageLoader = new ImageLoader(this);
		db = new ChatDatabaseHandler(this);

		Intent i = getIntent();
		roomId = i.getStringExtra("roomId");
		roomName = i.getStringExtra("roomName");
		roomDesc = i.getStringExtra("roomDesc");
		roomThumb = i.getStringExtra("thumbnail");

		setContentView(R.layout.chat);
		findViewById(R.id.closeImage).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.streamTitleTextView)).setText(getString(R.string.room_title));

		ImageView roomThumbnail = (ImageView) findViewById(R.id.chat_contact_status_icon);
		// A missing or empty thumbnail URL hides the icon instead of drawing it.
		if ((roomThumb != null) && (!roomThumb.equals(""))) {
			imageLoader.DisplayImage(roomThumb, roomThumbnail);
		} else {
			roomThumbnail.setVisibility(View.GONE);
		}
		// Tapping either the room title or its description opens the participant list, the same as
		// the menu item.
		OnClickListener showParticipants = new OnClickListener() {
			public void onClick(View v) {
				getRoomParticipant();
			}
		};
		TextView roomTitle = (TextView) findViewById(R.id.chat_contact_name);
		roomTitle.setText(roomName);
		roomTitle.setOnClickListener(showParticipants);
		TextView roomDescription = (TextView) findViewById(R.id.chat_contact_status_msg);
		roomDescription.setText(roomDesc);
		roomDescription.setOnClickListener(showParticipants);

		// rooms carry text only: no attachments, no emoticon popup
		findViewById(R.id.stickerThumbImageView).setVisibility(View.GONE);
		findViewById(R.id.chat_emoticon_popup).setVisibility(View.GONE);

		mMessagesListAdapter = new MessagesListAdapter();
		((ListView) findViewById(R.id.chatListView)).setAdapter(mMessagesListAdapter);
		chatInput = (EditText) findViewById(R.id.chat_input);
		sendIcon = (ImageView) findViewById(R.id.chatSendButton);
		sendIcon.setOnClickListener(this);

		// The adapter must be set before this first load, because addFromDatabaseMsg notifies it.
		addFromDatabaseMsg();

		registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

		// A join request is sent each time the activity is created.
		joinRoom();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.room_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.room_participant:
			getRoomParticipant();
			break;
		case R.id.group_leave:
			leaveRoom();
			break;
		}
		// Every menu item is reported as handled, including ids not matched above.
		return true;
	}

	private void joinRoom() {
		new Thread() {
			public void run() {
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", myName);
				formParameters.put("room_id", roomId);
				try {
					String joinResponse = HttpUtilsPost.post(Constans.apiJoinRoom, General.requestHeaders(), formParameters, null);
					final JSONObject jsonResponse = new JSONObject(joinResponse);
					// Only a non-SUCCESS reply reaches the user, as a toast of MESSAGE. Network
					// and JSON failures are only printed to the log.
					if (!jsonResponse.getString("STATUS").trim().equalsIgnoreCase("SUCCESS")) {
						final String message = jsonResponse.getString("MESSAGE");
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(RoomActivity.this, message, Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					interrupt();
				}
			}
		}.start();
	}

	/**
	 * Shows the loading dialog, fetches the member list on a worker thread and opens it as a
	 * single-choice list.
	 */
	private void getRoomParticipant() {
		loadingDialog.show();
		new Thread() {
			public void run() {
				Map<String, String> roomParameters = new HashMap<String, String>();
				roomParameters.put("username", myName);
				roomParameters.put("room_id", roomId);
				// This list stays empty if the request fails, so the UI then shows the
				// empty-participant toast instead of a dialog.
				List<RoomMemberItem> items = new ArrayList<RoomMemberItem>();
				try {
					String getRoomMemberResponse = HttpUtilsPost.post(Constans.apiGetRoomMember, General.requestHeaders(), roomParameters, null);
					items = RoomMemberItem.fromJsonArrayString(getRoomMemberResponse);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The items are copied into a final list for the Runnable. That same list
					// backs the adapter and the click lookup, so pos maps straight to a member.
					final ArrayList<RoomMemberItem> roomItems = new ArrayList<RoomMemberItem>(items);
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							if (roomItems.size() == 0) {
								Toast.makeText(RoomActivity.this, getString(R.string.empty_group_participant), Toast.LENGTH_SHORT).show();
								return;
							}
							final Dialog dialog = new Dialog(RoomActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.right_menu_action);
							ListView actionList = (ListView) dialog.findViewById(R.id.rightMenuActionList);
							actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
							actionList.setAdapter(new RoomMemberAdapter(RoomActivity.this, RoomActivity.this, R.layout.room_list_row, roomItems));
							actionList.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
									dialog.dismiss();
									RoomMemberItem rmi = roomItems.get(pos);
									Intent i = new Intent(RoomActivity.this, ViewProfile.class);
									Bundle clipBundle = new Bundle();
									// ViewProfile receives the viewer's name, the chosen member's
									// name and the member's registration id in one bundle under
									// profile_data.
									clipBundle.putString("username", myName);
									clipBundle.putString("targetname", rmi.userName);
									clipBundle.putString("regId", rmi.regId);
									i.putExtra("profile_data", clipBundle);
									startActivity(i);
								}
							});
							dialog.show();
						}
					});
					interrupt();
				}
			}
		}.start();
	}

	/**
	 * Asks for confirmation first. Only Yes sends the leave request; No just closes the dialog.
	 */
	private void leaveRoom() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Confirmation")
				.setMessage(getString(R.string.room_leave_confirmation))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						loadingDialog.show();
						new Thread() {
							public void run() {
								Map<String, String> formParameters = new HashMap<String, String>();
								formParameters.put("username", myName);
								formParameters.put("room_id", roomId);
								String message = "";
								try {
									String leaveResponse = HttpUtilsPost.post(Constans.apiLeaveRoom, General.requestHeaders(), formParameters, null);
									// Only MESSAGE is read, whatever the STATUS, and the activity
									// finishes after the toast even when leaving failed.
									message = new JSONObject(leaveResponse).getString("MESSAGE");
								} catch (IOException e) {
									message = "Failed:" + e.getMessage();
								} catch (JSONException e) {
									message = "Failed:" + e.getMessage();
								} finally {
									final String finalMessage = message;
									runOnUiThread(new Runnable() {
										public void run() {
											loadingDialog.dismiss();
											Toast.makeText(RoomActivity.this, finalMessage, Toast.LENGTH_SHORT).show();
											finish();
										}
									});
									interrupt();
								}
							}
						}.start();
					}
				}).setNegativeButton("No", null).show();
	}

	@Override
	public void onClick(View v) {
		if (v == sendIcon) {
			sendMessage();
		}
	}

	private void sendMessage() {
		// When offline, sending stops here with an alert, before the input is cleared.
		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(RoomActivity.this, "Internet Connection Error", "Please connect to working Internet connection", false);
			return;
		}
		final String textToSend = chatInput.getText().toString().trim();
		// The box is cleared before the empty check, so input made only of whitespace is wiped
		// without sending anything.
		chatInput.setText("");
		if (textToSend.length() == 0) {
			return;
		}
		// The user's own message is stored and shown before the network post, and it stays stored
		// if the post fails. The date is saved as Date.toString(), the format getView parses back.
		db.addChat(myName, roomName, myName + Constans.userNameChatDelimiter + textToSend, new Date().toString(), "", Constans.roomChatType);
		db.setRecentChat(roomName, Constans.roomChatType);
		addFromDatabaseMsg();

		new Thread() {
			public void run() {
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", myName);
				formParameters.put("room_id", roomId);

				// the shape GCMIntentService reads on the receiving side
				String messageToSend = Constans.sendMessageContent;
				// Each placeholder in Constans.sendMessageContent is replaced in turn. A missing
				// description or thumbnail becomes an empty string.
				messageToSend = messageToSend.replace(Constans.repType, Constans.roomChatKeyType);
				messageToSend = messageToSend.replace(Constans.repContent, Constans.roomMessageContent);
				messageToSend = messageToSend.replace(Constans.repRoomId, roomId);
				messageToSend = messageToSend.replace(Constans.repRoomName, roomName);
				messageToSend = messageToSend.replace(Constans.repRoomDesc, roomDesc != null ? roomDesc : "");
				messageToSend = messageToSend.replace(Constans.repRoomThumb, roomThumb != null ? roomThumb : "");
				// Only the text is Uri-encoded, so a space is sent as %20 while the sender name
				// and the delimiter stay literal.
				messageToSend = messageToSend.replace(Constans.repMsg, myName + Constans.userNameChatDelimiter + Uri.encode(textToSend));
				messageToSend = messageToSend.replace(Constans.repUserName, myName);
				formParameters.put("message", messageToSend);

				try {
					String roomSend = HttpUtilsPost.post(Constans.apiMessageTheRoom, General.requestHeaders(), formParameters, null);
					Log.d(TAG, "roomSend:" + roomSend);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					interrupt();
				}
			}
		}.start();
	}

	private void addFromDatabaseMsg() {
		// Reassigning the field is enough, because the adapter reads chatList on every call.
		chatList = db.getAllChat(roomName, Constans.roomChatType);
		mMessagesListAdapter.notifyDataSetChanged();
	}

	/**
	 * One chat_msg_row(_me) per stored "sender" + userNameChatDelimiter + text, drawn as GroupActivity draws text.
	 */
	private class MessagesListAdapter extends BaseAdapter {

		public int getCount() {
			return chatList.size();
		}

		public Object getItem(int position) {
			return chatList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			com.calvevo.controller.Chat cn = chatList.get(position);
			// The message is decoded twice and then split on the delimiter. The first part is the
			// sender and the second is the text.
			String[] splitMsg = Uri.decode(Uri.decode(cn.getMsg())).split(Constans.userNameChatDelimiter);
			String nameIs = splitMsg[0];
			// A row with no delimiter shows empty text. A plus left after decoding is shown as a
			// space, so "good+day" reads "good day".
			String msgValue = splitMsg.length > 1 ? splitMsg[1].replace("+", " ") : "";
			// The user's own messages get the right-aligned green bubble; everyone else's get the
			// left-aligned yellow one.
			boolean isMe = nameIs.trim().equals(myName);

			View emo = getLayoutInflater().inflate(isMe ? R.layout.chat_msg_row_me : R.layout.chat_msg_row, null, false);
			TextView msgText = (TextView) emo.findViewById(R.id.chatmessagetext);
			TextView msgDate = (TextView) emo.findViewById(R.id.chatmessagedate);
			LinearLayout ll = (LinearLayout) emo.findViewById(R.id.wrapper);
			msgText.setBackgroundResource(isMe ? R.drawable.bubble_green : R.drawable.bubble_yellow);
			ll.setGravity(isMe ? Gravity.RIGHT : Gravity.LEFT);
			msgText.setText(General.getEmoDrawId(msgValue, getResources()), BufferType.SPANNABLE);

			String date = "";
			// If parsing fails, the date stays empty and the row shows only the sender prefix, or
			// nothing for the user's own messages.
			try {
				// stored as Date.toString()
				date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
						.format(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US).parse(cn.getDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Rows from other people are prefixed with the sender in capitals, for example "BOB, "
			// before the date.
			msgDate.setText(isMe ? date : nameIs.toUpperCase() + ", " + date);
			return emo;
		}
	}

	private void removeCurrentNotification() {
		if (roomId != null && GCMIntentService.notificationManager != null) {
			// The notification id is the room id with "11" appended, so room "42" cancels
			// notification 4211.
			GCMIntentService.notificationManager.cancel(Integer.valueOf(roomId + "11"));
		}
	}

	/**
	 * The room's notification is cancelled whenever this screen is paused, stopped or destroyed.
	 */
	@Override
	protected void onPause() {
		removeCurrentNotification();
		super.onPause();
	}

	@Override
	protected void onStop() {
		removeCurrentNotification();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		removeCurrentNotification();
		try {
			// This pairs with the registerReceiver call in onCreate. A failure here is logged and
			// does not stop the teardown.
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		imageLoader.clearMemoryCache();

		// When Constans.isMainScreenActive is false, closing the room starts AccountConfigure.
		if (!Constans.isMainScreenActive) {
			startActivity(new Intent(this, AccountConfigure.class));
		}
		super.onDestroy();
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The wake lock is taken and released at once. The broadcast's extras are not read;
			// the whole room is reloaded from the database on the UI thread.
			WakeLocker.acquire(getApplicationContext());
			WakeLocker.release();
			runOnUiThread(new Runnable() {
				public void run() {
					addFromDatabaseMsg();
				}
			});
		}
	};
}
