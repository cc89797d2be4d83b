/*
 * Fetches one sticker package from the server and lets the user either add it locally or buy it.
 * onCreate reads the saved username and the intent extras, wires the views and purchase button,
 * then calls getStickerDetail. getStickerDetail posts the request on a background thread, fills
 * the str* fields from the JSON reply, and hands the grid items and labels to the UI thread. The
 * purchase button reads those fields: a package already in the database only gets a toast, one
 * with ALLOW_USE "false" goes to goToChargeActivity, and any other is stored locally.
 */
package com.calvevo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.adapter.StickerDetailAdapter;
import com.calvevo.controller.StickerDetailItem;
import com.calvevo.model.StickerDatabaseHandler;
import com.calvevo.utils.Constans;
import com.calvevo.utils.ExpandableHeightGridView;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerDetail extends Activity {

	private String TAG = this.getClass().getSimpleName();
	private SharedPreferences mSettings;
	private Dialog loadingDialog;

	private String myName;
	private ScrollView detailContentView;
	private ExpandableHeightGridView stickerGridView;
	private ImageView stickerThumb;
	private TextView stickerTitle, stickerPrice, stickerDescription;
	private String stickerId, stickerType;
	private ImageLoader dheinaImageLoader;
	Button purchaseButton;
	/**
	 * These start empty, with strAllowUse as "false", until the detail reply overwrites them from
	 * the background thread, so a click before that reply sees these defaults.
	 */
	String strTitle = "";
	String strPrice = "";
	String strDescription = "";
	String strThumb = "";
	String strContent = "";
	String strAllowUse = "false";
	String strId = "";
	/**
	 * Copy of PACKAGE_PRICE kept for the charge request; it stays null until the reply is parsed.
	 */
	private String strStickerPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadingDialog = General.getDialogProgress(StickerDetail.this);
		dheinaImageLoader = new ImageLoader(StickerDetail.this);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Null when no username has been saved; it is still put as the username form value in both
		// requests.
		myName = mSettings.getString(Constans.USERNAME_KEY, null);

		Intent i = getIntent();
		// Sent to the server as package_id, while strId, the id the server returns, is what the
		// local database is checked against and written with.
		stickerId = i.getStringExtra("stickerId");
		// Passed on unchanged to setLocalSticker as the stored type.
		stickerType = i.getStringExtra("type");

		setContentView(R.layout.sticker_detail);
		detailContentView = (ScrollView) findViewById(R.id.scrollView1);
		stickerThumb = (ImageView) findViewById(R.id.stickerThumbImageView);
		stickerTitle = (TextView) findViewById(R.id.stickerTitleTextView);
		stickerPrice = (TextView) findViewById(R.id.stickerPriceTextView);
		stickerDescription = (TextView) findViewById(R.id.stickerDescriptionTextView);
		stickerGridView = (ExpandableHeightGridView) findViewById(R.id.stickerGridView);
		stickerGridView.setExpanded(true);
		stickerGridView.setNumColumns(3);
		stickerGridView.setFocusable(false);
		final StickerDatabaseHandler sDb = new StickerDatabaseHandler(StickerDetail.this);

		purchaseButton = (Button) findViewById(R.id.purchaseButton);
		purchaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(sDb.checkStickerExists(strId)){
					Toast.makeText(StickerDetail.this, "Sticker Exists!!", Toast.LENGTH_LONG).show();
				}
				else{
					// Packages not yet allowed for use must be bought first
					if(strAllowUse.equals("false")){
						// The ticket is fetched on its own thread, so this returns at once.
						goToChargeActivity(strStickerPrice,stickerId);	
					}
					else{
						// Saves the reply's fields plus the intent's type into the local sticker
						// database.
						sDb.setLocalSticker(strId, strTitle, strDescription, strThumb, strContent, stickerType);
					}
				}
				// Runs after every branch, so each click closes the screen, right after any ticket
				// thread has started and before its reply arrives.
				finish();
			}
		});

		getStickerDetail();
	}

	private void getStickerDetail() {
		// Dismissed only by the finally block's UI runnable, so every outcome of the request
		// closes it.
		loadingDialog.show();
		ArrayList<StickerDetailItem> items = new ArrayList<StickerDetailItem>();
		// Starts with an empty list; items are added later on the UI thread, because the adapter
		// is also read by the grid there.
		final StickerDetailAdapter detailAdapter = new StickerDetailAdapter(
				StickerDetail.this, StickerDetail.this,
				R.layout.sticker_category_row, items,false);
		stickerGridView.setAdapter(detailAdapter);

		new Thread() {
			public void run() {
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", myName);
				formParameters.put("package_id", stickerId);
				try {
					String detailRequest = HttpUtilsPost.post(
							Constans.apiGetStickerDetail,
							General.requestHeaders(), formParameters, null);
					Log.i(TAG, "detailRequest:" + detailRequest);
					JSONObject response;

					// A missing key makes getString throw JSONException, which skips the remaining
					// assignments, leaving fields already read set and later ones at their
					// previous values.
					response = new JSONObject(detailRequest);

					strId = response.getString("PACKAGE_ID");
					strTitle = response.getString("PACKAGE_NAME");
					strPrice = response.getString("PACKAGE_PRICE");
					strDescription = response.getString("PACKAGE_DESC");
					strThumb = response.getString("PACKAGE_THUMBNAIL");
					strContent = response.getString("STICKERS");
					strAllowUse = response.getString("ALLOW_USE");
					strStickerPrice = strPrice;
					// STICKERS holds a JSON array as a string, parsed into grid items before
					// switching threads.
					final List<StickerDetailItem> detailItems = StickerDetailItem
							.fromJsonArrayString(strContent);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							for (StickerDetailItem ui : detailItems) {
								detailAdapter.add(ui);
							}
							detailAdapter.notifyDataSetChanged();
						}
					});
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Show whatever details are known, even after a failed request
					this.interrupt();
					// Snapshots the fields into final locals for the runnable to capture.
					final String finalStrTitle = strTitle;
					final String finalStrPrice = strPrice;
					final String finalStrDesc = strDescription;
					final String finalStrThumb = strThumb;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							stickerTitle.setText(finalStrTitle);
							// For example a PACKAGE_PRICE of 15000 shows as "IDR : 15000".
							stickerPrice.setText("IDR : "+finalStrPrice);
							stickerDescription.setText(finalStrDesc);
							dheinaImageLoader.DisplayImage(finalStrThumb, stickerThumb);
							loadingDialog.dismiss();
							
							// Any ALLOW_USE other than "true", including the "false" default, gets
							// the purchase label.
							if(!strAllowUse.equals("true")){
								purchaseButton.setText(R.string.purchase_title);
							}
							detailContentView.setVisibility(View.VISIBLE);
						}
					});

				}
			}
		}.start();
	}

	/**
	 * Requests a payment ticket for one sticker package and opens Charge with it; price is sent
	 * both as the total amount and as the single item's amount.
	 */
	private void goToChargeActivity(final String price,
			final String itemId) {
		Thread t = new Thread() {

			public void run() {

				String getUserTicket = Constans.apiGetTicketProperties;
				
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", myName);
				formParameters.put("amount", price);
				// For itemId "7" and price "5000" this yields
				// [{"type":"STICKER","id":"7","amount":"5000"}].
				formParameters.put("items", "[{\"type\":\"STICKER\",\"id\":\""+itemId+"\",\"amount\":\""+price+"\"}]");
						
				
				try {
					String ticketRequest = HttpUtilsPost.post(getUserTicket,
							General.requestHeaders(), formParameters, null);
					JSONObject jsonResponse;

					jsonResponse = new JSONObject(ticketRequest);
					String status = jsonResponse.getString("STATUS");

					// Trimmed and case-insensitive, so " success " also counts; any other status
					// shows the server's MESSAGE as a toast.
					if (status.trim().equalsIgnoreCase("SUCCESS")) {
						final String ticketId = jsonResponse
								.getString("TICKET_ID");
						final String amount = jsonResponse
								.getString("AMOUNT");
						final String serialId = jsonResponse
								.getString("SERIAL_ID");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Intent charge = new Intent(StickerDetail.this,
										Charge.class);
								charge.putExtra("ticketId", ticketId);
								charge.putExtra("amount", amount);
								charge.putExtra("serialid", serialId);
								// Request code 1; the ticket id, amount and serial id from the
								// reply travel as extras.
								startActivityForResult(charge, 1);
							}
						});
					} else {
						final String msg = jsonResponse
								.getString("MESSAGE");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(StickerDetail.this, msg,
										Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					interrupt();
				}
			}

		};
		t.start();

	}
}
