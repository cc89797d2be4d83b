/*
 * Collects a new account's details and checks them on the device. It then stores them in default
 * shared preferences and hands them to CheckToRegister as intent extras, finishing itself. The
 * login button instead switches to Login.
 */
package com.lordetor.smiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvevo.utils.Constans;
import com.calvevo.utils.General;

/**
 * Account creation form. CheckToRegister does the registration with the values given here.
 */
public class RegisterActivity extends Activity implements OnClickListener {

	private EditText userNameText, passwordText, confirmPasswordText, fullNameText, mailText;
	private Spinner genderSpinner;
	private Button createButton, loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account);

		userNameText = (EditText) findViewById(R.id.create_account_username);
		passwordText = (EditText) findViewById(R.id.create_account_password);
		confirmPasswordText = (EditText) findViewById(R.id.create_account_confirm_password);
		fullNameText = (EditText) findViewById(R.id.txtName);
		mailText = (EditText) findViewById(R.id.txtEmail);
		genderSpinner = (Spinner) findViewById(R.id.spinner1);
		// Gender is stored as the label text of the chosen item, Male or Female.
		genderSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "Male", "Female" }));

		createButton = (Button) findViewById(R.id.create_account_button);
		createButton.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.create_account_login_button);
		loginButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Any click that is not the login button is treated as the create button.
		if (v == loginButton) {
			startActivity(new Intent(this, Login.class));
			finish();
			return;
		}

		// The values are read before validation. The password is kept untrimmed, so surrounding
		// spaces are part of it.
		String name = userNameText.getText().toString().trim();
		String password = passwordText.getText().toString();
		String fullName = fullNameText.getText().toString().trim();
		String email = mailText.getText().toString().trim();
		String gender = genderSpinner.getSelectedItem().toString();

		// Fields are checked in this order, and only the first empty one (after trimming) gets the
		// error and the focus. A password made only of spaces counts as empty.
		for (EditText field : new EditText[] { userNameText, passwordText, confirmPasswordText, fullNameText, mailText }) {
			if (field.getText().toString().trim().length() == 0) {
				field.setError(getString(R.string.requirement_field_request));
				field.requestFocus();
				return;
			}
		}
		// The two passwords are compared exactly as typed, so "abc" and "abc " do not match.
		if (!password.equals(confirmPasswordText.getText().toString())) {
			confirmPasswordText.setError("Password and confirmation do not match");
			confirmPasswordText.requestFocus();
			return;
		}
		// This check runs only after every field is filled and the passwords match.
		if (!General.checkMail(email)) {
			mailText.setError("Invalid e-mail address");
			mailText.requestFocus();
			return;
		}

		// read back by GCMIntentService.onRegistered; CheckToRegister clears them when the server refuses
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(Constans.USERNAME_KEY, name)
				.putString(Constans.MAIL_KEY, email)
				.putString(Constans.FULLNAME_KEY, fullName)
				.putString(Constans.PASSWORD_KEY, password)
				.putString(Constans.GENDER_KEY, gender)
				.commit();

		// The same five values go both to the preferences written above and to these extras.
		Intent i = new Intent(this, CheckToRegister.class);
		i.putExtra("name", name);
		i.putExtra("email", email);
		i.putExtra("fullname", fullName);
		i.putExtra("password", password);
		i.putExtra("gender", gender);
		startActivity(i);
		finish();
	}
}
