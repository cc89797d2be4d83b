/*
 * Shows one user's profile screen. onCreate reads the viewer and target names from the launching
 * bundle, then getUserProfile fetches the profile on a worker thread and posts its fields to the
 * views. When that finishes it chains to getPhotoList, which loads photo URLs into imageUrl and
 * photoId for the gallery adapter. onClick switches between the avatar panel and the gallery,
 * opens chat, or adds or removes the friend. On one's own profile an upload button picks an image,
 * FileUploadTask posts it as multipart, and the profile is then reloaded; worker threads reach the
 * views only through runOnUiThread.
 */
package com.calvevo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.utils.AnimateFirstDisplayListener;
import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.lordetor.smiles.Chat;
import com.lordetor.smiles.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for four views, and onClick tells them apart by reference
 * identity.
 */
public class ViewProfile extends Activity implements OnClickListener{
	
	/**
	 * Log tag taken from the runtime class, e.g. "ViewProfile".
	 */
	private String TAG = this.getClass().getSimpleName();
	
	/**
	 * myName is the viewer and targetName the profile shown; when they are equal the screen runs
	 * in own-profile mode.
	 */
	private String myName,targetName;
	private TextView userStatus,userDetailInfo,userFullName,userGender;
	/**
	 * Filled by getUserProfile from the server reply and later passed as extras to the chat
	 * screen.
	 */
	String fullname,avatar,userId;
	private ImageView profileIcon,profileChatImage,profileLikePicture;	
	/**
	 * From the launching bundle; null or empty disables chat with a toast.
	 */
	private String regId;
	
	private RelativeLayout profileAvatar;
	private ImageView profilePhotoView,isFriendImageView;
	private Gallery profileGalleryView;
	/**
	 * Stays null until getPhotoList receives at least one photo; onClick treats null as "no
	 * photos".
	 */
	private String[] imageUrl = null;
	/**
	 * Parallel to imageUrl: the same index gives a photo's URL and its id.
	 */
	private String[] photoId = null;
	ImageAdapter imageAdapter;
	
	private LayoutInflater mInflater;
	private TableRow userMenuManager;
	private Dialog loadingDialog;
	
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private File attachmentFiles;
	
	
	/**
	 * Server text "true"/"false"; compared to "false" to choose between add and remove, and
	 * relCode is the relation key the remove call needs.
	 */
	private String isFriend = "false";
	private String relCode = "";
	private String targetAvatarUrl;

	@Override
	protected void onDestroy() {
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the shared loader's memory cache before this profile's images load; repeated
		// before the fetch below.
		imageLoader.clearMemoryCache();
		mInflater = LayoutInflater.from(this);
		
		// The intent must carry a "profile_data" bundle with "username" and "targetname"; without
		// it b is null and these reads throw.
		Bundle b = getIntent().getBundleExtra("profile_data");
		myName = b.getString("username");
		targetName = b.getString("targetname");
		
		
		setContentView(R.layout.profile_view);
		userMenuManager = (TableRow)findViewById(R.id.tableRow1);
		
		
		ImageView gambarMenuKiri = (ImageView)findViewById(R.id.gambarMenuKiri); 
		gambarMenuKiri.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});


		// Created before getUserProfile, which shows it immediately.
		loadingDialog = General.getDialogProgress(this);

		profileIcon = (ImageView)findViewById(R.id.profileIcon);
		profileIcon.setOnClickListener(this);
		profileIcon.setImageResource(R.drawable.profile_icn_green);
		
		
		profileAvatar = (RelativeLayout)findViewById(R.id.profileManager);
		userDetailInfo = (TextView)findViewById(R.id.userInfoDetail);
		userStatus = (TextView)findViewById(R.id.userStatus);		
		userFullName =  (TextView)findViewById(R.id.userFullName);
		userGender = (TextView)findViewById(R.id.userGender);
		
		
		profileChatImage = (ImageView)findViewById(R.id.profileChatImage);
		profileChatImage.setOnClickListener(this);
		
		profilePhotoView = (ImageView)findViewById(R.id.profilePhotoView);
		profilePhotoView.setOnClickListener(this);
		
		profileGalleryView = (Gallery)findViewById(R.id.profileGalleryView);
		
		isFriendImageView = (ImageView)findViewById(R.id.isFriendImageView);
		isFriendImageView.setOnClickListener(this);
		
		profileLikePicture = (ImageView)findViewById(R.id.profileLikePicture);
		
		regId = b.getString("regId");
		

		ImageView updateProfilleImage = (ImageView) findViewById(R.id.editProfileIcon);
		// Own profile: edit opens ChangeStatus, friend and chat buttons are hidden, and the like
		// icon becomes an upload button.
		if(myName.equals(targetName)) {
			updateProfilleImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(ViewProfile.this,ChangeStatus.class));
					finish();
				}
			});
			isFriendImageView.setVisibility(View.GONE);
			profileChatImage.setVisibility(View.GONE);
			profileLikePicture.setImageResource(R.drawable.upload_photo);
			profileLikePicture.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					// Request code 1889 is the one onActivityResult matches to start the upload.
					startActivityForResult(intent, 1889);
				}
			});
		} else {
			// Someone else's profile: no edit and no upload.
			updateProfilleImage.setVisibility(View.GONE);
			profileLikePicture.setVisibility(View.GONE);
		}
		
		
		imageLoader.clearMemoryCache();
		
		// The fetch starts before imageAdapter exists, but getPhotoList and its notify are posted
		// to the UI thread, so they run after onCreate returns and the adapter is set.
		getUserProfile();
		imageAdapter = new ImageAdapter(this);
		
	}
	
	/**
	 * Posts username and targetname to the profile endpoint; only a STATUS of SUCCESS (case and
	 * spaces ignored) updates fields and views. Any other status, or a logged network or JSON
	 * exception, leaves them unchanged.
	 */
	private void getUserProfile(){
		loadingDialog.show();
		new Thread() {
			public void run() {
				Map<String,String> formParameters = new HashMap<String,String>();
				formParameters.put("username", myName);	
				formParameters.put("targetname", targetName);
				String getProfileUrl = Constans.apiUserProfile;
		
				try {
					String profileRequest = HttpUtilsPost.post(getProfileUrl, General.requestHeaders(), formParameters, null);
					final JSONObject jsonResponse = new JSONObject(profileRequest);
					String status = jsonResponse.getString("STATUS");
					
					if (status.trim().equalsIgnoreCase("SUCCESS")) {			
						
						// DATA is read as a string and parsed again, so it parses whether the
						// server nests it as an object or sends it as encoded text.
						final JSONObject profileDetail = new JSONObject(jsonResponse.getString("DATA"));
						userId = profileDetail.getString("user_id");
						isFriend = profileDetail.getString("is_friend");
						fullname = profileDetail.getString("fullname");
						final String gender = profileDetail.getString("gender");
						avatar = profileDetail.getString("avatar");
						final String userStatus = profileDetail.getString("status");
						final String avatar_full = profileDetail.getString("avatar_full");
						relCode = profileDetail.getString("rel_code");
						
						targetAvatarUrl = avatar;
						runOnUiThread(new Runnable() {
							public void run() {
								// This local ImageView named avatar hides the avatar string field
								// inside the runnable.
								ImageView avatar =  (ImageView) findViewById(R.id.profileAvatar);
								imageLoader.displayImage(avatar_full, avatar, General.imageLoaderOption(), new AnimateFirstDisplayListener());
								
								
								// Qualified with ViewProfile.this because the local String
								// userStatus hides the TextView field; the shown text gets quotes,
								// e.g. " busy ".
								ViewProfile.this.userStatus.setText("\" " + userStatus + " \"");
								userDetailInfo.setText(targetName);
								userGender.setText(gender);
								userFullName.setText(fullname);
								// Not a friend: chat is hidden and the toggle shows "add";
								// otherwise it shows "unfriend".
								if(isFriend.equalsIgnoreCase("false")) {
									profileChatImage.setVisibility(View.GONE);
									isFriendImageView.setImageResource(R.drawable.addfriend_icon);
								} else {
									isFriendImageView.setImageResource(R.drawable.unfriend_grey_icn);
								}
							}
						});
						
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, "MalformedURLException:" + e.getMessage());
					e.printStackTrace();
				} catch (ProtocolException e) {
					Log.e(TAG, "ProtocolException:" + e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(TAG, "IOException:" + e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e(TAG, "JSONException:" + e.getMessage());
					e.printStackTrace();
				} finally {
					interrupt();
					// The photo list loads only while the dialog is still showing, so a fetch
					// whose dialog was already dismissed ends here.
					if (loadingDialog.isShowing()) {
						runOnUiThread(new Runnable() {
							public void run() {
								loadingDialog.dismiss();
								
										if(isFriend.equals("true")){
										}
										
										getPhotoList();
								
							}
						});
					}
				}
			}
		}.start();		
	}
	
	
	/**
	 * Posts the same two names to the photo endpoint and expects DATA to be an array of objects
	 * with image_url and photo_id.
	 */
	public void getPhotoList() {
		new Thread() {
			public void run() {
				Map<String,String> formParameters = new HashMap<String,String>();
				formParameters.put("username", myName);	
				formParameters.put("targetname", targetName);
				String getPhotoUrl = Constans.apiGetUserPhoto;
		
				try {
					String photoRequest = HttpUtilsPost.post(getPhotoUrl, General.requestHeaders(), formParameters, null);
					JSONObject jsonResponse = new JSONObject(photoRequest);
					String status = jsonResponse.getString("STATUS");
					
					if (status.trim().equalsIgnoreCase("SUCCESS")) {		
							
						JSONArray users = new JSONArray(jsonResponse.getString("DATA"));

						int listLength = users.length();
								
						if(listLength > 0) {
							final String[] urls = new String[listLength];
							final String[] ids = new String[listLength];
							
							// photoId is filled in step with imageUrl, so both share the same
							// index. Both are filled here and swapped in on the UI thread, where
							// the gallery reads them.
							for(int i = 0; i < users.length(); i++){
					    	    JSONObject jObject = users.getJSONObject(i);
					    	    urls[i] = jObject.getString("image_url");
					    	    ids[i] = jObject.getString("photo_id");
							}
							runOnUiThread(new Runnable() {
								public void run() {
									imageUrl = urls;
									photoId = ids;
								}
							});
							
						} else {
							// An empty list leaves imageUrl as it was, so on a first load it stays
							// null.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(ViewProfile.this, "There is no Photo from this user", Toast.LENGTH_LONG).show();
								}
							});
						}
							
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ViewProfile.this, "There is no Photo from this user", Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, "MalformedURLException:" + e.getMessage());
					e.printStackTrace();
				} catch (ProtocolException e) {
					Log.e(TAG, "ProtocolException:" + e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(TAG, "IOException:" + e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e(TAG, "JSONException:" + e.getMessage());
					e.printStackTrace();
				} finally {
					interrupt();
					// Runs even on failure; it is posted after the runnable that swaps in the
					// arrays, so the UI thread applies them first.
					runOnUiThread(new Runnable() {
						public void run() {
							imageAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}
	
	
	

	public void onClick(View v) {
		// Profile tab: show the avatar panel and hide the gallery.
		if(v == profileIcon) {
			resetIcon();
			profileIcon.setImageResource(R.drawable.profile_icn_green);
			
			profileAvatar.setVisibility(View.VISIBLE);
			profileGalleryView.setVisibility(View.GONE);
		} else if(v == profileChatImage) {
			// Chat needs a non-empty regId; otherwise a logged-out notice is shown.
			if (regId != null && !regId.equals("")) {
				resetIcon();
				profileChatImage.setImageResource(R.drawable.mychat_icon_green);
				
				Intent i = new Intent(ViewProfile.this,Chat.class);
				i.putExtra("regId", regId);
				i.putExtra("userName",targetName);
				i.putExtra("regId",regId);
				// Sends the status as displayed, including the quotes added when it was shown.
				i.putExtra("status",userStatus.getText().toString());
				i.putExtra("thumb",avatar);
				i.putExtra("id",userId);
				i.putExtra("fullname", userFullName.getText().toString());
				
				startActivity(i);
				finish();
			} else {
				Toast.makeText(ViewProfile.this, getString(R.string.user_logout_disc), Toast.LENGTH_LONG).show();
			}
		} else if(v == profilePhotoView) {
			resetIcon();
			profilePhotoView.setImageResource(R.drawable.photo_icn_green);
			// The gallery gets the adapter only here and only once imageUrl is non-null, which
			// keeps getCount from reading a null array.
			if(imageUrl == null){
				Toast.makeText(this, "There is no Photo from this profile", Toast.LENGTH_LONG).show();
			} else {
				profileAvatar.setVisibility(View.GONE);
				profileGalleryView.setVisibility(View.VISIBLE);
				profileGalleryView.setAdapter(imageAdapter);
			}
		} else if (v == isFriendImageView) { 

			// Adds when isFriend is "false", else removes by relCode; the result text is toasted
			// and the screen closes either way.
			loadingDialog.show();	
			new Thread() {
				public void run() {
					String responseStatus = null;
					try {
						if(isFriend.equalsIgnoreCase("false")) {
							responseStatus = General.addFriend(ViewProfile.this, myName, targetName);
						} else {
							responseStatus = General.deleteFriendOnTheList(ViewProfile.this, myName, relCode);
						}
						
					} catch (MalformedURLException e) {
						// Each failure becomes "Failed:" plus the exception message, shown in the
						// toast.
						responseStatus = "Failed:" + e.getMessage();
						e.printStackTrace();
					} catch (ProtocolException e) {
						responseStatus = "Failed:" + e.getMessage();
						e.printStackTrace();
					} catch (IOException e) {
						responseStatus = "Failed:" + e.getMessage();
						e.printStackTrace();
					} catch (JSONException e) {
						responseStatus = "Failed:" + e.getMessage();
						e.printStackTrace();
					} finally {
						interrupt();
						final String status = responseStatus;
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ViewProfile.this, status, Toast.LENGTH_LONG).show();
								loadingDialog.dismiss();
								finish();
							}
						});
					}
				}
			}.start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the picker started in onCreate triggers an upload.
		if (requestCode == 1889 && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			// A provider may give no cursor, no row or no path; the photo can't be read then.
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
			if (picturePath == null) {
				Toast.makeText(this, "This photo can't be read", Toast.LENGTH_LONG).show();
				return;
			}
			// Stored in a field because FileUploadTask reads it in the background instead of
			// taking an argument.
			attachmentFiles = new File(picturePath);
			new FileUploadTask().execute();
		}
	}
	
	
	/**
	 * Resets every tab icon to its grey form; the like icon is skipped on one's own profile
	 * because there it is the upload button.
	 */
	private void resetIcon() {
		profileChatImage.setImageResource(R.drawable.mychat_icon);
		profilePhotoView.setImageResource(R.drawable.photo_icn);
		if(!myName.equalsIgnoreCase(targetName)) {
			profileLikePicture.setImageResource(R.drawable.like_icn);
		}
		
		profileIcon.setImageResource(R.drawable.profile_icn);
	}
	

	/**
	 * Constructed in onActivityResult on the UI thread, so showing the dialog in the constructor
	 * is legal. doInBackground returns the reply's first line, or null after any exception.
	 */
	private class FileUploadTask extends AsyncTask<String, Integer, String> {

		public FileUploadTask() {
			loadingDialog.show();
		}

		protected String doInBackground(String... unsued) {
			String sResponse = null;
			try {
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();				
				HttpPost httpPost = new HttpPost(Constans.apiUploadUserPhoto);
				
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				// The whole image is read into memory before the request is built.
				byte[] data = FileUtils.readFileToByteArray(attachmentFiles);
				
				entity.addPart("username",new StringBody(myName));
				// Sent as "N" for every upload.
				entity.addPart("friend_only",new StringBody("N"));
				
				// The file's absolute path is sent as the part's file name.
				entity.addPart("image", new ByteArrayBody(data,attachmentFiles.getAbsolutePath()));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost,localContext);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
				
				// Only the first line is kept, so onPostExecute can parse the reply only if its
				// JSON fits on one line.
				sResponse = reader.readLine();
				reader.close();
				httpClient.getConnectionManager().shutdown();
				
			} catch (final Exception e) {
				// doInBackground runs off the UI thread, so the error toast is posted to it.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),"error upload ... " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
			
			return sResponse;
		}
		
		

		
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		protected void onCancelled() {
			super.onCancelled();
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * A null reply (failed upload) skips parsing; SUCCESS gives a short toast, and other
		 * statuses show STATUS:MESSAGE.
		 */
		protected void onPostExecute(String sResponse) {
			try {
				if (sResponse != null) {
					JSONObject jsonResponse = new JSONObject(sResponse);
					String status = jsonResponse.getString("STATUS");
					
					if(status.trim().equalsIgnoreCase("SUCCESS")){
						Toast.makeText(getApplicationContext(),"uploaded status : " + status, Toast.LENGTH_SHORT).show();
					} else {
						String msg = jsonResponse.getString("MESSAGE");
						Toast.makeText(getApplicationContext(),(status + ":"+ msg), Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "error:"	+ e.getMessage(), Toast.LENGTH_LONG).show();
				Log.e(e.getClass().getName(), e.getMessage(), e);
			} finally {
				loadingDialog.dismiss();
				// Reloading the profile shows the dialog again and chains to getPhotoList, so a
				// new photo reaches the gallery.
				getUserProfile();
			}
		}
	}
	
	

	/**
	 * Backs the gallery with imageUrl: positions serve as item and id, and each row shows one URL
	 * through the shared image loader.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		int mGalleryItemBackground;

		public ImageAdapter(Context c) {
			mContext = c;
			
		}

		/**
		 * Reads imageUrl directly, so a later getPhotoList swap plus notify changes the count,
		 * e.g. from 3 to 4 photos.
		 */
		public int getCount() {			
			return imageUrl.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			imageViewHolder holder;
			// Inflates a row only when the gallery offers no recycled view; a recycled one keeps
			// its holder in its tag.
			if(convertView==null){
				holder = new imageViewHolder();
				convertView = mInflater.inflate(R.layout.profilee_image_row, null);
				
				holder.imageHolder = (ImageView)convertView.findViewById(R.id.image_row);
	
				convertView.setTag(holder);
			} else {
				holder=(imageViewHolder)convertView.getTag();
			}
			
			imageLoader.displayImage(imageUrl[position], holder.imageHolder, General.imageLoaderOption(), new AnimateFirstDisplayListener());
			holder.imageHolder.setTag(imageUrl[position]);

			return convertView;
		}
	}
	/**
	 * Caches the row's ImageView so recycled rows skip findViewById.
	 */
	private class imageViewHolder{
		ImageView imageHolder;
	}
}
