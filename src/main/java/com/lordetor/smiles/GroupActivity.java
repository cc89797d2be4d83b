/*
 * Shows one group conversation and lets the user send to it. Messages stored in the local chat
 * database under the group name are listed through an inner adapter. New text, emoji, emoticon and
 * sticker messages are written to that database and posted to the group message endpoint, and a
 * broadcast reloads the whole list. Group details and members are fetched on every resume on a
 * worker thread; the member list fills the participant dialog and decides whether the current user
 * is an admin, which sets the visible menu items. Leaving, deleting, removing members and changing
 * admin rights each post from a background thread and report back through runOnUiThread, while
 * file messages are opened locally or downloaded by an AsyncTask.
 */
package com.lordetor.smiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.calvevo.adapter.EmoticonAdapter;
import com.calvevo.adapter.GroupMemberAdapter;
import com.calvevo.adapter.StickerDetailAdapter;
import com.calvevo.controller.GroupInfoItem;
import com.calvevo.controller.GroupMemberItem;
import com.calvevo.controller.Sticker;
import com.calvevo.controller.StickerDetailItem;
import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.ui.AccountConfigure;
import com.calvevo.ui.StickerStore;
import com.calvevo.ui.ViewProfile;
import com.calvevo.ui.group.EditGroup;
import com.calvevo.ui.group.InviteToGroup;
import com.calvevo.utils.Base64;
import com.calvevo.utils.Constans;
import com.calvevo.utils.ExpandableHeightGridView;
import com.calvevo.utils.FileUtils;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.dheina.lazylist.ImageLoader;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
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
 * Activity for a single group chat. It is also the click listener for the send, emoticon and
 * attachment icons, and onClick tells them apart by view identity.
 */
public class GroupActivity extends Activity implements OnClickListener {
	/**
	 * Result code passed to setResult in onDestroy.
	 */
	public static int GROUPDESTROYSCREEN = 2717;
	private ListView chatListView;
	private ImageView sendIcon, emoIcon;
	private EditText chatInput;
	private String groupId = null;
	private String TAG = getClass().getSimpleName();
	/**
	 * Rows shown by the chat list. onCreate and the broadcast receiver fill it from the database,
	 * and sendMessage appends to it. Each stored text is the sender name,
	 * Constans.userNameChatDelimiter, then the body.
	 */
	private List<MessageText> mListMessages = new ArrayList<MessageText>();

	private MessagesListAdapter mMessagesListAdapter;

	private SharedPreferences mSettings;

	private ArrayList<Integer> emoList;
	private Dialog loadingDialog, dialog;
	private ChatDatabaseHandler db;
	private GridView stickerGrid;
	/**
	 * Members parsed from the last group-info response. The worker thread in getGroupInfo replaces
	 * the whole list. The menu, the participant dialog and gotoProfile read it, and dialog
	 * positions index straight into it.
	 */
	private List<GroupMemberItem> groupItems = new ArrayList<GroupMemberItem>();
	private String groupName, groupDesc, groupThumb;

	private List<GroupInfoItem> groupInfo;
	private TextView groupTitle, groupDescription, headerTitle;
	private ArrayList<GroupMemberItem> groupList;
	private GroupMemberAdapter groupMemberAdapter;
	private ImageView groupThumbnail;
	private ImageLoader imageLoader;

	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	private String myName;
	/**
	 * Set from the member list after each group-info load. onPrepareOptionsMenu reads it to show
	 * or hide the admin-only menu items.
	 */
	private boolean isAdmin = false;
	private ProgressDialog mProgressDialog;

	private ImageView attachmentIcon;
	private int emojiSelected = 1;
	/**
	 * Folder for camera captures, resolved once when the class loads. getView and DownloadFile
	 * build the same path again as a string, so a change here must be made there too.
	 */
	private static final File FILE_DIR = new File(Environment.getExternalStorageDirectory() + "/Smiles/Attachment");
	private File attachmentFiles;
	private String tmpMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The connectivity check only shows a warning; the screen still loads its history and
		// registers its receiver.
		cd = new ConnectionDetector(getApplicationContext());

		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(GroupActivity.this, "Internet Connection Error", "Please connect to working Internet connection", false);
		}

		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Own user name. It is the sender on outgoing messages and is compared with member and
		// sender names to choose layouts and admin status.
		myName = mSettings.getString(Constans.USERNAME_KEY, null);
		emoList = General.getEmoList();
		loadingDialog = General.getDialogProgress(this);
		imageLoader = new ImageLoader(this);

		db = new ChatDatabaseHandler(GroupActivity.this);

		// Group identity and header data come from the launching intent. groupName is also the key
		// under which chat history is stored and read.
		final Intent i = getIntent();
		groupId = i.getStringExtra("groupId");
		groupName = i.getStringExtra("groupName");
		groupDesc = i.getStringExtra("groupDesc");
		groupThumb = i.getStringExtra("thumbnail");

		setContentView(R.layout.chat);
		ImageView closeImage = (ImageView) findViewById(R.id.closeImage);
		closeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerTitle = (TextView) findViewById(R.id.streamTitleTextView);
		headerTitle.setText(getString(R.string.group_title));

		groupThumbnail = (ImageView) findViewById(R.id.chat_contact_status_icon);
		// With no thumbnail URL (null or empty), the icon is removed from the layout instead of
		// left blank.
		if ((groupThumb != null) && (!groupThumb.equals(""))) {
			imageLoader.DisplayImage(groupThumb, groupThumbnail);
		} else {
			groupThumbnail.setVisibility(View.GONE);
		}

		groupTitle = (TextView) findViewById(R.id.chat_contact_name);
		groupTitle.setText(groupName);
		groupTitle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getUserParticipant();
			}
		});
		groupDescription = (TextView) findViewById(R.id.chat_contact_status_msg);
		groupDescription.setText(groupDesc);
		groupDescription.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getUserParticipant();
			}
		});

		attachmentIcon = (ImageView) findViewById(R.id.stickerThumbImageView);
		attachmentIcon.setOnClickListener(this);
		// The icon is hidden, but its click is still routed to onClick, which opens the attachment
		// dialog.
		attachmentIcon.setVisibility(View.GONE);

		emoIcon = (ImageView) findViewById(R.id.chat_emoticon_popup);
		emoIcon.setOnClickListener(this);

		mMessagesListAdapter = new MessagesListAdapter();

		chatListView = (ListView) findViewById(R.id.chatListView);
		chatListView.setAdapter(mMessagesListAdapter);

		chatInput = (EditText) findViewById(R.id.chat_input);
		sendIcon = (ImageView) findViewById(R.id.chatSendButton);
		sendIcon.setOnClickListener(this);

		// Must run after groupName and myName are read, because the history query and the
		// own-message check use both.
		addFromDatabaseMsg();

		mMessagesListAdapter.notifyDataSetChanged();

		// Registered here and unregistered in onDestroy. Each matching broadcast reloads the whole
		// list from the database.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.calvevo.googlecloudmessaging.DISPLAY_MESSAGE"));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetched every time the screen returns to the foreground, so changes made in EditGroup,
		// InviteToGroup or by admin actions show on return.
		getGroupInfo();
	}

	/**
	 * Runs again after invalidateOptionsMenu in getGroupInfo, so the three admin items appear only
	 * once the member list marks this user as admin.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.group_invite).setVisible(isAdmin);
		menu.findItem(R.id.group_edit).setVisible(isAdmin);
		menu.findItem(R.id.group_delete).setVisible(isAdmin);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Admin status is worked out again here from groupItems rather than read from the isAdmin
		// field, so these checks follow the current member list. It becomes true only if the entry
		// whose userName equals myName has isAdmin "true".
		boolean isAdmin = false;
		for (GroupMemberItem ui : groupItems) {
			String tmpUserName = ui.userName;
			String tmpIsAdmin = ui.isAdmin;
			if (myName.equals(tmpUserName)) {
				if ("true".equals(tmpIsAdmin)) {
					isAdmin = true;
				}
			}
		}

		switch (item.getItemId()) {
		case R.id.group_participant:
			getUserParticipant();
			break;
		case R.id.group_leave:
			// Admins get a toast instead of the leave flow.
			if (isAdmin) {
				Toast.makeText(GroupActivity.this, getString(R.string.group_admin_leave), Toast.LENGTH_SHORT).show();
			} else {
				leaveGroup();
			}
			break;
		case R.id.group_invite:
			if (isAdmin) {
				Intent i = new Intent(this, InviteToGroup.class);
				i.putExtra("groupid", groupId);
				startActivity(i);
			} else {
				Toast.makeText(GroupActivity.this, getString(R.string.group_only_admin_access), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.group_edit:
			if (isAdmin) {
				Intent editIntent = new Intent(this, EditGroup.class);
				editIntent.putExtra("groupid", groupId);
				editIntent.putExtra("groupname", groupName);
				editIntent.putExtra("groupdesc", groupDesc);
				startActivity(editIntent);
			} else {
				Toast.makeText(GroupActivity.this, getString(R.string.group_only_admin_access), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.group_delete:
			if (isAdmin) {
				deleteGroup();
			} else {
				Toast.makeText(GroupActivity.this, getString(R.string.group_only_admin_access), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return true;
	}

	/**
	 * Shows the loading dialog, posts the group-info request on a new thread, and parses members
	 * and group info from the single response. It then returns to the UI thread to fill the
	 * header, work out admin status and rebuild the menu. The dialog is dismissed on both success
	 * and failure, because that happens in the finally block.
	 */
	private void getGroupInfo() {
		loadingDialog.show();
		new Thread() {
			public void run() {
				Map<String, String> groupParameters = new HashMap<String, String>();
				groupParameters.put("username", myName);
				groupParameters.put("group_id", groupId);
				// The request type is the first entry of Constans.groupRequestType.
				groupParameters.put("type", Constans.groupRequestType[0]);

				try {
					String getGroupMemberResponse = HttpUtilsPost.post(
							Constans.apiGroupInfo, General.requestHeaders(),
							groupParameters, null);
					// The same response text is parsed twice: once into the member list and once
					// into the group info list.
					groupItems = GroupMemberItem
							.fromJsonArrayString(getGroupMemberResponse);

					groupList = new ArrayList<GroupMemberItem>();
					// A new adapter over a new list is built on every load, with members added in
					// groupItems order. That order is what lets a tapped position in the
					// participant dialog index groupItems.
					groupMemberAdapter = new GroupMemberAdapter(
							GroupActivity.this, GroupActivity.this,
							R.layout.room_list_row, groupList);

					for (GroupMemberItem ui : groupItems) {
						groupMemberAdapter.add(ui);
					}

					groupInfo = GroupInfoItem
							.fromJsonArrayString(getGroupMemberResponse);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					interrupt();
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							// nothing to show when the request failed
							if (groupInfo == null || groupInfo.isEmpty() || groupItems == null) {
								return;
							}
							// Only the first info entry is used. Its name and description replace
							// the values from the intent, so later sends and the edit screen use
							// the server's copy.
							GroupInfoItem gii = groupInfo.get(0);
							groupTitle.setText(gii.groupName);
							groupDescription.setText(gii.groupDesc);

							groupName = gii.groupName;
							groupDesc = gii.groupDesc;

							// Scans for the current user's own entry. isAdmin is set when that
							// entry's isAdmin text is exactly "true".
							for (GroupMemberItem ui : groupItems) {
								String tmpUserName = ui.userName;
								String tmpIsAdmin = ui.isAdmin;
								if (myName.equals(tmpUserName)) {
									if ("true".equals(tmpIsAdmin)) {
										isAdmin = true;
									}
								}

							}
							// Forces onPrepareOptionsMenu to run again so the admin items follow
							// the new isAdmin value.
							invalidateOptionsMenu();

						}
					});
				}
			};
		}.start();
	}

	/**
	 * Shows the members in a dialog, or a toast when groupItems is empty. A tap opens an action
	 * menu for that member if the current user is an admin; otherwise it opens the member's
	 * profile.
	 */
	private void getUserParticipant() {
		if (groupItems.size() > 0) {
			final Dialog dialog = new Dialog(GroupActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.right_menu_action);
			final ListView actionList = (ListView) dialog
					.findViewById(R.id.rightMenuActionList);
			actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			actionList.setAdapter(groupMemberAdapter);
			dialog.show();

			actionList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						final int pos, long arg3) {
					dialog.dismiss();

					// Only the current user's own entry decides the branch. If myName is not in
					// the member list, the tap just closes the dialog.
					for (GroupMemberItem ui : groupItems) {
						String tmpUserName = ui.userName;
						String tmpIsAdmin = ui.isAdmin;

						if (myName.equals(tmpUserName)) {
							if ("true".equals(tmpIsAdmin)) {
								// pos comes from the member dialog, whose adapter holds groupItems
								// in the same order, so it selects the tapped member.
								final GroupMemberItem gmi = groupItems
										.get(pos);
								final String adminAccess = gmi.isAdmin;
								final String[] menuList = Constans.groupActionTitle;
								final String targetName = gmi.userName;

								Log.d(TAG, "adminAccess:" + adminAccess);
								Log.d(TAG, "username:" + gmi.userName);

								// The third action's label follows the target's current status:
								// members who are already admins get the remove label.
								if (adminAccess.equals("true")) {
									menuList[2] = "Remove Admin Access";
								} else {
									menuList[2] = "Give Admin Access";
								}

								final Dialog dialogs = new Dialog(
										GroupActivity.this);
								dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialogs.setContentView(R.layout.right_menu_action);
								final ListView actionList = (ListView) dialogs
										.findViewById(R.id.rightMenuActionList);
								actionList
										.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
								actionList.setAdapter(new ArrayAdapter<String>(
										GroupActivity.this,
										R.layout.listview_list, menuList));
								dialogs.show();

								actionList
										.setOnItemClickListener(new OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {
												dialogs.dismiss();
												// Positions follow the action list: 0 opens the
												// profile, 1 removes the member, and 2 grants or
												// revokes admin access.
												switch (arg2) {
												case 0:
													gotoProfile(pos);
													break;
												case 1:
													// Removing or changing one's own entry is refused
													// with a toast, before any request.
													if (myName
															.equals(gmi.userName)) {
														Toast.makeText(
																GroupActivity.this,
																getString(R.string.group_give_own_access),
																Toast.LENGTH_SHORT)
																.show();
													} else {
														new Thread() {
															public void run() {

																// The toast shows either the server's result or the
																// exception message. It is shown in the finally
																// block, so getGroupInfo refreshes the member list
																// whether or not the call worked.
																String removeStatus = "";

																try {
																	
																	removeStatus = General
																	.removeGroupMember(
																			GroupActivity.this,
																			myName,
																			groupId,
																			gmi.userName);
																} catch (MalformedURLException e) {
																	removeStatus = e
																			.getMessage();
																	e.printStackTrace();
																} catch (ProtocolException e) {
																	removeStatus = e
																			.getMessage();
																	e.printStackTrace();
																} catch (IOException e) {
																	removeStatus = e
																			.getMessage();
																	e.printStackTrace();
																} catch (JSONException e) {
																	removeStatus = e
																			.getMessage();

																	e.printStackTrace();
																} finally {
																	final String finalMsg = removeStatus;
																	runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			Toast.makeText(
																					GroupActivity.this,
																					"remove member : "
																							+ finalMsg,
																					Toast.LENGTH_SHORT)
																					.show();
																			getGroupInfo();
																		}
																	});
																	interrupt();
																}
															};
														}.start();
													}
													break;
												case 2:
													if (myName
															.equals(gmi.userName)) {
														Toast.makeText(
																GroupActivity.this,
																getString(R.string.group_give_own_access),
																Toast.LENGTH_SHORT)
																.show();
													} else {
														// The flag sent is the opposite of the target's
														// status. An admin ("true") gets "N"; anyone else
														// gets "Y".
														String flag = "Y";
														if (adminAccess
																.equals("true")) {
															flag = "N";
														}

														setUserAdmin(
																targetName,
																flag);
													}

													break;
												}
											}
										});
							} else {
								gotoProfile(pos);
							}
						}

					}

				}
			});
		} else {
			Toast.makeText(GroupActivity.this, getString(R.string.empty_group_participant), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * pos must be a valid index into groupItems. The profile screen receives a Bundle under
	 * "profile_data" holding the own name, the target name and the target's regId.
	 */
	private void gotoProfile(int pos) {

		final GroupMemberItem gmi = groupItems.get(pos);

		Intent i = new Intent(this, ViewProfile.class);
		Bundle clipBundle = new Bundle();
		clipBundle.putString("username", myName);
		clipBundle.putString("targetname", gmi.userName);
		clipBundle.putString("regId", gmi.regId);
		i.putExtra("profile_data", clipBundle);

		startActivity(i);

	}

	/**
	 * Builds every row from scratch, ignoring convertView. It picks one of three layouts from
	 * markers in the body: sticker, file attachment, or plain text with emoticons. Own messages
	 * are placed on the right and others' on the left.
	 */
	private class MessagesListAdapter extends BaseAdapter {

		public MessagesListAdapter() {
			// The shared image cache is cleared each time an adapter is created; in this class
			// that happens once, in onCreate.
			imageLoader.clearMemoryCache();
		}

		@Override
		public int getCount() {
			return mListMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mListMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageText msg = mListMessages.get(position);
			String msgValue = msg.getMessage();
			// Decoded twice, so one level of percent-encoding left in stored text also comes out
			// plain. For example "%2520" becomes "%20" and then a space.
			msgValue = Uri.decode(Uri.decode(msgValue));

			java.text.DateFormat df = DateFormat.getDateTimeInstance(
					DateFormat.SHORT, DateFormat.MEDIUM);

			// The text must contain the delimiter, which String.split treats as a regular
			// expression. Part 0 is the sender and part 1 the body; anything after a second
			// delimiter is dropped.
			String[] splitMsg = msgValue.split(Constans.userNameChatDelimiter);
			String nameIs = splitMsg[0];
			msgValue = splitMsg[1];
			View emo = null;
			TextView msgDate;

			LayoutInflater inflater = getLayoutInflater();
			// A sticker message body is "stickeranzh|" followed by the Base64 form of the sticker
			// URL, as built by the sticker grid in onClick.
			if (msgValue.contains("stickeranzh")) {
				if (nameIs.trim().equals(myName)) {
					emo = inflater
							.inflate(R.layout.sticker_row_me, null, false);
				} else {
					emo = inflater.inflate(R.layout.sticker_row, null, false);
				}

				ImageView stickerImage = (ImageView) emo
						.findViewById(R.id.stickerImageView);
				msgDate = (TextView) emo.findViewById(R.id.chatmessagedate);
				LinearLayout ll = (LinearLayout) emo
						.findViewById(R.id.stickerparent);

				// The part after the first "|" is decoded back to the URL. The image is requested
				// at half the window width in both dimensions; a width of 1080 gives 540 by 540.
				String stickerValue = msgValue.split("\\|")[1];
				stickerValue = stickerValue.trim();

				imageLoader.DisplayImage(Base64.decode(stickerValue),
						stickerImage, Constans.windowsWidth / 2,
						(Constans.windowsWidth / 2) * 1);

				if (nameIs.trim().equals(myName)) {
					ll.setGravity(Gravity.RIGHT);
				} else {
					ll.setGravity(Gravity.LEFT);
				}

			} else if (msgValue.contains("fileattachment")) {

				// Removes a leftover sender prefix from the body, whether it belongs to the
				// current user or to the sender of this row.
				msgValue = msgValue.replace(myName
						+ Constans.userNameChatDelimiter, "");
				msgValue = msgValue.replace(nameIs
						+ Constans.userNameChatDelimiter, "");

				String finalMsg = msgValue.replace("fileattachment:", "");
				// After "fileattachment:" is removed, the parts are split on "|". Part 0 is a
				// remote URL used for the thumbnail and for other senders' files; part 1 is the
				// sender's local path. With fewer than two parts, the row keeps its default look
				// and the button gets no listener.
				final String[] explMessage = finalMsg.split("\\|");

				LayoutInflater fileInflater = getLayoutInflater();
				emo = fileInflater
						.inflate(R.layout.chat_filebuton_row, null, false);

				LinearLayout ll = (LinearLayout) emo.findViewById(R.id.wrapper);
				msgDate = (TextView) emo
						.findViewById(R.id.chatmessagedate);
				final Button viewFileButton = (Button) emo
						.findViewById(R.id.viewFileButton);
				ImageView attImage = (ImageView) emo
						.findViewById(R.id.chatAttachment);
				ImageLoader img = new ImageLoader(GroupActivity.this);
				LinearLayout to = (LinearLayout) emo
						.findViewById(R.id.chatAttachmentContainer);

				if (explMessage.length > 1) {
					String fileToView;
					final boolean isLocalFile;
					if (nameIs.trim().equals(myName)) {
						to.setBackgroundResource(R.drawable.bubble_green);
						to.setGravity(Gravity.RIGHT);
						msgDate.setGravity(Gravity.RIGHT);

						ll.setPadding(70, 0, 0, 0);
						ll.setGravity(Gravity.RIGHT);

						// The sender's own file is opened from its local path through a file URI
						// and is never downloaded.
						fileToView = "file://" + explMessage[1];
						isLocalFile = true;
					} else {
						to.setBackgroundResource(R.drawable.bubble_yellow);
						to.setGravity(Gravity.LEFT);
						msgDate.setGravity(Gravity.LEFT);

						ll.setPadding(0, 0, 70, 0);
						ll.setGravity(Gravity.LEFT);

						fileToView = explMessage[0];
						isLocalFile = false;
					}

					img.DisplayImage(explMessage[0], attImage);

					if (!isLocalFile) {
						// A remote file counts as downloaded when its last URL segment exists in
						// the attachment folder. A URL ending in /clip.3gp maps to
						// Smiles/Attachment/clip.3gp on external storage, and the button reads
						// "download" until that file is there.
						String[] parseUrl = fileToView.split("/");
						String localFilePath = Environment
								.getExternalStorageDirectory()
								+ "/Smiles/Attachment/"
								+ parseUrl[parseUrl.length - 1];
						boolean fileExists = FileUtils
								.fileExists(localFilePath);
						if (!fileExists) {
							viewFileButton.setText("download");
						}
					}
					final String finalFileToView = fileToView;
					viewFileButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isLocalFile) {
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW);
								String dataType;
								// The MIME type is chosen only by ".3gp" appearing anywhere in the
								// path; anything else is opened as an image.
								if (finalFileToView.contains(".3gp")) {
									dataType = "video/*";
								} else {
									dataType = "image/*";
								}
								browserIntent.setDataAndType(
										Uri.parse(finalFileToView), dataType);
								browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(browserIntent);
							} else {
								// The file is checked again at click time, so a download that
								// finished after the row was drawn is opened instead of fetched
								// again.
								String[] parseUrl = finalFileToView.split("/");
								String localFilePath = Environment
										.getExternalStorageDirectory()
										+ "/Smiles/Attachment/"
										+ parseUrl[parseUrl.length - 1];
								boolean fileExists = FileUtils
										.fileExists(localFilePath);

								if (fileExists) {
									Intent browserIntent = new Intent(
											Intent.ACTION_VIEW);
									String dataType;
									if (localFilePath.contains(".3gp")) {
										dataType = "video/*";
									} else {
										dataType = "image/*";
									}
									browserIntent.setDataAndType(Uri
											.parse("file://" + localFilePath),
											dataType);
									browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(browserIntent);
								} else {
									// Starts the download and relabels the button at once.
									// DownloadFile refreshes the list only when it reports an
									// error.
									DownloadFile downloadFile = new DownloadFile(
											finalFileToView);
									downloadFile.execute(finalFileToView);
									viewFileButton.setText("view");
								}
							}

						}
					});

				}
			} else {
				if (nameIs.trim().equals(myName)) {
					emo = inflater
							.inflate(R.layout.chat_msg_row_me, null, false);
				} else {
					emo = inflater.inflate(R.layout.chat_msg_row, null, false);
				}

				TextView msgText = (TextView) emo
						.findViewById(R.id.chatmessagetext);
				msgDate = (TextView) emo
						.findViewById(R.id.chatmessagedate);
				LinearLayout ll = (LinearLayout) emo.findViewById(R.id.wrapper);

				if (nameIs.trim().equals(myName)) {
					msgDate.setGravity(Gravity.LEFT);
					msgText.setBackgroundResource(R.drawable.bubble_green);

					ll.setGravity(Gravity.RIGHT);
					ll.setPadding(70, 0, 0, 0);
				} else {
					msgDate.setGravity(Gravity.RIGHT);
					ll.setGravity(Gravity.LEFT);
					ll.setPadding(0, 0, 70, 0);
					msgText.setBackgroundResource(R.drawable.bubble_yellow);

				}

				// Plus signs are shown as spaces before the emoticon codes are turned into
				// drawables.
				msgValue = msgValue.replace("+", " ");
				msgText.setText(
						General.getEmoDrawId(msgValue, getResources()),
						BufferType.SPANNABLE);
				registerForContextMenu(msgText);

			}

			// Rows without a timestamp, such as history whose stored date could not be parsed,
			// keep the layout's default date text. Others' messages get an upper-cased sender
			// prefix: sender "ana" shows as "ANA, " followed by the date.
			if (msg.getTimestamp() != null) {
				String date = df.format(msg.getTimestamp());

				if (!nameIs.equals(myName)) {
					date = nameIs.toUpperCase() + ", " + date;
				}

				msgDate.setText(date);
			}

			final ImageView chatMessageStatus = (ImageView) emo
					.findViewById(R.id.chatStatusImageView);
			// Only some row layouts contain the status icon; when present, it always shows the
			// read icon.
			if (chatMessageStatus != null) {
				chatMessageStatus.setImageResource(R.drawable.chat_read_status);
			}

			return emo;

		}

	}

	/**
	 * The notification id is the group id with "00" appended, so group "12" cancels notification
	 * 1200. groupId must be numeric for Integer.valueOf to parse it.
	 */
	private void removeCurrentNotification() {
		if (groupId != null) {
			if (GCMIntentService.notificationManager != null) {
				GCMIntentService.notificationManager
						.cancel(Integer.valueOf(groupId + "00"));
			}
		}

	}

	@Override
	protected void onStop() {
		// The group's notification is cleared in onPause, onStop and onDestroy alike.
		removeCurrentNotification();

		super.onStop();
	}

	@Override
	protected void onPause() {
		removeCurrentNotification();

		super.onPause();
	}

	/**
	 * Reads every stored chat for this group name and appends it to mListMessages. It does not
	 * clear the list, so callers that reload must clear it first.
	 */
	private void addFromDatabaseMsg() {
		List<com.calvevo.controller.Chat> chatList = db.getAllChat(groupName, Constans.groupChatType);
		for (com.calvevo.controller.Chat cn : chatList) {

			String self = myName;
			String theDate = cn.getDate();

			// The pattern reads back the Date.toString() text that sendMessage stores. If parsing
			// fails, the date stays null and the row shows no timestamp.
			SimpleDateFormat format = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);
			Date date = null;
			try {
				date = format.parse(theDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Own messages are recognised by a case-insensitive match after trimming myName. Only
			// the second constructor argument, the display name, is kept by MessageText.
			if (self.trim().equalsIgnoreCase(cn.getFrom())) {
				mListMessages.add(new MessageText(self, self, cn.getMsg(),
						false, date));

			} else {
				mListMessages.add(new MessageText(cn.getFrom(), groupName, cn
						.getMsg(), false, date));

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view identity: send posts the typed text, and the other two icons open the
		// attachment and emoticon dialogs.
		if (v == sendIcon) {
			sendMessage();
		} else if (v == attachmentIcon) {
			attachmentIcon.setImageResource(R.drawable.attach_slct_icn_red);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View attachLayout = inflater.inflate(R.layout.chat_media_attach,
					(ViewGroup) findViewById(R.id.imageView2));
			AlertDialog.Builder attachmentDialogBuilder = new AlertDialog.Builder(
					GroupActivity.this);
			attachmentDialogBuilder.setTitle("Send Attachment");
			attachmentDialogBuilder.setView(attachLayout);
			final Dialog attachDialog = attachmentDialogBuilder.create();
			attachDialog.show();

			ImageView captureFoto = (ImageView) attachLayout
					.findViewById(R.id.imageView2);
			ImageView getFoto = (ImageView) attachLayout
					.findViewById(R.id.stickerThumbImageView);
			ImageView getVideo = (ImageView) attachLayout
					.findViewById(R.id.imageView3);
			ImageView view = (ImageView) attachLayout
					.findViewById(R.id.imageView4);

			captureFoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The folder is created before the camera runs, and EXTRA_OUTPUT tells the
					// camera app to write the photo to the time-stamped file in attachmentFiles.
					FILE_DIR.mkdirs();
					attachmentFiles = new File(FILE_DIR, getPhotoFileName());
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE, null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(attachmentFiles));
					startActivityForResult(intent, 1888);

					attachDialog.dismiss();
					// Each picker option restores the normal attachment icon that was turned red
					// when the dialog opened.
					attachmentIcon.setImageResource(R.drawable.attach_slct_icn);
				}
			});

			getFoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					i.setType("image/*");
					startActivityForResult(i, 1889);

					attachDialog.dismiss();
					attachmentIcon.setImageResource(R.drawable.attach_slct_icn);
				}
			});

			getVideo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					i.setType("video/*");
					startActivityForResult(i, 1890);
					attachDialog.dismiss();
					attachmentIcon.setImageResource(R.drawable.attach_slct_icn);
				}
			});

		} else if (v == emoIcon) {
			// Opens a tabbed popup with emoji, emoticon and sticker panels. Emoji and sticker taps
			// send at once; emoticon taps only add to the input.
			emoIcon.setImageResource(R.drawable.sticker_icn_red);

			// inflate the layout of the popup window
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.emoticon_popup,
					(ViewGroup) findViewById(R.id.TabHost01));

			TabHost tabHost = (TabHost) layout.findViewById(R.id.TabHost01);
			tabHost.setup();

			TabSpec spec1 = tabHost.newTabSpec("tab1");
			spec1.setIndicator("Emoji", null);
			spec1.setContent(R.id.emojicontentmanager);
			tabHost.addTab(spec1);

			TabSpec spec2 = tabHost.newTabSpec("tab2");
			spec2.setIndicator("Emoticon", null);
			spec2.setContent(R.id.emoticongrid);
			tabHost.addTab(spec2);

			TabSpec spec3 = tabHost.newTabSpec("tab3");
			spec3.setIndicator("Sticker", null);
			spec3.setContent(R.id.stickercontentmanager);
			tabHost.addTab(spec3);

			// The loop runs from 0 to 2 inclusive, one pass for each of the three tabs added
			// above. It sets each tab to a height of 50 pixels with white title text.
			int tabChildCount = 2;
			for (int f = 0; f <= tabChildCount; f++) {
				tabHost.getTabWidget().getChildAt(f).getLayoutParams().height = 50;
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(f).findViewById(android.R.id.title); // Unselected Tabs
				tv.setTextColor(Color.WHITE);
			}
			TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);

			// create the popup window
			AlertDialog.Builder builder = new AlertDialog.Builder(
					GroupActivity.this);
			builder.setView(layout);

			// Kept in a field so the item listeners created below can dismiss the popup.
			dialog = builder.create();
			dialog.show();

			ExpandableHeightGridView emojigrid = (ExpandableHeightGridView) layout
					.findViewById(R.id.emoji1grid);
			emojigrid.setExpanded(true);
			ExpandableHeightGridView emoji2grid = (ExpandableHeightGridView) layout
					.findViewById(R.id.emoji2grid);
			emoji2grid.setExpanded(true);
			ExpandableHeightGridView emoji3grid = (ExpandableHeightGridView) layout
					.findViewById(R.id.emoji3grid);
			emoji3grid.setExpanded(true);
			ExpandableHeightGridView emoji4grid = (ExpandableHeightGridView) layout
					.findViewById(R.id.emoji4grid);
			emoji4grid.setExpanded(true);
			ArrayList<Integer> emoji1List = General.getEmojiList1();
			ArrayList<Integer> emoji2List = General.getEmojiList2();
			ArrayList<Integer> emoji3List = General.getEmojiList3();
			ArrayList<Integer> emoji4List = General.getEmojiList4();

			EmoticonAdapter emoji1Adapter = new EmoticonAdapter(this, emoji1List);
			EmoticonAdapter emoji2Adapter = new EmoticonAdapter(this, emoji2List);
			EmoticonAdapter emoji3Adapter = new EmoticonAdapter(this, emoji3List);
			EmoticonAdapter emoji4Adapter = new EmoticonAdapter(this, emoji4List);
			emojigrid.setAdapter(emoji1Adapter);
			emoji2grid.setAdapter(emoji2Adapter);
			emoji3grid.setAdapter(emoji3Adapter);
			emoji4grid.setAdapter(emoji4Adapter);
			emojigrid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Builds a code from "3m0", the grid number, the 1-based position and the grid
					// letter. Tapping position 4 in the first grid gives "3m01" + "5" + "a" =
					// "3m015a", and position 9 gives "3m0110a". The code is placed in chatInput
					// because sendMessage reads its text from there.
					String returnEmo = "3m0";
					returnEmo = returnEmo + "1";
					String lastChar = "a"; // a,b,c,d
					returnEmo = returnEmo + (arg2+1);
					chatInput.setText(returnEmo + lastChar);
					dialog.dismiss();
					emoIcon.setImageResource(R.drawable.sticker_icn);
					sendMessage();

				}
			});
			emoji2grid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Same code scheme as the first grid, with grid number "2" and letter "b".
					String returnEmo = "3m0";
					returnEmo = returnEmo + "2";
					String lastChar = "b"; // a,b,c,d
					returnEmo = returnEmo + (arg2+1);
					chatInput.setText(returnEmo + lastChar);
					dialog.dismiss();
					emoIcon.setImageResource(R.drawable.sticker_icn);
					sendMessage();

				}
			});
			emoji3grid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Same code scheme, with grid number "3" and letter "c".
					String returnEmo = "3m0";
					returnEmo = returnEmo + "3";
					String lastChar = "c"; // a,b,c,d
					returnEmo = returnEmo + (arg2+1);
					chatInput.setText(returnEmo + lastChar);
					dialog.dismiss();
					emoIcon.setImageResource(R.drawable.sticker_icn);
					sendMessage();

				}
			});
			emoji4grid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Same code scheme, with grid number "4" and letter "d".
					String returnEmo = "3m0";
					returnEmo = returnEmo + "4";
					String lastChar = "d"; // a,b,c,d
					returnEmo = returnEmo + (arg2+1);
					chatInput.setText(returnEmo + lastChar);
					dialog.dismiss();
					emoIcon.setImageResource(R.drawable.sticker_icn);
					sendMessage();

				}
			});

			// Emoticon
			GridView emoticonGrid = (GridView) layout
					.findViewById(R.id.emoticongrid);
			EmoticonAdapter emoAdapter = new EmoticonAdapter(this, emoList);
			emoticonGrid.setAdapter(emoAdapter);
			emoticonGrid.setNumColumns(6);
			emoticonGrid
					.setOnItemClickListener(new GridView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View v,
								int pos, long lpos) {
							// Appends the emoticon's text form, padded by spaces, to what is
							// already typed. It does not send, so the user can keep writing.
							String tmpChatText = chatInput.getText()
									.toString();
							chatInput.setText(tmpChatText
									+ " "
									+ General.switchEmoIdToChar(emoList
											.get(pos)) + " ");
							dialog.dismiss();
							emoIcon.setImageResource(R.drawable.sticker_icn);

						}
					});

			// Sticker Category
			stickerGrid = (GridView) layout.findViewById(R.id.stickergrid);
			stickerGrid.setNumColumns(2);

			LinearLayout stickerthumbmanager = (LinearLayout) layout
					.findViewById(R.id.stickerthumbmanager);

			// Sticker categories come from the database with type "0". Each thumbnail is inserted
			// at index c, which keeps the database order in the strip.
			List<Sticker> stickerList = db.getStickerContent("0");
			int c = 0;
			for (final Sticker sl : stickerList) {
				ImageView stickerIcon = new ImageView(this);
				stickerIcon.setPadding(20, 0, 20, 0);
				imageLoader.DisplayImage(sl.getStickerThumb(), stickerIcon, 80,
						80);

				stickerthumbmanager.addView(stickerIcon, c);
				c++;

				stickerIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// A new adapter is built on every category tap and replaces the grid's
						// content with that category's items, parsed from its stored JSON.
						final ArrayList<StickerDetailItem> stickerDetail = new ArrayList<StickerDetailItem>();
						final StickerDetailAdapter detailAdapter = new StickerDetailAdapter(
								GroupActivity.this, GroupActivity.this,
								R.layout.sticker_category_row, stickerDetail);
						stickerGrid.setAdapter(detailAdapter);

						List<StickerDetailItem> detailItems = StickerDetailItem
								.fromJsonArrayString(sl.getContent());
						for (StickerDetailItem ui : detailItems) {
							detailAdapter.add(ui);
						}

						detailAdapter.notifyDataSetChanged();

						stickerGrid
								.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										// arg2 indexes stickerDetail, which the adapter fills in
										// the same order as the parsed items.
										StickerDetailItem detailItem = stickerDetail
												.get(arg2);
										String stickerUrl = detailItem.url;
										chatInput
												.setText("stickeranzh|"
														+ Base64.encode(stickerUrl));
										
										// chatInput must hold the sticker text before this call,
										// because sendMessage takes its message from the input
										// field.
										sendMessage();
										dialog.dismiss();
										emoIcon.setImageResource(R.drawable.sticker_icn);
									}
								});

					}
				});
			}

			// The add icon is appended after all category thumbnails and opens the sticker store
			// for type "0".
			ImageView addSticker = new ImageView(this);
			addSticker.setPadding(25, 13, 5, 0);
			addSticker.setImageResource(R.drawable.iconadd);
			addSticker.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intents = new Intent(GroupActivity.this,
							StickerStore.class);
					intents.putExtra("type", "0");
					startActivity(intents);
					emoIcon.setImageResource(R.drawable.sticker_icn);
					dialog.dismiss();
				}
			});
			stickerthumbmanager.addView(addSticker);
		}
	}

	/**
	 * Takes the trimmed input, saves it locally and shows it at once, then posts it to the group
	 * on a worker thread. Offline, only an alert is shown and the input is kept.
	 */
	private void sendMessage() {
		emojiSelected = 1;

		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(GroupActivity.this,"Internet Connection Error","Please connect to working Internet connection", false);
		} else {
			final String textToSend = chatInput.getText().toString().trim();
			// The input is cleared before the empty check, so whitespace-only input is discarded
			// without being stored or sent.
			chatInput.setText("");
			tmpMessage = textToSend;

			if (tmpMessage.length() != 0) {
				// The date is stored as Date.toString() text, the format addFromDatabaseMsg parses
				// back.
				db.addChat(myName, groupName,myName + Constans.userNameChatDelimiter+ tmpMessage, new Date().toString(), "",Constans.groupChatType);
				db.setRecentChat(groupName, Constans.groupChatType);

				mListMessages.add(new MessageText(myName, groupName,
						(myName + Constans.userNameChatDelimiter+ tmpMessage), false, new Date()));
				mMessagesListAdapter.notifyDataSetChanged();

				// The row already shows before the network call. A failed send is only logged, and
				// the local copy stays.
				new Thread() {
					public void run() {
						Map<String, String> formParameters = new HashMap<String, String>();
						formParameters.put("username", myName);
						formParameters.put("group_id", groupId);

						// Fills a template from Constans by replacing placeholder tokens; a null
						// description or thumbnail becomes an empty string. Only the body is
						// Uri.encode'd, and getView decodes it again.
						String messageToSend = Constans.sendMessageContent;
						messageToSend = messageToSend.replace(Constans.repType,Constans.groupChatKeyType);
						messageToSend = messageToSend.replace(Constans.repContent, Constans.groupMessageContent);
						messageToSend = messageToSend.replace(Constans.repGroupId, groupId);
						messageToSend = messageToSend.replace(Constans.repGroupName, groupName);
						messageToSend = messageToSend.replace(Constans.repGroupDesc, groupDesc != null ? groupDesc : "");
						messageToSend = messageToSend.replace(Constans.repGroupThumb, groupThumb != null ? groupThumb : "");
						messageToSend = messageToSend.replace(Constans.repMsg,myName + Constans.userNameChatDelimiter + Uri.encode(textToSend));
						messageToSend = messageToSend.replace(Constans.repUserName, myName);
						formParameters.put("message", messageToSend);
						Log.i(TAG, "messageToSend:" + messageToSend);

						try {
							String groupSend = HttpUtilsPost.post(Constans.apiMessageThegroup, General.requestHeaders(), formParameters, null);
							Log.d(TAG, "groupSend:" + groupSend);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (ProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							interrupt();
						}

					};
				}.start();

			}
		}

	}

	/**
	 * Holds one row's display name, raw text and timestamp. The first and fourth constructor
	 * arguments are accepted but not stored.
	 */
	private class MessageText {
		private String mName;
		private String mMessage;
		private Date mTimestamp;

		public MessageText(String bareJid, String name, String message,
				boolean isError, Date date) {
			this.mName = name;
			this.mMessage = message;
			this.mTimestamp = date;

		}

		public String getName() {
			return mName;
		}

		public String getMessage() {
			return mMessage;
		}

		public Date getTimestamp() {
			return mTimestamp;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Clears the notification, unregisters the receiver and frees the image cache. If no main
		// screen is active, it opens AccountConfigure so the user is not left with no screen.
		removeCurrentNotification();
		
		try {
			// Kept in a try block so a failure here still lets the rest of the shutdown steps run.
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		imageLoader.clearMemoryCache();
		setResult(GROUPDESTROYSCREEN);

		if (!Constans.isMainScreenActive) {
			Intent i = new Intent(this, AccountConfigure.class);
			startActivity(i);
		}

		super.onDestroy();
	}

	/**
	 * Does the database reload on the UI thread, because the list and its adapter may only be
	 * changed there.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			WakeLocker.acquire(getApplicationContext());
			WakeLocker.release();
			runOnUiThread(new Runnable() {
				public void run() {
					// The list is cleared first, because addFromDatabaseMsg appends and would
					// otherwise repeat every message.
					mListMessages.clear();
					addFromDatabaseMsg();
					mMessagesListAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	/**
	 * Names the capture after the current time using the pattern IMG_yyyyMMdd_HHmmss, with a
	 * ".jpg" suffix; "IMG" is quoted as literal text in the pattern.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Same scheme as the photo name, with a "VID" prefix and a ".3gp" suffix.
	 */
	private String getVideoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'VID'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".3gp";
	}

	/**
	 * Asks for confirmation, then posts the leave request on a worker thread. It reports success
	 * or failure in a toast and closes the screen in either case.
	 */
	private void leaveGroup() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Confirmation")
				.setMessage(getString(R.string.group_leave_question))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						loadingDialog.show();
						new Thread() {
							public void run() {
								Map<String, String> formParameters = new HashMap<String, String>();
								formParameters.put("username", myName);
								formParameters.put("group_id", groupId);
								boolean isSuccessfullyLeave = false;
								try {
									String leaveResponse = HttpUtilsPost
											.post(Constans.apiGroupLeave,
													General.requestHeaders(),
													formParameters, null);

									JSONObject jsonResponse = new JSONObject(
											leaveResponse);
									String status = jsonResponse
											.getString("STATUS");
									// Success requires a STATUS of "SUCCESS", ignoring case and
									// surrounding spaces. Any exception leaves the result false.
									if (status.trim().equalsIgnoreCase(
											"SUCCESS")) {
										isSuccessfullyLeave = true;
									}

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (ProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									interrupt();
									final boolean isLeave = isSuccessfullyLeave;
									runOnUiThread(new Runnable() {
										public void run() {
											String finalMessage;
											if (isLeave) {
												finalMessage = getString(R.string.group_success_leave);
											} else {
												finalMessage = getString(R.string.group_failed_leave);

											}
											loadingDialog.dismiss();
											Toast.makeText(GroupActivity.this, finalMessage, Toast.LENGTH_SHORT).show();

											finish();
										}
									});
								}

							};
						}.start();
					}
				}).setNegativeButton("No", null).show();
	}

	/**
	 * Posts the grant ("Y") or revoke ("N") request for targetName, shows the server's MESSAGE,
	 * and reloads group info so the menu labels and admin status update.
	 */
	private void setUserAdmin(final String targetName, final String flag) {
		loadingDialog.show();
		new Thread() {
			public void run() {
				String message = "";
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", myName);
				formParameters.put("group_id", groupId);
				formParameters.put("targetname", targetName);
				formParameters.put("flag", flag);

				try {
					String setGroupAdminResponse = HttpUtilsPost
							.post(Constans.apiGroupSetAdmin,
									General.requestHeaders(), formParameters,
									null);

					JSONObject jsonResponse = new JSONObject(
							setGroupAdminResponse);
					// On any failure, message stays empty and the toast shows no text.
					message = jsonResponse.getString("MESSAGE");

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					final String finalMessage = message;

					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							Toast.makeText(GroupActivity.this, finalMessage,Toast.LENGTH_SHORT).show();

							getGroupInfo();
						}
					});

					interrupt();
				}

			};
		}.start();
	}

	/**
	 * Asks for confirmation, posts the delete request, shows the server's MESSAGE, and closes the
	 * screen only when STATUS is exactly "SUCCESS".
	 */
	private void deleteGroup() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Confirmation")
				.setMessage(getString(R.string.group_delete_question))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						loadingDialog.show();
						new Thread() {
							public void run() {
								String message = "";
								String status = "";

								Map<String, String> formParameters = new HashMap<String, String>();
								formParameters.put("username", myName);
								formParameters.put("group_id", groupId);

								try {
									String deleteResponse = HttpUtilsPost
											.post(Constans.apiGroupDelete,
													General.requestHeaders(),
													formParameters, null);

									JSONObject jsonResponse = new JSONObject(
											deleteResponse);
									status = jsonResponse.getString("STATUS");
									message = jsonResponse.getString("MESSAGE");

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (ProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									final String finalMessage = message;
									final String finalStatus = status;

									runOnUiThread(new Runnable() {
										public void run() {
											loadingDialog.dismiss();
											Toast.makeText(GroupActivity.this,
													finalMessage,
													Toast.LENGTH_SHORT).show();
											// This comparison is case-sensitive and does not trim,
											// unlike the leave check. Any other status keeps the
											// screen open.
											if (finalStatus
													.equals("SUCCESS")) {
												finish();
											}
										}
									});

									interrupt();
								}

							};
						}.start();

					}
				}).setNegativeButton("No", null).show();
	}

	/**
	 * Downloads a remote attachment into the attachment folder under its last URL segment, with a
	 * horizontal progress dialog. The result is null on success or an error text.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {

		private String localFilePath;

		public DownloadFile(String url) {
			// The dialog is stored in the activity's mProgressDialog field, so it is shared by all
			// downloads.
			mProgressDialog = new ProgressDialog(GroupActivity.this);
			mProgressDialog.setMessage("Downloading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			// The file name is the last segment of the URL, the same rule getView uses to decide
			// whether a file is already downloaded.
			String[] parseUrl = url.split("/");
			localFilePath = Environment.getExternalStorageDirectory()
					+ "/Smiles/Attachment/" + parseUrl[parseUrl.length - 1];
		}

		@Override
		protected String doInBackground(String... sUrl) {

			try {
				// Creates the attachment folder if needed before the output file is opened.
				new File(localFilePath).getParentFile().mkdirs();
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				// getContentLength returns -1 when the length is unknown. In that case no progress
				// is published and the bar stays at zero.
				int fileLength = connection.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(localFilePath);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Percent is worked out in long arithmetic before the cast: 1024 bytes of 2048
					// gives 50.
					if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// A partial file is deleted on any failure, so the file-exists check does not
				// treat it as downloaded.
				new File(localFilePath).delete();
				return "error download ... " + e.getMessage();
			}
			// Null signals success to onPostExecute.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Only failures show a toast and refresh the list; on success the progress dialog is
			// simply dismissed.
			if (result != null) {
				Toast.makeText(GroupActivity.this, result, Toast.LENGTH_LONG).show();
				mMessagesListAdapter.notifyDataSetChanged();
			}
		}
	}

}
