/*
 * Lets the signed-in user change their status message and avatar. The stored preferences supply
 * the user name, current status and avatar URL, and receive the new values after the server
 * accepts them. The status change and the avatar upload each run on a worker thread. Each worker
 * shows the shared loading dialog first and dismisses it on the UI thread. The avatar comes from
 * the camera or the gallery through onActivityResult, which turns the result into bytes and hands
 * them to uploadAvatar. On success the open MainActivity's profile title or avatar view is also
 * updated, when those static views exist.
 */
package com.calvevo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the own status message and avatar.
 */
public class ChangeStatus extends Activity implements OnClickListener {

	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery pick.
	 */
	private static final int TAKE_PHOTO = 1888;
	private static final int PICK_PHOTO = 1889;

	private SharedPreferences mSettings;
	private String myName;
	private Dialog loadingDialog;
	private ImageButton avatarButton;
	private Spinner statusSpinner;
	private EditText statusMessage;
	private Button okButton, clearButton, contactListButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changestatus);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// May be null when no user name is stored; it is then sent as is in both requests.
		myName = mSettings.getString(Constans.USERNAME_KEY, null);
		loadingDialog = General.getDialogProgress(this);

		avatarButton = (ImageButton) findViewById(R.id.avatarButton);
		// An empty stored URL shows the no-avatar image set in the shared display options.
		ImageLoader.getInstance().displayImage(mSettings.getString(Constans.USER_AVATAR_KEY, ""), avatarButton, General.imageLoaderOption());
		avatarButton.setOnClickListener(this);

		statusSpinner = (Spinner) findViewById(R.id.ChangeStatusSpinner);
		statusMessage = (EditText) findViewById(R.id.ChangeStatusMessage);
		statusMessage.setText(mSettings.getString(Constans.USER_STATUS_KEY, ""));

		okButton = (Button) findViewById(R.id.ChangeStatusOk);
		okButton.setOnClickListener(this);
		clearButton = (Button) findViewById(R.id.ChangeStatusClear);
		clearButton.setOnClickListener(this);
		contactListButton = (Button) findViewById(R.id.OpenContactList);
		contactListButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Views are told apart by identity against the fields set in onCreate.
		if (v == okButton) {
			String status = statusMessage.getText().toString().trim();
			// no message of its own: the chosen status type is the message
			if (status.length() == 0) {
				status = statusSpinner.getSelectedItem().toString();
			}
			// Compares the final text, typed or taken from the spinner, with the stored status, so
			// resending the same status makes no request.
			if (status.equals(mSettings.getString(Constans.USER_STATUS_KEY, ""))) {
				Toast.makeText(this, R.string.ChangeStatusNoChange, Toast.LENGTH_SHORT).show();
			} else {
				setStatus(status);
			}
		} else if (v == clearButton) {
			statusMessage.setText("");
		} else if (v == contactListButton) {
			// Closing this screen returns to the screen beneath it.
			finish();
		} else if (v == avatarButton) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.select_avatar)
					.setItems(R.array.pick_photo_items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 of the pick_photo_items array opens the camera; any other
							// item opens the gallery picker for images.
							if (which == 0) {
								startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
							} else {
								Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								startActivityForResult(intent, PICK_PHOTO);
							}
						}
					}).show();
		}
	}

	/**
	 * Posts the new status on a worker thread. The reply must carry STATUS and MESSAGE, and STATUS
	 * counts as success when it equals SUCCESS after trimming, in any letter case. A network or
	 * JSON error leaves isSet false and puts "Failed:" plus the error text in the toast.
	 */
	private void setStatus(final String status) {
		loadingDialog.show();
		new Thread() {
			public void run() {
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", myName);
				formParameters.put("status", status);
				String message = "";
				boolean isSet = false;
				try {
					String statusResponse = HttpUtilsPost.post(Constans.apiSetUserStatus, General.requestHeaders(), formParameters, null);
					JSONObject jsonResponse = new JSONObject(statusResponse);
					isSet = jsonResponse.getString("STATUS").trim().equalsIgnoreCase("SUCCESS");
					message = jsonResponse.getString("MESSAGE");
				} catch (IOException e) {
					message = "Failed:" + e.getMessage();
				} catch (JSONException e) {
					message = "Failed:" + e.getMessage();
				} finally {
					// Copies into final locals so the UI-thread runnable can read the outcome of
					// the try block.
					final boolean isFinalSet = isSet;
					final String finalMessage = message;
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							if (isFinalSet) {
								// The status is stored only on success, so the next comparison in
								// onClick is made against what the server accepted.
								mSettings.edit().putString(Constans.USER_STATUS_KEY, status).commit();
								if (MainActivity.profileTitle != null) {
									MainActivity.profileTitle.setText(status);
								}
							}
							// Shown in every case, with the server's MESSAGE or the failure text.
							Toast.makeText(ChangeStatus.this, finalMessage, Toast.LENGTH_SHORT).show();
						}
					});
					interrupt();
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result makes no upload.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			byte[] image;
			// The camera result is compressed to JPEG at quality 90; a gallery pick is read as its
			// stored bytes, whatever their format.
			if (requestCode == TAKE_PHOTO) {
				// without an output file the camera returns the picture in the "data" extra
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
				image = jpeg.toByteArray();
			} else if (requestCode == PICK_PHOTO) {
				InputStream picked = getContentResolver().openInputStream(data.getData());
				// Reads the whole picked stream into memory before it is closed.
				image = IOUtils.toByteArray(picked);
				picked.close();
			} else {
				return;
			}
			uploadAvatar(image);
		} catch (IOException e) {
			Toast.makeText(this, "error upload ... " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Multipart upload as ViewProfile uploads photos; the reply is one JSON line with the new avatar's URL.
	 */
	private void uploadAvatar(final byte[] image) {
		loadingDialog.show();
		new Thread() {
			public void run() {
				String message = "";
				String avatar = null;
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(Constans.apiUploadAvatar);
					// Sends the user name as a text part and the bytes as a file part named
					// avatar.jpg.
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart("username", new StringBody(myName));
					entity.addPart("image", new ByteArrayBody(image, "avatar.jpg"));
					httpPost.setEntity(entity);
					HttpResponse response = httpClient.execute(httpPost);
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
					// Only the first line of the reply is parsed, so the JSON must fit on one
					// line.
					JSONObject jsonResponse = new JSONObject(reader.readLine());
					if (jsonResponse.getString("STATUS").trim().equalsIgnoreCase("SUCCESS")) {
						// The avatar URL is taken only on success; otherwise avatar stays null and
						// nothing is stored or redisplayed.
						avatar = jsonResponse.getString("AVATAR");
					}
					message = jsonResponse.getString("MESSAGE");
				} catch (Exception e) {
					message = "error upload ... " + e.getMessage();
				} finally {
					final String finalAvatar = avatar;
					final String finalMessage = message;
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							// The new URL is stored first, then shown both here and in
							// MainActivity's avatar view when that view exists.
							if (finalAvatar != null) {
								mSettings.edit().putString(Constans.USER_AVATAR_KEY, finalAvatar).commit();
								ImageLoader.getInstance().displayImage(finalAvatar, avatarButton, General.imageLoaderOption());
								if (MainActivity.userAvatar != null) {
									ImageLoader.getInstance().displayImage(finalAvatar, MainActivity.userAvatar, General.imageLoaderOption());
								}
							}
							Toast.makeText(ChangeStatus.this, finalMessage, Toast.LENGTH_SHORT).show();
						}
					});
					interrupt();
				}
			}
		}.start();
	}
}
