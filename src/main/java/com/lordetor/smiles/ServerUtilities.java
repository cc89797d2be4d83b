package com.lordetor.smiles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an account/device pair within the server, as CheckToRegister does, for the callers
 * that run off a screen (GCMIntentService, MainActivity's background task).
 */
public final class ServerUtilities {
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	/**
	 * Register this account/device pair within the server. On a new device's first registration,
	 * begun on the CheckToRegister screen, the account is the one that screen was given (once), and
	 * MainActivity opens on success, or the form again on a refusal, as CheckToRegister would open them.
	 */
	static void register(final Context context, String name, String email, final String regId, String fullname, String password, String gender) {
		boolean firstRegistration = CheckToRegister.name != null;
		if (firstRegistration) {
			name = CheckToRegister.name;
			email = CheckToRegister.email;
			fullname = CheckToRegister._fullName;
			password = CheckToRegister._password;
			gender = CheckToRegister._gender;
			CheckToRegister.name = null;
		}
		String serverUrl = CommonUtilities.SERVER_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("regid", regId);
		params.put("username", name);
		params.put("email", email);
		params.put("fullname", fullname);
		params.put("password", password);
		params.put("secret", Constans.chatSecretKey);
		params.put("gender", gender);

		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// As the server might be down, we will retry it a couple
		// times.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d(CommonUtilities.TAG, "Attempt #" + i + " to register");
			try {
				CommonUtilities.displayMessage(context, context.getString(
						R.string.server_registering, i, MAX_ATTEMPTS));
				String registerToServers = HttpUtilsPost.post(serverUrl, General.requestHeaders(), params, null);
				Log.i(CommonUtilities.TAG, "registerToServers:" + registerToServers);
				JSONObject jObjct = new JSONObject(registerToServers);
				if (!"SUCCESS".equalsIgnoreCase(jObjct.getString("STATUS"))) {
					final String message = jObjct.optString("MESSAGE");
					Log.e(CommonUtilities.TAG, "Registration refused: " + message);
					CommonUtilities.displayMessage(context, message);
					if (firstRegistration) {
						// the account the form stored goes, and so does the device's id, which the next try asks anew
						PreferenceManager.getDefaultSharedPreferences(context).edit().remove(Constans.USERNAME_KEY)
								.remove(Constans.MAIL_KEY).remove(Constans.FULLNAME_KEY).remove(Constans.PASSWORD_KEY)
								.remove(Constans.GENDER_KEY).commit();
						GCMRegistrar.unregister(context);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(context, message, Toast.LENGTH_LONG).show();
							}
						});
						Intent form = new Intent(context, RegisterActivity.class);
						form.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(form);
					}
					return;
				}
				GCMRegistrar.setRegisteredOnServer(context, true);
				SharedPreferences.Editor settingsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				settingsEditor.putString(Constans.USERNAME_KEY, name);
				settingsEditor.putString(Constans.MAIL_KEY, email);
				settingsEditor.putString(Constans.FULLNAME_KEY, fullname);
				settingsEditor.putString(Constans.PASSWORD_KEY, password);
				settingsEditor.putString(Constans.GENDER_KEY, gender);
				settingsEditor.commit();
				// the profile the server keeps: the registration id, user id, ...
				General.setUserData(context);
				CommonUtilities.displayMessage(context, context.getString(R.string.server_registered));

				if (firstRegistration && !Constans.isMainScreenActive) {
					Intent mainIntent = new Intent(context, MainActivity.class);
					// a new task in place of the CheckToRegister screen, which this can't finish
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mainIntent.putExtra("name", name);
					mainIntent.putExtra("email", email);
					mainIntent.putExtra("fullname", fullname);
					mainIntent.putExtra("password", password);
					mainIntent.putExtra("gender", gender);
					context.startActivity(mainIntent);
				}
				return;
			} catch (JSONException e) {
				Log.e(CommonUtilities.TAG, "Unreadable registration reply: " + e);
				break;
			} catch (IOException e) {
				// Retry on any I/O error.
				Log.e(CommonUtilities.TAG, "Failed to register on attempt " + i + ":" + e);
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Log.d(CommonUtilities.TAG, "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Interrupted - exit.
					Log.d(CommonUtilities.TAG, "Thread interrupted: abort remaining retries!");
					Thread.currentThread().interrupt();
					return;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
		String message = context.getString(R.string.server_register_error, MAX_ATTEMPTS);
		CommonUtilities.displayMessage(context, message);
	}
}
