/*
 * Edits an existing group's name and description, prefilled from the "groupname" and "groupdesc"
 * extras into the shared group_add layout, with "groupid" identifying the group. Tapping Next
 * starts a worker thread that reads the trimmed fields, posts them with the group id and the user
 * name, and shows the server's MESSAGE in a toast on the UI thread. The screen closes only when
 * STATUS is SUCCESS.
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

public class EditGroup extends Activity implements View.OnClickListener {
	private Button nextButton;
	private String groupName, groupDesc, groupId;
	private EditText groupNameText, groupDescText;
	/**
	 * Read once when the activity object is constructed, so a later change to MainActivity.name is
	 * not picked up by this screen.
	 */
	private String myName = MainActivity.name;
	private String TAG = this.getClass().getSimpleName();
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = General.getDialogProgress(this);
		setContentView(R.layout.group_add);

		groupNameText = (EditText) findViewById(R.id.groupNameText);
		groupDescText = (EditText) findViewById(R.id.groupDescText);

		Intent i = getIntent();
		groupName = i.getStringExtra("groupname");
		groupDesc = i.getStringExtra("groupdesc");
		groupId = i.getStringExtra("groupid");
		groupNameText.setText(groupName);
		groupDescText.setText(groupDesc);

		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == nextButton) {
			loadingDialog.show();

			new Thread() {

				@Override
				public void run() {
					Map<String, String> formParameters = new HashMap<String, String>();
					// Read when the worker runs; unlike AddNewGroup, empty values are sent as they
					// are.
					final String newGroupname = groupNameText.getText()
							.toString().trim();
					final String newGroupDesc = groupDescText.getText()
							.toString().trim();
					formParameters.put("username", myName);
					formParameters.put("group_name", newGroupname);
					formParameters.put("group_desc", newGroupDesc);
					formParameters.put("group_id", groupId);
					formParameters.put("admin_only", "Y");
					formParameters.put("max_member", Constans.maxGroupMember);

					String status = null;
					String msg = null;
					try {
						String editGroupRequest = HttpUtilsPost.post(
								Constans.apiGroupEdit,
								General.requestHeaders(), formParameters, null);
						JSONObject jsonResponse = new JSONObject(
								editGroupRequest);
						// If STATUS is present but MESSAGE is missing, getString throws, and the
						// catch below replaces status with the exception message.
						status = jsonResponse.getString("STATUS");
						msg = jsonResponse.getString("MESSAGE");
					} catch (MalformedURLException e) {
						// Each catch sets only status, so msg stays null and the toast carries no
						// server text after a failure.
						status = e.getMessage();
						e.printStackTrace();
					} catch (ProtocolException e) {
						status = e.getMessage();
						e.printStackTrace();
					} catch (IOException e) {
						status = e.getMessage();
						e.printStackTrace();
					} catch (JSONException e) {
						status = e.getMessage();
						e.printStackTrace();
					} finally {
						loadingDialog.dismiss();
						// Copied into finals because status and msg are reassigned and the
						// Runnable can capture only effectively final locals.
						final String msg2 = msg;
						final String status2 = status;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadingDialog.dismiss();
								Toast.makeText(EditGroup.this, msg2,
										Toast.LENGTH_SHORT).show();
								// Case-sensitive match; an exception message, which may be null, is
								// never equal to "SUCCESS", so the screen stays open for a retry.
								if ("SUCCESS".equals(status2)) {
									finish();
								}
							}
						});
						interrupt();
					}
				}
			}.start();
		}
	}
}
