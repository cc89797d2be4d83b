/*
 * Searches for users and acts on the results: the search button posts the own username and the
 * typed key to a user-search endpoint on a background thread, then fills a ListView with the
 * parsed rows. Tapping a row opens one of two menus. If the row's isFriend string is "false",
 * ignoring case, it opens a guest menu with view profile and add friend. Otherwise it opens a
 * friend menu with profile, message, block/unblock and delete. The results list, the last tapped
 * position and the loading dialog are shared between the search thread, the tap handler and the
 * dialogs. Each network call runs on a plain thread and posts its toast and dialog dismissal back
 * with runOnUiThread. The same text box also supplies a new group name for the add-group button.
 */
package com.calvevo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.controller.UserSearchItem;
import com.calvevo.ui.group.AddNewGroup;
import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.Chat;
import com.lordetor.smiles.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SearchContact extends Activity {

	private static final String TAG = "AddContact";
	private final static Intent SERVICE_INTENT = new Intent();
	private ImageButton addGroupButton, searchButton;
	private EditText searchText;
	private SharedPreferences settings;
	private String myName;
	private Dialog loadingDialog;
	private ListView searchView;
	/**
	 * Backing list of the current adapter; each search replaces it, and tap handlers index it by
	 * list position.
	 */
	private ArrayList<UserSearchItem> userList;
	private UserListViewAdapter userAdapter;
	private String userSearchUrl = Constans.apiGetUserSearch;
	private ImageLoader imageLoader;
	/**
	 * Parsed rows of the last search response, copied into the adapter on the UI thread.
	 */
	List<UserSearchItem> userItems;
	/**
	 * Position of the most recently tapped row, read later by the friend menu's profile, message
	 * and block actions.
	 */
	private int selectedData = 0;
	static {
		// Sets the shared intent's target component once, when the class is loaded.
		SERVICE_INTENT.setComponent(new ComponentName("com.beem.project.beem",
				"com.beem.project.beem.BeemService"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = new ImageLoader(this);
		imageLoader.clearMemoryCache();

		loadingDialog = General.getDialogProgress(this);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to an empty string when no username is stored; this value is sent as the
		// searcher in the search form and as the own name in add, block and delete requests.
		myName = settings.getString(Constans.USERNAME_KEY, "");

		setContentView(R.layout.search_contact);

		addGroupButton = (ImageButton) findViewById(R.id.groupAddButton);
		addGroupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reading searchText here works even though it is assigned further down, because
				// clicks only arrive after onCreate has returned.
				String newGroupName = searchText.getText().toString().trim();
				if (newGroupName.equals("")) {
					Toast.makeText(SearchContact.this,
							"please add a new group name", Toast.LENGTH_LONG)
							.show();
				} else {
					Intent i = new Intent(SearchContact.this,
							AddNewGroup.class);
					i.putExtra("groupname", newGroupName);
					startActivity(i);
					// Finishing removes this screen from the back stack, so leaving the group
					// screen does not return here.
					finish();
				}
			}
		});

		searchText = (EditText) findViewById(R.id.adminBroadcastEditText);
		searchButton = (ImageButton) findViewById(R.id.logoutButton);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so a box holding only spaces counts as empty and only shows
				// the toast.
				String searchValue = searchText.getText().toString().trim();
				if (searchValue.equals("")) {
					Toast.makeText(SearchContact.this, "Please insert username or email", Toast.LENGTH_LONG).show();
				} else {
					getUserSearch(searchValue);
				}
			}
		});

		searchView = (ListView) findViewById(R.id.listView1);
		searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Get the selected items and show dialog

				SearchContact.this.selectedData = position;
				// The position matches userList because the adapter was built on this same list
				// object.
				UserSearchItem item = userList.get(position);
				String userName = item.username;

				String isFriend = item.isFriend;
				String isBlock = item.isBlock;
				// Only the exact text "false", ignoring case, counts as not a friend; any other
				// value opens the friend menu.
				if (isFriend.equalsIgnoreCase("false")) {
					showGuestOptionDialog(userName);
				} else {
					showFriendOptionDialog(myName, userName, isBlock);
				}
			}
		});

	}

	/**
	 * Callers pass the own account name as ownName and the tapped user's username as friendName, so
	 * friendName is the target of profile, block and delete.
	 */
	private void showFriendOptionDialog(String ownName, final String friendName,
			final String isBlock) {
		// A new dialog is built on each tap, and its menu depends on the row's block state at that
		// moment.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.right_menu_action);
		dialog.setTitle("Choose an Action");

		ListView actionList = (ListView) dialog
				.findViewById(R.id.rightMenuActionList);
		actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Blocked state "false" shows the block titles, and anything else shows the unblock
		// titles; the switch below maps positions 0 to 3 to the same actions for either array.
		if (isBlock.equalsIgnoreCase("false")) {
			actionList.setAdapter(new ArrayAdapter<String>(this,
					R.layout.listview_list, Constans.searchFriendActionTitle));
		} else {
			actionList.setAdapter(new ArrayAdapter<String>(this,
					R.layout.listview_list, Constans.searchFriendActionTitleUnBlocked));
		}
		dialog.show();

		actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switch (position) {
				// Profile
				case 0:
					// View Profile
					Bundle clipBundles = new Bundle();
					// Unlike the guest profile action, this passes the regId of the saved row and
					// neither dismisses the dialog nor finishes the activity.
					clipBundles.putString("username", myName);
					clipBundles.putString("targetname", friendName);
					clipBundles.putString("regId", userList.get(SearchContact.this.selectedData).regId);
					Intent intent = new Intent(SearchContact.this,
							ViewProfile.class);
					intent.putExtra("profile_data", clipBundles);
					startActivity(intent);
					break;
				// Send a Message
				case 1:

					// Reads the row saved in selectedData rather than friendName, so the chat opens
					// for the row that opened this dialog.
					String targetName = userList
							.get(SearchContact.this.selectedData).username;
					String regId = userList
							.get(SearchContact.this.selectedData).regId;

					// A null or empty regId means there is no chat target, so the user gets a
					// toast and stays on this screen.
					if (regId == null || regId.equals("")) {
						Toast.makeText(
								SearchContact.this,
								getString(R.string.user_logout_disc),
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					} else {
						Intent in = new Intent(SearchContact.this, Chat.class);
						in.putExtra("userName", targetName);
						in.putExtra("regId", regId);
						startActivity(in);

						dialog.dismiss();
						finish();
					}
					break;
				// Block/Unblock Friend
				case 2:
					// Shown on the UI thread before the worker starts, and dismissed only by the
					// worker's final UI post.
					loadingDialog.show();
					new Thread() {
						public void run() {
							String blockResponseStatus = null;
							String block;
							// The flag sent is the reverse of the current state; for example,
							// isBlock "false" sends "Y", and the row then stores "true".
							if (isBlock.equalsIgnoreCase("false")) {
								block = "Y";
							} else {
								block = "N";
							}
							try {
								blockResponseStatus = General.blockFriend(
										SearchContact.this, ownName, friendName,
										block);
								// The row keeps the new state, so its next menu offers the reverse.
								userList.get(SearchContact.this.selectedData).isBlock = block.equals("Y") ? "true" : "false";

							} catch (MalformedURLException e) {
								// Each failure becomes a "Failed:" text that is shown by the same
								// toast as a success status.
								blockResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} catch (ProtocolException e) {
								blockResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} catch (IOException e) {
								blockResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} catch (JSONException e) {
								blockResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} finally {
								interrupt();
								final String status = blockResponseStatus;
								// Toasts and dialog changes must run on the UI thread; this post
								// runs after both success and failure and closes both the loading
								// dialog and the action menu.
								SearchContact.this.runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(SearchContact.this,
												status, Toast.LENGTH_LONG)
												.show();
										loadingDialog.dismiss();
										dialog.dismiss();
									}

								});
							}
						}
					}.start();
					break;
				// Delete Friend
				case 3:
					loadingDialog.show();

					new Thread() {
						public void run() {
							String deleteResponseStatus = null;
							try {
								// The delete request uses the own name and the friend name passed
								// into this dialog, not the row at selectedData.
								deleteResponseStatus = General
										.deleteFriendOnTheList(
												SearchContact.this, ownName,
												friendName);

							} catch (MalformedURLException e) {
								deleteResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} catch (ProtocolException e) {
								deleteResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} catch (IOException e) {
								deleteResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} catch (JSONException e) {
								deleteResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} finally {
								interrupt();
								final String status = deleteResponseStatus;
								SearchContact.this.runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(SearchContact.this,
												status, Toast.LENGTH_LONG)
												.show();
										loadingDialog.dismiss();
										dialog.dismiss();
									}

								});
							}
						}
					}.start();
					break;
				default:
					break;
				}

			}

		});

	}

	/**
	 * Guest menu for a non-friend row: position 0 opens the profile and position 1 sends a friend
	 * request with the stored own name.
	 */
	private void showGuestOptionDialog(final String userName) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.right_menu_action);
		dialog.setTitle("Choose an Action");

		ListView actionList = (ListView) dialog
				.findViewById(R.id.rightMenuActionList);
		actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		actionList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.listview_list, Constans.searchActionTitle));
		dialog.show();

		actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switch (position) {
				case 0:
					Bundle clipBundle = new Bundle();
					// No regId is passed here, unlike the friend menu's profile action.
					clipBundle.putString("username", myName);
					clipBundle.putString("targetname", userName);

					Intent intent = new Intent(SearchContact.this,
							ViewProfile.class);
					intent.putExtra("profile_data", clipBundle);
					startActivity(intent);
					dialog.dismiss();
					// Closing this screen after opening the profile means going back skips the
					// search results.
					finish();
					break;
				case 1:
					loadingDialog.show();

					new Thread() {
						public void run() {
							String addResponseStatus = null;
							try {
								addResponseStatus = General.addFriend(
										SearchContact.this, myName, userName);
								Log.e(TAG, "addResponseStatus:"
										+ addResponseStatus);
							} catch (MalformedURLException e) {
								addResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} catch (ProtocolException e) {
								addResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} catch (IOException e) {
								addResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} catch (JSONException e) {
								addResponseStatus = "Failed:" + e.getMessage();
								e.printStackTrace();
							} finally {
								interrupt();
								final String status = addResponseStatus;
								// Same finishing pattern as the friend actions: toast the status
								// or error text, then close both dialogs.
								SearchContact.this.runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(SearchContact.this,
												status, Toast.LENGTH_LONG)
												.show();
										loadingDialog.dismiss();
										dialog.dismiss();
									}

								});
							}
						}
					}.start();

					break;
				default:
					break;

				}

			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	
	/**
	 * Each search installs a fresh empty list and adapter first, so earlier results disappear as
	 * soon as the request starts.
	 */
	private void getUserSearch(String searchKey) {
		userList = new ArrayList<UserSearchItem>();
		userAdapter = new UserListViewAdapter(this, this,
				R.layout.contactlistviewrow, userList);
		searchView.setAdapter(userAdapter);

		loadingDialog.show();
		final Map<String, String> formParameters = new HashMap<String, String>();
		// The request is a form post with two fields: the searcher's username and the search key.
		formParameters.put("username", myName);
		formParameters.put("key", searchKey);

		new Thread() {
			public void run() {
				try {
					// A blocking network call, which is why it runs on this worker thread rather
					// than the UI thread.
					final String profileRequest = HttpUtilsPost.post(
							userSearchUrl, General.requestHeaders(),
							formParameters, null);

					SearchContact.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							userItems = UserSearchItem
									.fromJsonArrayString(profileRequest);
							// ArrayAdapter keeps the list object it was given, so add also fills
							// userList, which the row tap handler reads.
							userAdapter.clear();
							for (UserSearchItem ui : userItems) {
								userAdapter.add(ui);
							}

							userAdapter.notifyDataSetChanged();

						}
					});

				} catch (MalformedURLException e) {
					// ProtocolException and MalformedURLException are only logged, with no toast;
					// the finally block still closes the loading dialog.
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
					SearchContact.this.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SearchContact.this, "Failed:" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					// Posted after the result runnable, so the list is filled before the loading
					// dialog closes. If the request fails, the list stays empty and the failure is
					// toasted.
					SearchContact.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingDialog.dismiss();
						}
					});

					interrupt();

				}
			}
		}.start();

	}

	/**
	 * Binds search rows to the contact row layout. The items field is the same list passed to the
	 * superclass, so positions agree with getCount.
	 */
	private class UserListViewAdapter extends ArrayAdapter<UserSearchItem> {

		private ArrayList<UserSearchItem> items;
		private Activity activity;
		private LayoutInflater mInflater;

		public UserListViewAdapter(Activity hostActivity, Context context,
				int textViewResourceId, ArrayList<UserSearchItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.activity = hostActivity;
			mInflater = LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			UserSearchItemHolder holder;
			// Rows are inflated only when no recycled view is offered, and the holder stored in
			// the view's tag saves the repeated view lookups.
			if (v == null) {
				v = mInflater.inflate(R.layout.contactlistviewrow, null);

				holder = new UserSearchItemHolder();
				holder.username = ((TextView) v
						.findViewById(R.id.contactlistpseudo));
				holder.nickname = ((TextView) v
						.findViewById(R.id.contactusername));
				holder.status = ((TextView) v.findViewById(R.id.contactstatus));
				holder.avatar = ((ImageView) v.findViewById(R.id.avatar));

				v.setTag(holder);
			} else
				holder = (UserSearchItemHolder) v.getTag();

			UserSearchItem vi = items.get(position);

			// The holder's username view shows the full name, and its nickname view shows the
			// username.
			holder.username.setText(vi.fullName);
			holder.avatar.setTag(vi.avatar);
			holder.nickname.setText(vi.username);
			holder.status.setText(vi.status);

			// The avatar URL is also stored as the image view's tag just above, before the loader
			// is asked to display it.
			String avatarUrl = vi.avatar;
			imageLoader.DisplayImage(avatarUrl, holder.avatar, 100, 100);

			return v;
		}

	}

	/**
	 * Groups one row's four views so that recycled rows reuse them.
	 */
	private class UserSearchItemHolder {
		TextView username;
		TextView nickname;
		TextView status;
		ImageView avatar;
	}

}
