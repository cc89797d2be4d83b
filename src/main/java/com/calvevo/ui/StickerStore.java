/*
 * Lists sticker or ikonia categories fetched from the server and opens StickerDetail for the
 * tapped row. StickerType, first taken from the intent's "type" extra and then set by the two
 * buttons, decides the request's type value and which button is disabled. Each getShopItem call
 * installs a fresh adapter, posts the request on a background thread, and fills that adapter on
 * the UI thread. categoryItems holds the rows shown, which the item click listener reads to pass
 * the package id and type on.
 */
package com.calvevo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.calvevo.adapter.StickerCategoryAdapter;
import com.calvevo.controller.StickerCategoryItem;
import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.lordetor.smiles.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerStore extends Activity {

	String TAG = this.getClass().getSimpleName();
	/**
	 * Either "1" for ikonia or another value for stickers; it is also forwarded to StickerDetail
	 * as "type".
	 */
	private String StickerType;
	private SharedPreferences mSettings;
	private String myName;
	ListView shopList;
	List<StickerCategoryItem> categoryItems;
	Dialog loadingDialog;
	private Button ikoniaButton, stickerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// The "type" extra is required here, since getShopItem calls equals on this value.
		StickerType = i.getStringExtra("type");
		mSettings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		myName = mSettings.getString(Constans.USERNAME_KEY, null);
		loadingDialog = General.getDialogProgress(StickerStore.this);

		setContentView(R.layout.shop);
		shopList = (ListView) findViewById(R.id.listView1);
		ikoniaButton = (Button) findViewById(R.id.ikoniaButton);
		ikoniaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StickerType = "1";
				getShopItem();
			}
		});
		stickerButton = (Button) findViewById(R.id.stickerButton);
		stickerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StickerType = "0";
				getShopItem();
			}
		});

		getShopItem();

		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// categoryItems is replaced by the response for the list shown, so position
				// indexes the rows on screen.
				String stickerId = categoryItems.get(position).id;
				Intent i = new Intent(StickerStore.this, StickerDetail.class);
				i.putExtra("stickerId", stickerId);
				// Passes the current type, which StickerDetail stores with the package.
				i.putExtra("type", StickerType);
				startActivity(i);
			}
		});
	}

	private void getShopItem() {
		// Every path closes it, because the finally block always posts the dismissal, even when
		// the request fails.
		loadingDialog.show();
		ArrayList<StickerCategoryItem> items = new ArrayList<StickerCategoryItem>();
		// A new empty adapter per call replaces the one on screen, so the list empties at once,
		// and the adapter's identity marks which request is current.
		final StickerCategoryAdapter categoryAdapter = new StickerCategoryAdapter(
				StickerStore.this, StickerStore.this,
				R.layout.smiles_user_listrow, items);
		shopList.setAdapter(categoryAdapter);
		final String url = Constans.apiGetStickerCategory;

		final Map<String, String> formParameters = new HashMap<String, String>();
		formParameters.put("username", myName);

		// Type "1" lists ikonia items, anything else lists stickers
		String stckType = "";
		// For example, StickerType "0" sends an empty type value, enables the ikonia button and
		// disables the sticker button, so the type already shown can't be requested again.
		if (StickerType.equals("1")) {
			stckType = "ikonia";
			ikoniaButton.setEnabled(false);
			stickerButton.setEnabled(true);
		} else {
			ikoniaButton.setEnabled(true);
			stickerButton.setEnabled(false);
		}
		formParameters.put("type", stckType);

		new Thread() {
			public void run() {
				try {
					String categoryRequest = HttpUtilsPost.post(url,
							General.requestHeaders(), formParameters, null);
					// Parsing runs on the background thread; only the finished list is handed to
					// the UI thread.
					final List<StickerCategoryItem> loadedItems = StickerCategoryItem
							.fromJsonArrayString(categoryRequest);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Only the reply for the list still shown replaces categoryItems, which
							// the item click listener reads; an earlier type's late reply is dropped.
							if (shopList.getAdapter() != categoryAdapter) {
								return;
							}
							categoryItems = loadedItems;
							if (categoryAdapter.getCount() > 0) {
								categoryAdapter.clear();
							}
							for (StickerCategoryItem ui : categoryItems) {
								categoryAdapter.add(ui);
							}
							categoryAdapter.notifyDataSetChanged();
						}
					});
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					interrupt();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					});
				}
			}
		}.start();
	}
}
