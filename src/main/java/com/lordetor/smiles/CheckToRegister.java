package com.lordetor.smiles;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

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

public class CheckToRegister extends Activity{

	// Alert dialog manager
	AlertDialogManager alert = new AlertDialogManager();

	// Connection detector
	ConnectionDetector cd;

	// Asynctask
	AsyncTask<Void, Void, Void> mRegisterTask;
	
	public static String name;
	public static String email;
	public static String finalRegId;
	public static String _fullName;
	public static String _password;
	public static String _gender;

	private SharedPreferences mSettings;
	private SharedPreferences.Editor settingsEditor;
	private Context cntx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cntx = this;
		setContentView(R.layout.register_check);

		mSettings		= PreferenceManager.getDefaultSharedPreferences(this);
		settingsEditor 	= mSettings.edit();


		// Check if Internet present
		cd = new ConnectionDetector(getApplicationContext());
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(CheckToRegister.this,
					"Internet Connection Error",
					"Please connect to working Internet connection", false);

		}
		else{

			Intent i = getIntent();
			name = i.getStringExtra("name");
			email = i.getStringExtra("email");
			_fullName = i.getStringExtra("fullname");
			_password = i.getStringExtra("password");
			_gender = i.getStringExtra("gender");

			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);

			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(this);

			// Get GCM registration id
			registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
			final String regId = GCMRegistrar.getRegistrationId(this);

			// Check if regid already presents
			if (regId.equals("")) {
				// Registration is not present, register now with GCM          
				GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
				Log.i(getClass().getSimpleName(),"Registering GCM:");
			}else{
				if (GCMRegistrar.isRegisteredOnServer(this)) {
					Log.i(getClass().getSimpleName(),"Already registered with GCM");
					finalRegId = regId;
					Log.i(getClass().getSimpleName(),"Try to register again GCM finalRegId : " + finalRegId);

					// Proceed registration again to server if already registered with GCM id
					final Context context = this;
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Register on our server
							register(context, name, email, finalRegId, _fullName, _password, _gender);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}
					};

					mRegisterTask.execute(null, null, null);
				}else{
					// Registered with GCM but not on the server (an earlier try failed): the id is
					// asked anew, and onRegistered registers this account as on a first start.
					GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
				}
			}
		}
	}

	/**
	 * Register this account/device pair within the server.
	 *
	 */
	private void register(final Context context, final String name, final String email, final String regId, final String _fullname, final String _password, final String _gender) {
		String serverUrl = CommonUtilities.SERVER_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("regid", regId);
		params.put("username", name);
		params.put("email", email);
		params.put("fullname", _fullname);
		params.put("password", _password);
		params.put("secret", Constans.chatSecretKey);
		params.put("gender", _gender);


		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// As the server might be down, we will retry it a couple
		// times.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d(CommonUtilities.TAG, "Attempt #" + i + " to register");
			try {
				CommonUtilities
				.displayMessage(context, context.getString(
						R.string.server_registering, i, MAX_ATTEMPTS));
				if (!post(serverUrl, params)) {
					// refused: post shows why and goes back to the form
					return;
				}
				GCMRegistrar.setRegisteredOnServer(context, true);
				String message = context.getString(R.string.server_registered);
				CommonUtilities.displayMessage(context, message);
				return;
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

	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	//Posting to servers; true when the server registered the account
	private boolean post(final String endpoint, final Map<String, String> params)
			throws IOException {
		String registerToServers = HttpUtilsPost.post(endpoint, General.requestHeaders(), params, null);
		Log.i(CommonUtilities.TAG,"registerToServers:"+registerToServers);
		try {
			final JSONObject jObjct = new JSONObject(registerToServers);
			String status = jObjct.getString("STATUS");
			if("SUCCESS".equalsIgnoreCase(status)){
				General.setUserData(cntx);
				settingsEditor.putString( Constans.USERNAME_KEY, name);
				settingsEditor.putString( Constans.MAIL_KEY, email);
				settingsEditor.putString( Constans.FULLNAME_KEY, _fullName);
				settingsEditor.putString( Constans.PASSWORD_KEY, _password);
				settingsEditor.putString( Constans.GENDER_KEY, _gender);
				settingsEditor.commit();


				Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.putExtra("name", name);
				mainIntent.putExtra("email", email);
				mainIntent.putExtra("fullname", _fullName);
				mainIntent.putExtra("password", _password);
				mainIntent.putExtra("gender", _gender);
				startActivity(mainIntent);
				finish();
				return true;

			}else{
				runOnUiThread(new Runnable() {
					final String msg = jObjct.getString("MESSAGE");

					public void run() {
						alert.showAlertDialog(CheckToRegister.this, "Registration Error", msg, false);
						settingsEditor.putString( Constans.USERNAME_KEY, null);
						settingsEditor.putString( Constans.MAIL_KEY, null);
						settingsEditor.putString( Constans.FULLNAME_KEY, null);
						settingsEditor.putString( Constans.PASSWORD_KEY, null);
						settingsEditor.putString( Constans.GENDER_KEY, null);
						settingsEditor.commit();

						new CountDownTimer(3000, 1000){

							public void onFinish() {
								Intent form = new Intent(CheckToRegister.this, RegisterActivity.class);
								startActivity(form);
								finish();
							}

							@Override
							public void onTick(long millisUntilFinished) {
							}

						}.start();
					}
				});	
			} 
		}  catch (JSONException e) {
			e.printStackTrace();
			// an unreadable reply is a failed attempt, as an I/O error is
			throw new IOException("Unreadable registration reply: " + registerToServers, e);
		}
		return false;
	}

	/**

	 * Receiving push messages

	 * */

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Waking up mobile if it is sleeping

			WakeLocker.acquire(getApplicationContext());

			// Releasing wake lock

			WakeLocker.release();

		}

	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.i("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
