package com.calvevo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.lordetor.smiles.Login;
import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;
import com.lordetor.smiles.RegisterActivity;

/**
 * First screen. It shows the account wizard when no user name or mail is stored, and otherwise
 * goes straight to MainActivity, or to Login when the account's data can't be loaded.
 */
public class AccountConfigure extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private String TAG = getClass().getSimpleName();
	
	
	private RadioGroup mConfigureGroup;
	private Button mNextButton;
	private SharedPreferences mSettings;
	
	private String userName = null;
	private String mail = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		General.imageloaderInitiator(this);
		
		//get the imei
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		General.myImei=tm.getDeviceId();
		
		// Screen size is kept in static fields of Constans so other screens can read it.
		Constans.windowsWidth = AccountConfigure.this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		Constans.windowHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		userName = mSettings.getString(Constans.USERNAME_KEY, null);
		mail = mSettings.getString(Constans.MAIL_KEY, null);
		// The wizard is skipped only when both values are stored. If either is missing, the user
		// chooses between signing in and registering.
		if ((userName == null) || (mail == null)) {
			setContentView(R.layout.wizard_account);
			mConfigureGroup = (RadioGroup) findViewById(R.id.configure_group);
			mConfigureGroup.setOnCheckedChangeListener(this);
			mNextButton = (Button) findViewById(R.id.next);
			mNextButton.setOnClickListener(this);
		}
		else{
			// setUserData runs off the main thread. Only a true result opens MainActivity with the
			// stored name and mail; otherwise the user signs in again. Either way this screen closes.
			Thread checkLoginThread = new Thread(){
				@Override
				public void run() {
					try{
						
						boolean dataIsSet  =  General.setUserData(AccountConfigure.this);
						if(dataIsSet){
							Intent i = new Intent(getApplicationContext(), MainActivity.class);
							i.putExtra("name", userName);
							i.putExtra("email", mail);
							startActivity(i);
							AccountConfigure.this.finish();
						} else {
							startActivity(new Intent(getApplicationContext(), Login.class));
							AccountConfigure.this.finish();
						}
						
					}finally{
						this.interrupt();
					}
				}
			};
			checkLoginThread.start();
		}
			
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		// No button is checked, so Next stays disabled until a choice is made.
		if (arg1 == View.NO_ID) {
			mNextButton.setEnabled(false);
		} else {
			mNextButton.setEnabled(true);
		}
	}

	public void onClick(View v) {
		if ((v == mNextButton)) {
			int selectedid = mConfigureGroup.getCheckedRadioButtonId();
			Intent i = null;
			if (selectedid == R.id.configure_account) {
				i = new Intent(AccountConfigure.this, Login.class);
			} else if (selectedid == R.id.create_account) {
				i = new Intent(AccountConfigure.this, RegisterActivity.class);
			}
			if (i != null) {
				startActivity(i);
				// Finishing removes the wizard from the back stack. An unrecognised selection does
				// nothing.
				finish();
			}
		}
	}

}
