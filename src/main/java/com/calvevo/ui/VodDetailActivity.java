/*
 * Shows a grid of movies passed in as a JSON string extra and, when one is tapped, asks the
 * preview endpoint for a stream URL on a background thread. onCreate parses the "movies" extra
 * once into movieItems, fills the adapter from it in order and wires the click listener.
 * displayVodPreview then posts the tapped item's ids with the "appcode" extra, the device IP and
 * the machine id. A SUCCESS reply starts StreamingActivity with the URL and title, other outcomes
 * may show an error toast, and the loading dialog is dismissed on the UI thread in every case.
 */
package com.calvevo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.adapter.MoviesAdapter;
import com.calvevo.items.MovieItems;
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

import org.json.JSONException;
import org.json.JSONObject;

public class VodDetailActivity extends Activity {
	private Context cntx;
	private String appCode;
	private GridView vodGridView;
	private TextView vodTitleTextView;
	private Dialog loadingDialog;

	private ArrayList<MovieItems> videoList;
	private MoviesAdapter moviesAdapter;
	/**
	 * Parsed from the "movies" extra and kept so that a grid position can be mapped back to its
	 * item.
	 */
	private List<MovieItems> movieItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cntx = this;
		loadingDialog = General.getDialogProgress(this);
		setContentView(R.layout.vod_list);
		vodGridView = (GridView) findViewById(R.id.vodGridView);
		vodTitleTextView = (TextView) findViewById(R.id.vodTitleTextView);

		videoList = new ArrayList<MovieItems>();
		moviesAdapter = new MoviesAdapter(this, this, R.layout.vod_child_row,
				videoList);

		Intent i = getIntent();
		String movieData = i.getStringExtra("movies");
		appCode = i.getStringExtra("appcode");
		String title = i.getStringExtra("title");
		vodTitleTextView.setText(title);

		movieItems = MovieItems.fromJsonArrayString(movieData);

		vodGridView.setAdapter(moviesAdapter);

		// Items are added in list order, so position n in the grid shows movieItems.get(n), which
		// the click handler relies on.
		for (MovieItems mi : movieItems) {
			moviesAdapter.add(mi);
		}

		moviesAdapter.notifyDataSetChanged();

		vodGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MovieItems mi = movieItems.get(arg2);
				displayVodPreview(mi.movieId, mi.displayId, mi.movieName);
			}
		});
	}

	private void displayVodPreview(final String movieId,
			final String displayId, final String title) {
		// Shown on the UI thread before the request starts; the finally block on the worker thread
		// is what hides it again.
		loadingDialog.show();

		new Thread() {

			@Override
			public void run() {
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("source_code", appCode);
				formParameters.put("media_id", movieId);
				formParameters.put("display_id", displayId);
				// These two fields are sent with the same fixed values on every preview request.
				formParameters.put("transaction_point", "0");
				formParameters.put("prev_flag", "Y");
				formParameters.put("ip_addr", General.getLocalIpAddress());
				formParameters.put("machine_id", General.myImei);

				boolean failed = false;
				try {
					String vodPreviewResponse = HttpUtilsPost.post(
							Constans.vodPreviewUrl, General.requestHeaders(),
							formParameters, null);
					JSONObject previewJson = new JSONObject(vodPreviewResponse);
					// Only an exact, case-sensitive "SUCCESS" opens the player; any other STATUS
					// shows the error toast with "[2]", and a failed request or a reply that is not
					// JSON shows it without.
					if (previewJson.getString("STATUS").equals("SUCCESS")) {
						String url = previewJson.getString("URL");
						Intent gotoVideoViewIntent = new Intent(cntx,
								StreamingActivity.class);
						gotoVideoViewIntent.putExtra("url", url);
						gotoVideoViewIntent.putExtra("title", title);

						startActivity(gotoVideoViewIntent);
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										cntx,
										getString(R.string.error_vod_stream)
												+ "[2]", Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				} catch (MalformedURLException e) {
					// MalformedURLException and ProtocolException are IOException subclasses
					// caught before it, so they leave failed false: the dialog closes but no toast
					// appears.
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				} catch (JSONException e) {
					e.printStackTrace();
					failed = true;
				} finally {
					interrupt();
					// failed is reassigned above, so it is copied to a final local that the
					// Runnable can capture.
					final boolean showError = failed;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Checked first so that a dialog which is no longer showing is not
							// dismissed again.
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							if (showError) {
								Toast.makeText(cntx, getString(R.string.error_vod_stream), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		}.start();
	}
}
