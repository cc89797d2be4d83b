/*
 * Lists the user's contacts from MainActivity's shared adapter and invites each tapped contact to
 * the group named by the "groupid" extra. Every row tap calls addFriendToGroup with its position,
 * which looks up the matching UserItem in MainActivity.userList and posts one request on a worker
 * thread. The reply's STATUS or MESSAGE is shown as a toast. The Next button only closes the
 * screen, because invitations are sent one tap at a time.
 */
package com.calvevo.ui.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.calvevo.controller.UserItem;
import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteToGroup extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button nextButton;
	private String groupId;
	private ListView listToInvite;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = General.getDialogProgress(this);
		setContentView(R.layout.group_invite);

		listToInvite = (ListView) findViewById(R.id.inviteListView);
		listToInvite.setAdapter(MainActivity.userAdapter);
		// Multiple choice lets rows show a checked state, but a tap sends a request whether the
		// row becomes checked or unchecked.
		listToInvite.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Keeps focusable row children from taking the click, so taps reach the list's item
		// listener.
		listToInvite.setItemsCanFocus(false);
		listToInvite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				addFriendToGroup(arg2);
			}
		});

		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		Intent i = getIntent();
		groupId = i.getStringExtra("groupid");
	}

	@Override
	public void onClick(View v) {
		if (v == nextButton) {
			finish();
		}
	}

	private void addFriendToGroup(final int pos) {
		loadingDialog.show();
		new Thread() {

			@Override
			public void run() {
				// The list position is used directly as an index, so MainActivity.userList must be
				// in the same order as MainActivity.userAdapter.
				UserItem uli = MainActivity.userList.get(pos);
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", MainActivity.name);
				formParameters.put("group_id", groupId);
				formParameters.put("targetname", uli.username);

				String finalStatus = "";
				try {
					String addFriendToGroupRequest = HttpUtilsPost.post(
							Constans.apiAddNewFriendGroup,
							General.requestHeaders(), formParameters, null);
					JSONObject jsonResponse = new JSONObject(
							addFriendToGroupRequest);
					String status = jsonResponse.getString("STATUS");

					// Case-insensitive; on success the toast shows STATUS exactly as the server
					// sent it.
					if (status.equalsIgnoreCase("SUCCESS")) {
						finalStatus = status;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					} else {
						// MESSAGE is read only on the failure path, so a failing reply without it
						// ends in the JSONException branch.
						finalStatus = jsonResponse.getString("MESSAGE");
					}

				} catch (MalformedURLException e) {
					finalStatus = e.getMessage();
					e.printStackTrace();
				} catch (ProtocolException e) {
					finalStatus = e.getMessage();
					e.printStackTrace();
				} catch (IOException e) {
					finalStatus = e.getMessage();
					e.printStackTrace();
				} catch (JSONException e) {
					finalStatus = e.getMessage();
					e.printStackTrace();
				} finally {
					loadingDialog.dismiss();
					final String msg = finalStatus;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(InviteToGroup.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});
					interrupt();
				}
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(arg1 == listToInvite){
			addFriendToGroup(arg2);
		}
	}
}
