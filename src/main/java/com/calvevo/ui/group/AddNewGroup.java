/*
 * Collects a name and description for a new group, creates the group on the server and, on
 * success, moves on to inviting members. onCreate prefills the name from the "groupname" extra.
 * The Next button validates both fields and calls addGroup, which posts on a worker thread with
 * the current user from MainActivity.name and Constans.maxGroupMember. The reply's GROUP_ID and
 * ADMIN_USERNAME are handed to InviteToGroup, and every outcome ends in a short toast.
 */
package com.calvevo.ui.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class AddNewGroup extends Activity implements View.OnClickListener {
	private Button nextButton;
	private String newGroupName;
	private EditText groupNameText, groupDescText;

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = General.getDialogProgress(this);
		Intent i = getIntent();
		newGroupName = i.getStringExtra("groupname");

		setContentView(R.layout.group_add);

		groupNameText = (EditText) findViewById(R.id.groupNameText);
		groupDescText = (EditText) findViewById(R.id.groupDescText);

		groupNameText.setText(newGroupName);

		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == nextButton) {
			// Both values are trimmed, so a field holding only spaces counts as empty and blocks
			// the request.
			String _groupName = groupNameText.getText().toString().trim();
			String _groupDesc = groupDescText.getText().toString().trim();

			if (_groupName.equals("") || _groupDesc.equals("")) {
				Toast.makeText(this, "please fill the required value",
						Toast.LENGTH_SHORT).show();
			} else {
				addGroup(_groupName, _groupDesc);
			}
		}
	}

	private void addGroup(final String groupName, final String groupDesc) {
		loadingDialog.show();

		new Thread() {

			@Override
			public void run() {
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", MainActivity.name);
				formParameters.put("group_name", groupName);
				formParameters.put("group_desc", groupDesc);
				// New groups are always created admin-only.
				formParameters.put("admin_only", "Y");
				formParameters.put("max_member", Constans.maxGroupMember);

				// Holds the toast text; each path below overwrites it, either with a status line
				// or with the exception's message.
				String finalStatus = "";
				try {
					String addGroupRequest = HttpUtilsPost.post(
							Constans.apiAddNewGroup, General.requestHeaders(),
							formParameters, null);

					JSONObject jsonResponse = new JSONObject(addGroupRequest);
					String status = jsonResponse.getString("STATUS");

					// Unlike the preview check in VodDetailActivity, this accepts SUCCESS in any
					// letter case.
					if (status.equalsIgnoreCase("SUCCESS")) {
						finalStatus = "add group SUCCESS";
						String groupId = jsonResponse.getString("GROUP_ID");
						String adminName = jsonResponse
								.getString("ADMIN_USERNAME");

						Intent i = new Intent(AddNewGroup.this,
								InviteToGroup.class);
						i.putExtra("groupid", groupId);
						i.putExtra("groupadmin", adminName);
						startActivity(i);
						// finish() removes this form, so pressing Back on the invite screen skips
						// it.
						finish();
					} else {
						// For example, STATUS "FAIL" with MESSAGE "exists" gives the toast "add
						// group FAIL, exists".
						finalStatus = "add group " + status + ", "
								+ jsonResponse.getString("MESSAGE");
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
							Toast.makeText(AddNewGroup.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});
					interrupt();
				}
			}
		}.start();
	}
}
