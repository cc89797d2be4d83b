/*
 * Signs an existing user in. The click handler first needs a GCM registration id, then posts
 * username, password and that id to the login API on a worker thread. A SUCCESS reply has its DATA
 * profile saved to default shared preferences before General.setUserData runs. The outcome is
 * handed back to the UI thread, which either opens MainActivity or shows an error alert.
 */
package com.lordetor.smiles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign in to an existing account, then the main screen.
 */
public class Login extends Activity implements OnClickListener {

	private EditText userNameText, passwordText;
	private Button loginButton;
	private Dialog loadingDialog;
	private SharedPreferences mSettings;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_account_configure);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		loadingDialog = General.getDialogProgress(this);

		userNameText = (EditText) findViewById(R.id.account_username);
		passwordText = (EditText) findViewById(R.id.account_password);
		loginButton = (Button) findViewById(R.id.next);
		loginButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The user name is trimmed, but the password is sent exactly as typed.
		final String userName = userNameText.getText().toString().trim();
		final String password = passwordText.getText().toString();
		// GCMRegistrar returns an empty string, not null, when this device has no registration id
		// yet.
		final String regId = GCMRegistrar.getRegistrationId(this);
		// the login carries this device's id; without one, ask for it and let the user tap again
		if (regId.equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			Toast.makeText(this, R.string.login_regid_error, Toast.LENGTH_LONG).show();
			return;
		}

		loadingDialog.show();
		new Thread() {
			public void run() {
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", userName);
				formParameters.put("password", password);
				formParameters.put("regid", regId);
				String message = "";
				boolean isLogin = false;
				try {
					String loginResponse = HttpUtilsPost.post(Constans.apiUserLogin, General.requestHeaders(), formParameters, null);
					JSONObject jsonResponse = new JSONObject(loginResponse);
					String status = jsonResponse.getString("STATUS");
					if (status.trim().equalsIgnoreCase("SUCCESS")) {
						JSONObject userData = new JSONObject(jsonResponse.getString("DATA"));
						// commit() writes synchronously, so the email read back on the UI thread
						// below is already stored. DATA is itself a JSON string, which is why it
						// is parsed a second time.
						mSettings.edit()
								.putString(Constans.USERNAME_KEY, userName)
								.putString(Constans.MAIL_KEY, userData.getString("email"))
								.putString(Constans.FULLNAME_KEY, userData.getString("fullname"))
								.putString(Constans.PASSWORD_KEY, password)
								.putString(Constans.GENDER_KEY, userData.getString("gender"))
								.commit();
						isLogin = General.setUserData(Login.this);
						if (!isLogin) {
							message = "Failed to load the profile";
						}
					} else {
						// Any STATUS other than SUCCESS, compared trimmed and ignoring case, puts
						// the server's MESSAGE text in the alert.
						message = jsonResponse.getString("MESSAGE");
					}
				} catch (IOException e) {
					message = "Failed:" + e.getMessage();
				} catch (JSONException e) {
					message = "Failed:" + e.getMessage();
				} finally {
					// The finally block reports back even when the request or the parsing fails,
					// so the loading dialog shown before the thread started is dismissed. The
					// values are copied because the Runnable can only capture final locals.
					final boolean isFinalLogin = isLogin;
					final String finalMessage = message;
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							if (isFinalLogin) {
								// Only a completed login marks the registration as known to the
								// server.
								GCMRegistrar.setRegisteredOnServer(Login.this, true);
								Intent i = new Intent(Login.this, MainActivity.class);
								i.putExtra("name", userName);
								i.putExtra("email", mSettings.getString(Constans.MAIL_KEY, null));
								startActivity(i);
								finish();
							} else {
								alert.showAlertDialog(Login.this, getString(R.string.login_error_title), finalMessage, false);
							}
						}
					});
					interrupt();
				}
			}
		}.start();
	}
}
