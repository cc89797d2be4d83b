/*
 * Shows a purchase ticket as a small HTML page built from the launching intent's extras, and asks
 * the server for that ticket's status each time the screen resumes. The check runs on a worker
 * thread with a progress bar. The server's MESSAGE is shown as a toast without being read for paid
 * or unpaid.
 */
package com.calvevo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.lordetor.smiles.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a purchase ticket and whether the billing service has it as paid. Paying is the billing
 * service's; this screen only asks.
 */
public class Charge extends Activity {

	private String myName, ticketId;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_popup);
		myName = PreferenceManager.getDefaultSharedPreferences(this).getString(Constans.USERNAME_KEY, null);

		// A missing extra is null here and shows as the text "null" on the ticket, through
		// String.valueOf below.
		ticketId = getIntent().getStringExtra("ticketId");
		String amount = getIntent().getStringExtra("amount");
		// only StickerDetail sends the serial id
		String serialId = getIntent().getStringExtra("serialid");

		ImageView closeImage = (ImageView) findViewById(R.id.closeImage);
		closeImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.uploadprogress);

		// Every value is HTML-escaped before it goes into the markup; the serial row appears only
		// when that extra was sent.
		String ticket = "<h3>" + TextUtils.htmlEncode(getString(R.string.purchase_title)) + "</h3>"
				+ "<p>Ticket : " + TextUtils.htmlEncode(String.valueOf(ticketId)) + "</p>"
				+ (serialId != null ? "<p>Serial : " + TextUtils.htmlEncode(serialId) + "</p>" : "")
				+ "<p>IDR : " + TextUtils.htmlEncode(String.valueOf(amount)) + "</p>";
		WebView chargeWebView = (WebView) findViewById(R.id.chargeWebView);
		chargeWebView.loadData("<html><body>" + ticket + "</body></html>", "text/html", "UTF-8");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// asked again each time the user comes back, e.g. after paying
		checkTicket();
	}

	/**
	 * Posts the user name and ticket id. A network or JSON error becomes a "Failed:" toast instead
	 * of the server's message. The bar is hidden on the UI thread whatever the outcome.
	 */
	private void checkTicket() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", myName);
				formParameters.put("ticket_id", ticketId);
				String message;
				try {
					String ticketResponse = HttpUtilsPost.post(Constans.apiGetTicketStatus, General.requestHeaders(), formParameters, null);
					message = new JSONObject(ticketResponse).getString("MESSAGE");
				} catch (IOException e) {
					message = "Failed:" + e.getMessage();
				} catch (JSONException e) {
					message = "Failed:" + e.getMessage();
				}
				final String finalMessage = message;
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(Charge.this, finalMessage, Toast.LENGTH_LONG).show();
					}
				});
				interrupt();
			}
		}.start();
	}
}
