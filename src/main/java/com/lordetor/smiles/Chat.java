/*
 * Runs a one-to-one chat screen: it loads the stored conversation with one partner from the local
 * chat database into mListMessages and shows it through MessagesListAdapter, which picks a row
 * layout from markers inside each message text. Every outgoing message goes through sendMessage,
 * which reads chatTextView, so each sender (send button, emoji grids, stickers, contacts,
 * locations, finished uploads) first writes its payload into that field and then calls it.
 * Attachments follow one path: attachmentFiles is set by the picker, camera or recorder,
 * FileUploadTask posts the file, and the returned URLs are sent as a "fileattachment:" message
 * that getView splits again. Network calls run on plain threads or AsyncTasks and hand view
 * updates back through runOnUiThread. A registered broadcast receiver shows typing notices and
 * reloads the list from the database whenever a push message arrives.
 */
package com.lordetor.smiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.calvevo.adapter.EmoticonAdapter;
import com.calvevo.adapter.PopupAttachmentAdapter;
import com.calvevo.adapter.StickerDetailAdapter;
import com.calvevo.controller.Sticker;
import com.calvevo.controller.StickerDetailItem;
import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.model.StickerDatabaseHandler;
import com.calvevo.ui.AccountConfigure;
import com.calvevo.ui.Charge;
import com.calvevo.ui.StickerStore;
import com.calvevo.ui.ViewProfile;
import com.calvevo.utils.Base64;
import com.calvevo.utils.Constans;
import com.calvevo.utils.ExpandableHeightGridView;
import com.calvevo.utils.FileUtils;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.dheina.lazylist.ImageLoader;
import com.google.android.gcm.GCMRegistrar;

import it.sephiroth.android.quickaction.widget.QuickActionView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends Activity implements OnClickListener{

	/**
	 * Shared by every DownloadFile; each new download replaces it with a fresh dialog, so only the
	 * latest download's dialog is reachable from here.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Non-null only between a successful press of the record dialog's start button and its stop or
	 * cancel button, which release it and set it back to null.
	 */
	private MediaRecorder mediaRecorder;
	private TextView chatContactName;
	private ImageView chatContactStatusIcon;
	private TextView chatContactStatusMsg;
	private SharedPreferences mSettings;
	/**
	 * Emoticon drawable ids; an emoticon grid position indexes this list, and the id is turned
	 * back into its text code when picked.
	 */
	private ArrayList<Integer> emoList;
	/**
	 * Rows currently on screen, in display order; filled from the database by addFromDatabaseMsg,
	 * appended by sendMessage, and it also holds the temporary upload placeholder row of
	 * FileUploadTask.
	 */
	private List<MessageText> mListMessages = new ArrayList<MessageText>();
	/**
	 * name is the chat partner's username from the "userName" extra; myName is the signed-in user
	 * from preferences and decides which rows count as outgoing.
	 */
	private String name,myName;
	private ChatDatabaseHandler db;
	private MessagesListAdapter mMessagesListAdapter;
	private ImageView emoticonImage,attachmentFile;
	ImageView chatSendButton;
	/**
	 * Starts as the "regId" intent extra and is replaced by the value from the profile request; it
	 * is passed on when opening the profile screen.
	 */
	private String targetRegId;
	private String myUserId,myUserRegId;
	private Dialog dialog,loadingDialog;
	ListView chatListView;
	/**
	 * Partner id used as the notification id to cancel; it stays 0 until getUserProfile succeeds,
	 * and 0 means no notification is cancelled.
	 */
	private int targetUserId=0;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Gate for the typing notice: InputValidator sends one notice and sets it, and the send thread
	 * in sendMessage clears it once the message post finishes.
	 */
	private boolean onType = false;
	/**
	 * Marker text of the upload placeholder row; getView compares the decoded message against it
	 * to inflate the loading layout instead of a bubble.
	 */
	private String progressBarUniqueChar = "pr0gre5sb4r";
	/**
	 * File being captured, recorded or uploaded. FileUploadTask reads it both in the background
	 * and in onPostExecute, so it has to stay the same until that task ends.
	 */
	private File attachmentFiles;
	/**
	 * Folder on external storage that holds camera photos, audio recordings, copied videos and
	 * downloaded attachments.
	 */
	private File FILE_DIR = new File(Environment.getExternalStorageDirectory() + "/SMILES");
	private String tmpMessage ="";
	private int emojiSelected = 1;
	private GridView stickerGrid;
	StickerDatabaseHandler stickerDb;
	/**
	 * Timer of the most recent status poll started by getMessageStatus; each call overwrites it,
	 * so it only refers to the last one.
	 */
	CountDownTimer countTimer = null;
	
	/**
	 * Request codes checked in onActivityResult; the video copy branch there matches the literal
	 * 1891 instead of a named constant.
	 */
	private static final int GEO_RESULT_ID = 69;
	private static final int IMG_CAPTURE_RESULT_ID = 1888;
	private static final int IMG_GETIMAGE_RESULT_ID = 1889;
	private static final int VIDEO_RESULT_ID = 1890;
	
	TextView chatTextView;
	/**
	 * Two parallel arrays from General.getContact: index 0 holds the names and index 1 the
	 * numbers, both indexed by list position in ContactAdapter.
	 */
	String[][] strArrList; 

	
	/**
	 * Runs each time the screen leaves the foreground, so the partner's notification does not stay
	 * up while their chat is already open.
	 */
	@Override
    protected void onPause() {
		removeCurrentNotification();
		super.onPause();
    }
	
	/**
	 * Cancels the notification posted under the partner's user id; it does nothing until the
	 * profile has loaded (id 0) or while the notification manager is still null.
	 */
	private void removeCurrentNotification() {
		if (targetUserId != 0 && GCMIntentService.notificationManager != null){
			GCMIntentService.notificationManager.cancel(targetUserId);
		}
	}
	
	/**
	 * Order matters here: preferences are read before any send can happen, views and the adapter
	 * exist before addFromDatabaseMsg fills the list, and the receiver is registered only after
	 * the adapter is set, because its refresh needs both.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);

        cd = new ConnectionDetector(getApplicationContext());
        
		// Check if Internet present
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(Chat.this, "Internet Connection Error",
					"Please connect to working Internet connection", false);
		}
              
        stickerDb = new StickerDatabaseHandler(this);
        loadingDialog = General.getDialogProgress(Chat.this);
        db = new ChatDatabaseHandler(getApplicationContext());
        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        myName = mSettings.getString(Constans.USERNAME_KEY, null);
        myUserId = mSettings.getString(Constans.USER_ID_KEY, null);
        myUserRegId = mSettings.getString(Constans.REGID_KEY, null);
       
        // The intent extras give the partner's username and push registration id; the optional
        // status, thumbnail and full name extras are read further down.
        Intent i = getIntent();
        name = i.getStringExtra("userName");
        targetRegId = i.getStringExtra("regId");
        setContentView(R.layout.chat);
        
        ImageView closeImage = (ImageView) findViewById(R.id.closeImage);
        closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // Opens a three-column popup of attachment types; the chosen index decides the action: 0
        // pick an image, 1 take a photo, 2 pick a video, 3 record audio, 4 send a contact, and any
        // other index does nothing.
        attachmentFile = (ImageView) findViewById(R.id.stickerThumbImageView);
        attachmentFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The red icon marks the popup as open; the normal icon comes back as soon as an
				// entry is chosen.
				attachmentFile.setImageResource(R.drawable.attach_slct_icn_red);
				QuickActionView qa = QuickActionView.Builder(attachmentFile);
				qa.setAdapter(new PopupAttachmentAdapter(Chat.this));
				qa.setNumColumns(3);
				qa.show();
				qa.setOnClickListener(new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						attachmentFile.setImageResource(R.drawable.attach_slct_icn);
						Log.e(TAG, " >>>>>>>> which:" + which);
						switch (which) {
						case 0:
							Intent galleryIntent = new Intent( Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							galleryIntent.setType("image/*");
							startActivityForResult(galleryIntent,IMG_GETIMAGE_RESULT_ID);
							break;
						case 1:
							// The folder has to exist before the camera app is told to write into
							// it.
							FILE_DIR.mkdirs();
							attachmentFiles = new File(FILE_DIR, getPhotoFileName());
							Intent takePicture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
							// Passing EXTRA_OUTPUT makes the camera write to attachmentFiles, so
							// the IMG_CAPTURE_RESULT_ID branch can upload that file without
							// reading the returned intent.
							takePicture.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,  Uri.fromFile(attachmentFiles));
							startActivityForResult(takePicture, IMG_CAPTURE_RESULT_ID);
							break;
						case 2:
							Intent galleryIntent_ = new Intent( Intent.ACTION_PICK,
									android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
							galleryIntent_.setType("video/*");
							startActivityForResult(galleryIntent_,VIDEO_RESULT_ID);
							break;
						case 3:
							FILE_DIR.mkdirs();
							// The output file is chosen before the dialog opens, because
							// resetRecorder passes its path to the recorder when start is pressed.
							attachmentFiles = new File(FILE_DIR,getAudioFileName());
							final Dialog audioRecorderDialog = new Dialog(Chat.this);
							audioRecorderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					        audioRecorderDialog.setContentView(R.layout.record_audio);
					        // Not cancelable, so the dialog only closes through start failure,
					        // stop or cancel, each of which releases the recorder.
					        audioRecorderDialog.setCancelable(false);
					        

							final Button startButton = (Button) audioRecorderDialog.findViewById(R.id.sendMapButton);
							final Button stopButton = (Button) audioRecorderDialog.findViewById(R.id.cancelMapButton);
							Button cancelButton = (Button) audioRecorderDialog.findViewById(R.id.cancelButton);
							
							cancelButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Releases the recorder only if a recording was started;
									// nothing is uploaded on this path.
									if (mediaRecorder != null) {
										mediaRecorder.release();
										mediaRecorder = null;
									}
									audioRecorderDialog.dismiss();
								}
							});
							
							startButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									// A new recorder is made on every start press; resetRecorder
									// configures and prepares it, and if preparing fails the
									// recorder is released at once and the dialog closes with an
									// error toast.
									mediaRecorder = new MediaRecorder();
									if (resetRecorder()) {
										mediaRecorder.start();
										// Start is disabled while recording and stop is enabled
										// only now, which keeps mediaRecorder non-null whenever
										// stop is pressed.
										startButton.setEnabled(false);
										stopButton.setEnabled(true);
									}
									else {
										mediaRecorder.release();
										mediaRecorder = null;
										audioRecorderDialog.dismiss();
										Toast.makeText(Chat.this, R.string.error_audio_record,Toast.LENGTH_SHORT).show();
									}
								}
							});
							startButton.setText("start record");

							stopButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									
									// stop() finishes the recording file before release, and the
									// upload starts only after that, so FileUploadTask reads a
									// complete file.
									mediaRecorder.stop();
									mediaRecorder.release();
									mediaRecorder = null;
									startButton.setEnabled(true);
									stopButton.setEnabled(false);
									new FileUploadTask().execute();
									
									audioRecorderDialog.dismiss();
								}
							});

							// Stop begins disabled so it cannot be pressed before a recording has
							// started.
							stopButton.setEnabled(false);
							stopButton.setText("stop");
							
							audioRecorderDialog.show();
							
							break;
						case 4:
					        // A null result means the contacts could not be read, and only a toast
					        // is shown.
					        strArrList = General.getContact(Chat.this);
							if ( strArrList != null ) {
				        		final Dialog contactDialog = new Dialog(Chat.this);
				        		contactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					        	contactDialog.setContentView(R.layout.general_listview);
					        	contactDialog.setCancelable(true);
					        	ListView contactList = (ListView) contactDialog.findViewById(R.id.listView1);
								ContactAdapter contactAdapter = new ContactAdapter(Chat.this);
					        	contactList.setAdapter(contactAdapter);
					        	contactAdapter.notifyDataSetChanged();
					        	contactList.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent,
											View view, int position,
											long id) {
										// The contact goes out as a plain text message "name,
										// number", built from the same index in both arrays.
										chatTextView.setText(strArrList[0][position] + ", " + strArrList[1][position]);
										sendMessage();
										contactDialog.dismiss();
									}
					        	});
					        	contactDialog.show();
							} else {
								Toast.makeText(Chat.this, R.string.failed_to_get_contact_list,Toast.LENGTH_LONG).show();
							}
							break;
						
						default:
							break;
						}
						
					}
				});
			}
		});
        
        chatContactName = (TextView) findViewById(R.id.chat_contact_name);
        chatContactName.setText(name);
        chatContactStatusMsg = (TextView) findViewById(R.id.chat_contact_status_msg);
        chatContactStatusIcon = (ImageView) findViewById(R.id.chat_contact_status_icon);
        chatContactStatusIcon.setOnClickListener(this);
        chatListView = (ListView) findViewById(R.id.chatListView);
        chatTextView = (TextView) findViewById(R.id.chat_input);
        chatSendButton = (ImageView) findViewById(R.id.chatSendButton);
        chatSendButton.setOnClickListener(this);
        mMessagesListAdapter = new MessagesListAdapter();
        chatListView.setAdapter(mMessagesListAdapter);
        emoticonImage = (ImageView) findViewById(R.id.chat_emoticon_popup);
        emoticonImage.setOnClickListener(this);
       
        // Keeps the list scrolled to the newest row whenever rows are added.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        emoList = General.getEmoList();
        // The profile request runs on its own thread, while the database load below is
        // synchronous, so rows show before the partner's name and status arrive.
        getUserProfile();
        addFromDatabaseMsg();
        mMessagesListAdapter.notifyDataSetChanged();
		// Push broadcasts with this action reach mHandleMessageReceiver, which reloads the whole
		// list; onDestroy unregisters it.
		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.calvevo.googlecloudmessaging.DISPLAY_MESSAGE"));
		// Sends a typing notice to the partner on the first keystroke.
		chatTextView.addTextChangedListener(new InputValidator());
		// Intent values are shown at once and are overwritten later if the profile request
		// succeeds.
		if ( i.getStringExtra("status") != null ) chatContactStatusMsg.setText(i.getStringExtra("status"));
		if ( i.getStringExtra("thumb") != null ) imageLoader.DisplayImage(i.getStringExtra("thumb"), chatContactStatusIcon);
		if ( i.getStringExtra("fullname") != null ) chatContactName.setText(i.getStringExtra("fullname"));
		
    }
	
	
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Configures the recorder in the order MediaRecorder requires: audio source, then output
	 * format, then encoder and its settings, then the output file, and prepare() last. It returns
	 * false when prepare throws, and the caller then releases the recorder.
	 */
	private boolean resetRecorder(){
		boolean success = true;
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		// the default encoder is AMR narrowband: 8 kHz, 12.2 kbps
		mediaRecorder.setAudioEncodingBitRate(12200);
		mediaRecorder.setAudioSamplingRate(8000);
		// If the file does not exist yet, a new File object is made for the same path, so the
		// output path below stays the same either way.
		if ( ! FileUtils.fileExists(attachmentFiles.getAbsolutePath()) ) {
			Log.i(TAG, "new File : " + attachmentFiles.getAbsolutePath());
			attachmentFiles = new File(attachmentFiles.getAbsolutePath());
		}
		mediaRecorder.setOutputFile(attachmentFiles.getAbsolutePath());
		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Log.e(TAG, "resetRecorder.IllegalStateException:" + e.getMessage());
			success = false;
		} catch (IOException e) {
			Log.e(TAG, "resetRecorder.IOException:" + e.getMessage());
			success = false;
		}
		return success;
	}
	
	/**
	 * Uploads attachmentFiles and, on success, sends it as a chat message. It must be constructed
	 * on the UI thread, since its constructor changes views and the list; the placeholder row it
	 * adds is taken out again in onPostExecute whatever the outcome.
	 */
	private class FileUploadTask extends AsyncTask<String, Integer, String> {
		MessageText progressRow;
		
		public FileUploadTask(){
			// Builds the same "yyyy-MM-dd HH:mm:ss" shape that sendMessage builds and getView
			// splits on space, '-' and ':'. For example Calendar month 2 becomes "3" and is padded
			// to "03", and hour 7 becomes "07".
			Calendar c = Calendar.getInstance();
			String mYear = String.valueOf(c.get(Calendar.YEAR));
			String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
			String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			String mHour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
			String mMinutes = String.valueOf(c.get(Calendar.MINUTE));
			String mSecond = String.valueOf(c.get(Calendar.SECOND));
			//add zero pad if length 1
			if ( mYear.length() == 1 ) mYear = "0"+mYear;
			if ( mMonth.length() == 1 ) mMonth = "0"+mMonth;
			if ( mDay.length() == 1 ) mDay = "0"+mDay;
			if ( mHour.length() == 1 ) mHour = "0"+mHour;
			if ( mMinutes.length() == 1 ) mMinutes = "0"+mMinutes;
			if ( mSecond.length() == 1 ) mSecond = "0"+mSecond;
			String currentLocalDate = mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinutes + ":" + mSecond;
			
			// The attach button is hidden so a second upload cannot start while this one runs; the
			// finally block in onPostExecute shows it again.
			attachmentFile.setVisibility(View.INVISIBLE);
			// Placeholder row with message id "0" and unsent and unread flags; its text is the
			// marker that getView renders as a loading row.
			progressRow = new MessageText(myName, myName, progressBarUniqueChar,false,currentLocalDate,"0","N","N");
			mListMessages.add(progressRow);
			mMessagesListAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Reads the whole file into memory and posts a multipart form with the sender, the partner
		 * and the file, using the absolute path as the file name. It returns the first response
		 * line, or null after any exception; the toast is posted with runOnUiThread because this
		 * runs off the UI thread.
		 */
		@Override
		protected String doInBackground(String... aurl) {
			HttpClient httpclient;
			HttpContext localContext;
			HttpPost httppost;
			HttpResponse response;
			String responseString = null;
			BufferedReader reader;
			MultipartEntity entity;
			try {
				String fromName = myName;
				String toName = name;
				
				httpclient = new DefaultHttpClient();
				localContext = new BasicHttpContext();
				httppost = new HttpPost(Constans.apiSendFile);
				
				entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				byte[] data = org.apache.commons.io.FileUtils.readFileToByteArray(attachmentFiles);
				entity.addPart("username",new StringBody(fromName));
				entity.addPart("to_name",new StringBody(toName));
				entity.addPart("file", new ByteArrayBody(data,attachmentFiles.getAbsolutePath()));
				httppost.setEntity(entity);
				response = httpclient.execute(httppost,localContext);
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				// Only the first line is read, so the server reply is expected to be one line of
				// JSON.
				responseString = reader.readLine();
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Chat.this.getApplicationContext(),"error upload ... " + e.getMessage(),Toast.LENGTH_LONG).show();
					}
				});
				
				Log.e(e.getClass().getName(), e.getMessage(), e);
				responseString = null;
			}
			return responseString;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * On a "SUCCESS" status it sends "fileattachment:<FILE_URL>|<local path>|<THUMB_URL>";
		 * getView splits that on '|' into remote URL, local path and thumbnail, in that order. Any
		 * other status shows the MESSAGE field, and a null response leaves only the cleanup below.
		 */
		@Override
		protected void onPostExecute(String sResponse) {
			try {
				if (sResponse != null) {
					try {
						JSONObject jsonResponse = new JSONObject(sResponse);
				        String status = jsonResponse.getString("STATUS");
				        if (status.trim().equalsIgnoreCase("SUCCESS")) {
				        	String fileUrl = jsonResponse.getString("FILE_URL");
				        	String fileThumb = jsonResponse.getString("THUMB_URL");
				        	Toast.makeText(Chat.this.getApplicationContext(), "uploaded status : " + status,Toast.LENGTH_SHORT).show();
				        	// The placeholder goes before sendMessage adds the real row; the
				        	// second remove in finally then finds nothing, which List.remove
				        	// allows.
				        	mListMessages.remove(progressRow);
					    	chatTextView.setText("fileattachment:" + fileUrl + "|" + attachmentFiles.getAbsolutePath() + "|" +fileThumb);
					    	sendMessage();
				        }else{
				        	String msg = jsonResponse.getString("MESSAGE");
				        	Toast.makeText(Chat.this.getApplicationContext(), status + ":" +msg,Toast.LENGTH_LONG).show();
				        }
					} catch (Exception e) {
						Toast.makeText(Chat.this.getApplicationContext(),"error:" + e.getMessage(),Toast.LENGTH_LONG).show();
						Log.e(e.getClass().getName(), e.getMessage(), e);
					}
				}
			}finally {
				mListMessages.remove(progressRow);
				mMessagesListAdapter.notifyDataSetChanged();
				attachmentFile.setVisibility(View.VISIBLE);
			}
		}
    }
	 
	/**
	 * Turns each result into an outgoing message. The location result becomes
	 * "fileattachment:geo:lat,long" and is sent directly, whatever the result code, as long as
	 * data is present. Photo, image, video and the 1891 stream copy all end by setting
	 * attachmentFiles and starting FileUploadTask.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( requestCode == GEO_RESULT_ID ) {
			if ( data != null ) {
				// The extras are read as "long" and "lati", and the message puts latitude first.
				String longi = data.getStringExtra("long");
				String latit = data.getStringExtra("lati");
				chatTextView.setText("fileattachment:geo:" + latit + "," + longi);
				sendMessage();
			}else{
				Toast.makeText(Chat.this, R.string.error_vod_stream,Toast.LENGTH_LONG).show();
			}
		}else if (requestCode == IMG_CAPTURE_RESULT_ID && resultCode == Activity.RESULT_OK) {
			new FileUploadTask().execute();
		}else if ( requestCode == IMG_GETIMAGE_RESULT_ID && resultCode == Activity.RESULT_OK ) {
			// Gallery results are content URIs; the MediaStore DATA column of the first cursor row
			// gives the file path the upload task needs.
			Uri selectedImage = data.getData();
			
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();
			attachmentFiles = new File(filePath);
			new FileUploadTask().execute();
		}else if ( requestCode == VIDEO_RESULT_ID && resultCode == Activity.RESULT_OK ) {
			// Same lookup as for images, but through the video DATA column.
			Uri selectedImage = data.getData();
			
			String[] filePathColumn = { MediaStore.Video.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();
			attachmentFiles = new File(filePath);
			new FileUploadTask().execute();
		}else if (requestCode == 1891 && resultCode == Activity.RESULT_OK) {
			try {
				// This result is copied from its stream into a new .3gp file in the SMILES folder,
				// 1024 bytes at a time, so the upload has a real file to read.
				AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(data.getData(), "r");
				FileInputStream fis = videoAsset.createInputStream();
				File tmpFile = new File( Environment.getExternalStorageDirectory() + "/SMILES" , getVideoFileName());
				FileOutputStream fos = new FileOutputStream(tmpFile);
			
				byte[] buf = new byte[1024];
				int len;
				while ((len = fis.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fis.close();
				fos.close();
				attachmentFiles = tmpFile;
				new FileUploadTask().execute();
			}catch (IOException e) {
				Toast.makeText(Chat.this, R.string.error_vod_stream,Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Names are stamped to the second, so two recordings started in the same second get the same
	 * name and the second overwrites the first.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getAudioFileName() {
		final	Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'AUDIO'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".mp4";
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		final	Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getVideoFileName() {
		final	Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".3gp";
	}
	
	/**
	 * Appends every private-chat row stored for this partner to mListMessages without clearing it
	 * first; the broadcast receiver clears the list before calling this. Outgoing rows get myName
	 * as the display name and incoming rows get the partner's name, and getView uses that to place
	 * each bubble.
	 */
	@SuppressLint("SimpleDateFormat")
	private void addFromDatabaseMsg() {
		List<com.calvevo.controller.Chat> chatList = db.getAllChat(this.name, Constans.privateChatType);
		for (com.calvevo.controller.Chat cn : chatList) {
			String self = myName;
       	 	String theDate = cn.getDate();
       	 	// A row counts as outgoing when its sender matches myName ignoring case and
       	 	// surrounding spaces.
       	 	if ( self.trim().equalsIgnoreCase(cn.getFrom()) ) {
       	 		mListMessages.add(new MessageText(self,self,cn.getMsg(),false,theDate,String.valueOf(cn.getId()),cn.getIsSend(),cn.getIsRead()));
       	 	} else {
       	 		String apiMessageId = cn.getMsgId();
       	 		// Each load marks every incoming row as read in the database and sends a read
       	 		// acknowledgement to the server again, including rows that were already read.
       	 		db.setMessageStatus(cn.getMsgId(), "isread", "Y");//set read message for database
       	 		General.setMessageStatus(Chat.this, "isread", apiMessageId);//send ACK to server
       	 		mListMessages.add(new MessageText(cn.getFrom(),this.name,cn.getMsg(),false,theDate,String.valueOf(cn.getId()),cn.getIsSend(),cn.getIsRead()));
       	 	}
        }
	}
	
	/**
	 * Sends whatever chatTextView holds. When offline it shows an alert and returns before
	 * touching the input, so the text stays. Otherwise it stamps the local time, clears the input,
	 * stores the message to get a local id, shows it, and posts it on a background thread; the
	 * server's MESSAGE_ID is then stored against the local id, which is what getMessageStatus
	 * polls with.
	 */
	private void sendMessage() {
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(Chat.this, "Internet Connection Error", "Please connect to working Internet connection", false);
			return;
		}
		
		Calendar c = Calendar.getInstance();
		String mYear = String.valueOf(c.get(Calendar.YEAR));
		String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
		String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String mHour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mMinutes = String.valueOf(c.get(Calendar.MINUTE));
		String mSecond = String.valueOf(c.get(Calendar.SECOND));
		//add zero pad if length 1
		if ( mYear.length() == 1 ) mYear = "0"+mYear;
		if ( mMonth.length() == 1 ) mMonth = "0"+mMonth;
		if ( mDay.length() == 1 ) mDay = "0"+mDay;
		if ( mHour.length() == 1 ) mHour = "0"+mHour;
		if ( mMinutes.length() == 1 ) mMinutes = "0"+mMinutes;
		if ( mSecond.length() == 1 ) mSecond = "0"+mSecond;
		String currentLocalDate = mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinutes + ":" + mSecond;
		
		emojiSelected = 1;
		// Puts back the partner's status line, which the receiver may have replaced with the
		// typing notice.
		chatContactStatusMsg.setText(userStatus);
		
		// The text is trimmed before the length check, so whitespace-only input is cleared and
		// nothing is sent.
		final String textToSend = chatTextView.getText().toString().trim();
    	chatTextView.setText("");
       	tmpMessage = textToSend; //input ku masukkan ke temp msg
    	if ( tmpMessage.length() != 0 ) {
    		db.addChat(this.myName, this.name, tmpMessage, currentLocalDate,"",Constans.privateChatType);
    		// The id of the row just added is the local id shown in the list and later linked to
    		// the server id.
    		final String lastMsgId = db.getLastChatId();
    		db.setRecentChat(this.name, Constans.privateChatType);
    		mListMessages.add(new MessageText(this.myName, this.myName, tmpMessage,false,currentLocalDate,lastMsgId,"N","N"));
        	if ( mMessagesListAdapter.getCount() > 0 ) mMessagesListAdapter.notifyDataSetChanged();
        	
        	new Thread() {
        		public void run() {
        			Map<String, String> formParameters = new HashMap<String, String>();
        			formParameters.put("sendername", myName);
        			formParameters.put("targetname", name);
        			String messageToSend = Constans.sendMessageContent;
        			// The message is a template with Constans placeholder tokens; each replace
        			// fills one token, and the text itself is URI-encoded, which getView undoes
        			// with Uri.decode.
        			messageToSend = messageToSend.replace(Constans.repType, Constans.privateChatKeyType);
        			messageToSend = messageToSend.replace(Constans.repContent, Constans.privateMessageContent);
        			messageToSend = messageToSend.replace(Constans.repUserId, myUserId);
        			messageToSend = messageToSend.replace(Constans.repUserName, myName);
        			messageToSend = messageToSend.replace(Constans.repUserRegId, myUserRegId);
        			messageToSend = messageToSend.replace(Constans.repMsg, Uri.encode(textToSend));
        			formParameters.put("message", messageToSend);
        			try {
        				String sendMessageResponse = HttpUtilsPost.post(Constans.apiUserSendMessage, General.requestHeaders(), formParameters, null);
        	            JSONObject jsonResponse = new JSONObject(sendMessageResponse);
        	            String apiMessageId = jsonResponse.getString("MESSAGE_ID");
        	            // Without this mapping the status poll finds no server id and leaves the
        	            // status icon unchanged.
        	            db.setMsgId(lastMsgId,apiMessageId);
        	        } catch (MalformedURLException e) {
        	        	Log.e(TAG, "sendMessage : " + e.getMessage());
        	            e.printStackTrace();
        	        } catch (ProtocolException e) {
        	        	Log.e(TAG, "sendMessage : " + e.getMessage());
        	            e.printStackTrace();
        	        } catch (IOException e) {
        	        	Log.e(TAG, "sendMessage : " + e.getMessage());
        	            e.printStackTrace();
        	        } catch (JSONException e) {
        	        	Log.e(TAG, "sendMessage : " + e.getMessage());
        	            e.printStackTrace();
        			} finally {
        				// Clearing the gate lets the next keystroke send a new typing notice,
        				// whether the post worked or failed.
        				onType = false;
        				interrupt();
        			}
        		} 
        	}.start();
    	}
	}
	
	/**
	 * Handles the three views registered to this activity: the status icon opens the partner's
	 * profile and closes this chat, the send button sends the input, and the emoticon icon opens a
	 * dialog with Emoji, Emoticon and Sticker tabs.
	 */
	@Override
	public void onClick(View v) {
		if ( v==chatContactStatusIcon ) {
			Bundle clipBundles = new Bundle();
			clipBundles.putString( "username" , myName);
			clipBundles.putString( "targetname" , name);
            clipBundles.putString( "regId" , targetRegId );
            Intent intent = new Intent(Chat.this, ViewProfile.class);
            intent.putExtra("profile_data", clipBundles);
            startActivity(intent);
            finish();
		} else if ( v==chatSendButton ) {
			sendMessage();
		} else if ( v==emoticonImage ) {
			emoticonImage.setImageResource(R.drawable.sticker_icn_red);
  			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
  			View layout = inflater.inflate(R.layout.emoticon_popup,(ViewGroup) findViewById(R.id.TabHost01));
  			
  			TabHost tabHost = (TabHost)layout.findViewById(R.id.TabHost01);
  			tabHost.setup();
  			   
  			TabSpec spec1 = tabHost.newTabSpec("tab1");
  			spec1.setIndicator("Emoji", null);
  			spec1.setContent(R.id.emojicontentmanager);
  			tabHost.addTab(spec1);
  			
  			TabSpec spec2 = tabHost.newTabSpec("tab2");
  			spec2.setIndicator("Emoticon", null);
  			spec2.setContent(R.id.emoticongrid);
  			tabHost.addTab(spec2);
  			
  			TabSpec spec3 = tabHost.newTabSpec("tab3");
  			spec3.setIndicator("Sticker", null);
  			spec3.setContent(R.id.stickercontentmanager);
  			tabHost.addTab(spec3);
  			  			
  			// With j from 0 to 2 inclusive the loop covers all three tabs added above, giving each
  			// a 60-pixel height and white title text.
  			int tabChildCount = 2;
  			for(int j=0;j<=tabChildCount;j++){
  					tabHost.getTabWidget().getChildAt(j).getLayoutParams().height = 60;
  					TextView tv = (TextView) tabHost.getTabWidget().getChildAt(j).findViewById(android.R.id.title);
   					tv.setTextColor(Color.WHITE);
   			}
  			TextView currentTab = (TextView)tabHost.getCurrentTabView().findViewById(android.R.id.title);
  			currentTab.setTextColor(Color.WHITE);
  			
  			AlertDialog.Builder builder = new AlertDialog.Builder(this);
  			
  			builder.setView(layout);
  			dialog=builder.create();
  			dialog.show();

  			// The four emoji grids are set to expand to full height, so their content shows at
  			// full size inside the Emoji tab.
  			ExpandableHeightGridView emojigrid = (ExpandableHeightGridView) layout.findViewById(R.id.emoji1grid);
  			emojigrid.setExpanded(true);
  			
  			ExpandableHeightGridView emoji2grid = (ExpandableHeightGridView) layout.findViewById(R.id.emoji2grid);
  			emoji2grid.setExpanded(true);
  			
  			ExpandableHeightGridView emoji3grid = (ExpandableHeightGridView) layout.findViewById(R.id.emoji3grid);
  			emoji3grid.setExpanded(true);
  			
  			ExpandableHeightGridView emoji4grid = (ExpandableHeightGridView) layout.findViewById(R.id.emoji4grid);
  			emoji4grid.setExpanded(true);
  			
  			ArrayList<Integer> emoji1List = General.getEmojiList1();
  			ArrayList<Integer> emoji2List = General.getEmojiList2();
  			ArrayList<Integer> emoji3List = General.getEmojiList3();
  			ArrayList<Integer> emoji4List = General.getEmojiList4();
  			
  			EmoticonAdapter emoji1Adapter = new EmoticonAdapter(this, emoji1List);
  			EmoticonAdapter emoji2Adapter = new EmoticonAdapter(this, emoji2List);
  			EmoticonAdapter emoji3Adapter = new EmoticonAdapter(this, emoji3List);
  			EmoticonAdapter emoji4Adapter = new EmoticonAdapter(this, emoji4List);
  			
  			emojigrid.setAdapter(emoji1Adapter);
  			emoji2grid.setAdapter(emoji2Adapter);
  			emoji3grid.setAdapter(emoji3Adapter);
  			emoji4grid.setAdapter(emoji4Adapter);
  			
  			//gridview klik progress
  			emojigrid.setOnItemClickListener(new OnItemClickListener() {
  				@Override
  				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
  					  String returnEmo;
  					  returnEmo="3m0";
  					  returnEmo += "1";
  					  String lastChar = "a";
  					  returnEmo +=  String.valueOf(position+1);
  					  chatTextView.setText(returnEmo+lastChar);
  					  dialog.dismiss();
  					  emoticonImage.setImageResource(R.drawable.sticker_icn);
  					  sendMessage();
  				}
  				
  			});
  			
  			// Same scheme for the second grid, with "2" and the letter "b".
  			emoji2grid.setOnItemClickListener(new OnItemClickListener() {
  				@Override
  				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
  					  String returnEmo;
  					  returnEmo="3m0";
  					  returnEmo += "2";
  					  String lastChar = "b";
  					  returnEmo +=  String.valueOf(position+1);
  					  chatTextView.setText(returnEmo+lastChar);
  					  dialog.dismiss();
  					  emoticonImage.setImageResource(R.drawable.sticker_icn);
  					  sendMessage();
  				}
  				
  			});
  			
  			// Same scheme for the third grid, with "3" and the letter "c".
  			emoji3grid.setOnItemClickListener(new OnItemClickListener() {
  				@Override
  				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
  					  String returnEmo;
  					  returnEmo="3m0";
  					  returnEmo += "3";
  					  String lastChar = "c";
  					  returnEmo +=  String.valueOf(position+1);
  					  chatTextView.setText(returnEmo+lastChar);
  					  dialog.dismiss();
  					  emoticonImage.setImageResource(R.drawable.sticker_icn);
  					  sendMessage();
  				}
  				
  			});
  			
  			// Same scheme for the fourth grid, with "4" and the letter "d".
  			emoji4grid.setOnItemClickListener(new OnItemClickListener() {
  				@Override
  				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
  					  String returnEmo;
  					  returnEmo="3m0";
  					  returnEmo += "4";
  					  String lastChar = "d";
  					  returnEmo +=  String.valueOf(position+1);
  					  chatTextView.setText(returnEmo+lastChar);
  					  dialog.dismiss();
  					  emoticonImage.setImageResource(R.drawable.sticker_icn);
  					  sendMessage();
  				}
  				
  			});
  			
  			GridView emoticonGrid = (GridView) layout.findViewById(R.id.emoticongrid);
  			EmoticonAdapter emoAdapter = new EmoticonAdapter(this, emoList);
  			emoticonGrid.setAdapter(emoAdapter);
  			emoticonGrid.setNumColumns(6);
  			
  			//gridview klik progress
  			emoticonGrid.setOnItemClickListener(new OnItemClickListener() {
  				@Override
  				public void onItemClick(AdapterView<?> parent, View view,int pos, long lpos) {
  					String tmpChatText = chatTextView.getText().toString(); 
  					chatTextView.setText(tmpChatText+" "+General.switchEmoIdToChar(emoList.get(pos))+" ");
  					dialog.dismiss();
  					emoticonImage.setImageResource(R.drawable.sticker_icn);
  				}
  				
  			});
		
  			stickerGrid = (GridView) layout.findViewById(R.id.stickergrid);
  			stickerGrid.setNumColumns(2);
  			
  			LinearLayout stickerthumbmanager = (LinearLayout)layout.findViewById(R.id.stickerthumbmanager);

  			// One thumbnail is added per sticker pack returned for type "0"; tapping a thumbnail
  			// fills stickerGrid with the items parsed from that pack's JSON content.
  			List<Sticker> stickerList = db.getStickerContent("0");
  			int thumbIndex = 0;
  			for (final Sticker sl : stickerList) {
  				
  				ImageView stickerIcon = new ImageView(this);
          		stickerIcon.setPadding(20, 0, 20, 0);
          		imageLoader.DisplayImage(sl.getStickerThumb(), stickerIcon, 80, 80);
  				stickerthumbmanager.addView(stickerIcon, thumbIndex);          		
          		thumbIndex++;
          		
          		stickerIcon.setOnClickListener(new View.OnClickListener() {
          			
          			@Override
          			public void onClick(View v) {
          				
                		// stickerDetail is the list handed to the adapter, and the item click
                		// below looks up the tapped sticker by position in it.
                		final ArrayList<StickerDetailItem> stickerDetail = new ArrayList<StickerDetailItem>();
                		StickerDetailAdapter detailAdapter = new StickerDetailAdapter(Chat.this,Chat.this, 
                				R.layout.sticker_category_row, stickerDetail);
      					stickerGrid.setAdapter(detailAdapter);
      					
      					List<StickerDetailItem> detailItems = StickerDetailItem.fromJsonArrayString(sl.getContent());
      					for(StickerDetailItem ui : detailItems){
      						detailAdapter.add(ui);
      					}
      					detailAdapter.notifyDataSetChanged();
      					
      					stickerGrid.setOnItemClickListener(new OnItemClickListener() {
      						@Override
      						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      							
      							StickerDetailItem detailItem = stickerDetail.get(position);
      							String stickerUrl = detailItem.url;
      							// A sticker goes out as "stickeranzh|" followed by the Base64 of
      							// its URL; getView splits on '|' and decodes the second part to
      							// load the image.
      							chatTextView.setText("stickeranzh|"+Base64.encode(stickerUrl));
      							sendMessage();
      							dialog.dismiss();
      							emoticonImage.setImageResource(R.drawable.sticker_icn);
      						}
      					});
          			}
          		});
  				
  			}
  			
  			//by default add addsticker image
			ImageView addSticker = new ImageView(this);
			addSticker.setPadding(25, 13, 5, 0);
			addSticker.setImageResource(R.drawable.iconadd);
			addSticker.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intents = new Intent(Chat.this, StickerStore.class);
					intents.putExtra("type", "0");
	        		startActivity(intents);
	        		dialog.dismiss();
	        		emoticonImage.setImageResource(R.drawable.sticker_icn);
				}
			});
			
			stickerthumbmanager.addView(addSticker);
			
		} 
	}
	
	/**
	 * Row model for the list. The first and fourth constructor arguments are not stored; the name
	 * decides which side a bubble sits on, and the read and send flags drive the status icon.
	 */
	private class MessageText {
		private String mName;
		private String mMessage;
		private String mTimestamp;
		private String appsMsgId;
		private String isSend;
		private String isRead;
		
		public MessageText(String bareJid, String name, String message, boolean isError, String date, String msgId, String isSend, String isRead) {
			mName = name;
			mMessage = message;
			mTimestamp = date;
			appsMsgId = msgId;
			this.isSend = isSend;
			this.isRead = isRead;
		}
		
		public String getName() {
			return mName;
		}
		
		public String getMessage() {
			return mMessage;
		}
		
		public String getTimestamp() {
			return mTimestamp;
		}
		
		public String getAppsMsgId() {
			return appsMsgId;
		}
		
		public String getIsSend() {
			return isSend;
		}
		
		public String getIsRead() {
			return isRead;
		}
		
		public void setName(String name) {
			mName = name;
		}
		
		public void setMessage(String msg) {
			mMessage = msg;
		}
		
		public void setTimeStamp(String timestamp) {
			mTimestamp = timestamp;
		}
	}
	
	/**
	 * Builds each chat row from its message text. lastDate carries the date of the row rendered
	 * just before, so the date separator depends on the order rows are rendered, not only on list
	 * position.
	 */
	private class MessagesListAdapter extends BaseAdapter {
		String lastDate = null;
		
        public MessagesListAdapter() {
        	// Clears cached images each time the adapter is created.
        	imageLoader.clearMemoryCache();
        }

        public int getCount() {
            return mListMessages.size();
        }
        public Object getItem(int position) {
            return mListMessages.get(position);
        }
        public long getItemId(int position) {
            return position;
        }

		/**
		 * Inflates a new view for every call without reusing convertView. Layout is chosen from
		 * the decoded text in this order: upload placeholder, sticker marker, "fileattachment" (a
		 * map row when it contains "geo:", otherwise a file row), and plain text for everything
		 * else. The checks use contains, so the marker may appear anywhere in the text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageText msg = mListMessages.get(position);
			String msgValue = msg.getMessage();
			 			
			String isRead = msg.getIsRead();
            String isSend = msg.getIsSend();
            msg.getAppsMsgId();
			
			// Decodes twice, so doubly encoded text is restored; for example "%2520" becomes "%20"
			// and then a space.
			msgValue = Uri.decode(Uri.decode(msgValue));
			// Removes the partner's name plus the delimiter wherever it appears in the text.
			if ( msgValue.contains(Constans.userNameChatDelimiter) )
				msgValue = msgValue.replace(name + Constans.userNameChatDelimiter, "");
			
			String nameIs = msg.getName();
			
			String currentChatDate = msg.getTimestamp();
			
			// Splits "yyyy-MM-dd HH:mm:ss" into date and time parts; chatDate uses slashes because
			// calculateDays parses it with Date(String).
			String[] expldTime = currentChatDate.split(" ");
			String tmpLastDate = expldTime[0];
			String[] expldLastDates = tmpLastDate.split("-");
			String[] expldLastTimes = expldTime[1].split(":");
			String chatDate = expldLastDates[0] + "/" + expldLastDates[1] + "/" + expldLastDates[2]; 
			if ( lastDate == null ) lastDate = chatDate;
			// The month number minus one indexes the locale's month names, so "03" gives index 2,
			// which is "March" in an English locale, followed by the day and the year.
			String groupSeparatorDate = getMonth( Integer.valueOf(expldLastDates[1]) - 1 ) + " " + expldLastDates[2] + ", " + expldLastDates[0];
			
			// A separator shows only when this row's date is exactly one day after the previously
			// rendered row; the same day, a gap of two or more days, or an earlier date all give
			// no separator.
			long dateDiff = calculateDays(lastDate,chatDate);
			boolean isNewDate = false;
			if ( dateDiff == 1 ) { isNewDate = true; } else { isNewDate = false; }
			
			LayoutInflater inflater = getLayoutInflater();
			View messageListItem = null;
			TextView msgDates;
			if ( msgValue.equals(progressBarUniqueChar) ) {
				messageListItem = inflater.inflate(R.layout.tmp_loading, null, false);
				msgDates = (TextView) messageListItem .findViewById(R.id.chatmessagedate);
			} else	if ( msgValue.contains("stickeranzh") ) {
				
				if ( nameIs.trim().equals(myName)) {
					messageListItem = inflater.inflate(R.layout.sticker_row_me, null, false);
				} else {
					messageListItem = inflater.inflate(R.layout.sticker_row, null, false);
				}
				
				ImageView stickerImage = (ImageView) messageListItem.findViewById(R.id.stickerImageView);
				msgDates = (TextView) messageListItem .findViewById(R.id.chatmessagedate);
				LinearLayout ll = (LinearLayout) messageListItem .findViewById(R.id.stickerparent);
				
				// The part after the first '|' is the Base64 sticker URL, shown at half the window
				// width in both dimensions.
				String[] expldSticker = msgValue.split("\\|");
				String stickerValue = expldSticker[1].trim();
				TextView dategroupindicator = (TextView) messageListItem.findViewById(R.id.dategroupindicator);
				
				if ( isNewDate ) {
					dategroupindicator.setVisibility(View.VISIBLE);
					dategroupindicator.setText(groupSeparatorDate);
				} else {
					dategroupindicator.setVisibility(View.GONE);
				}
				dategroupindicator.setPaintFlags( Paint.UNDERLINE_TEXT_FLAG );
				
				imageLoader.DisplayImage(Base64.decode(stickerValue), stickerImage, Constans.windowsWidth/2, (Constans.windowsWidth/2)*1);
				if ( nameIs.trim().equals(myName)) {
					ll.setGravity(Gravity.RIGHT);
				} else {
					ll.setGravity(Gravity.LEFT);
				}
				
			}else	if ( msgValue.contains("fileattachment") ) {
				
				if ( msgValue.contains("geo:") ) {
					LayoutInflater fileInflater = getLayoutInflater();
					if ( nameIs.trim().equals(myName)) {
						messageListItem = fileInflater.inflate(R.layout.chat_mapbuton_row_me, null, false);
					} else {
						messageListItem = fileInflater.inflate(R.layout.chat_mapbuton_row, null, false);
					}
					LinearLayout ll = (LinearLayout) messageListItem .findViewById(R.id.wrapper);
					TextView dategroupindicator = (TextView) messageListItem.findViewById(R.id.dategroupindicator);
					
					if ( isNewDate ) {
						dategroupindicator.setVisibility(View.VISIBLE);
						dategroupindicator.setText(groupSeparatorDate);
					} else {
						dategroupindicator.setVisibility(View.GONE);
					}
					dategroupindicator.setPaintFlags( Paint.UNDERLINE_TEXT_FLAG );
					
					msgDates = (TextView) messageListItem .findViewById(R.id.chatmessagedate);
					LinearLayout to = (LinearLayout) messageListItem .findViewById(R.id.chatAttachmentContainer);
					
					ImageButton viewMapButton = (ImageButton) messageListItem .findViewById(R.id.viewMapButton);
					final String tmpMsg = msgValue;
					viewMapButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Removing the prefix leaves "geo:lat,long", which ACTION_VIEW passes
							// to a map app.
							String geoLoc = tmpMsg.replace("fileattachment:", "");
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoLoc));
							startActivity(intent);
						}
					});
					
					if ( nameIs.trim().equals(myName)) {
						to.setBackgroundResource(R.drawable.bubble_green);
						to.setGravity(Gravity.RIGHT);
						msgDates.setGravity(Gravity.RIGHT);
						ll.setGravity(Gravity.RIGHT);
					} else {
						to.setBackgroundResource(R.drawable.bubble_yellow);
						to.setGravity(Gravity.LEFT);
						msgDates.setGravity(Gravity.LEFT);
						ll.setGravity(Gravity.LEFT);
					}
				} else {
					// After the name prefixes and the "fileattachment:" prefix are removed,
					// splitting on '|' gives [remote URL, sender's local path, thumbnail URL].
					msgValue = msgValue.replace(myName + Constans.userNameChatDelimiter, "");
					msgValue = msgValue.replace(nameIs + Constans.userNameChatDelimiter, "");
					String finalMsg = msgValue.replace("fileattachment:", "");
					String[] explMessage = finalMsg.split("\\|");
					
					LayoutInflater fileInflater = getLayoutInflater();
					if ( nameIs.trim().equals(myName)) {
						messageListItem = fileInflater.inflate(R.layout.chat_filebuton_row_me, null, false);
					} else {
						messageListItem = fileInflater.inflate(R.layout.chat_filebuton_row, null, false);
					}
					LinearLayout ll = (LinearLayout) messageListItem .findViewById(R.id.wrapper);
					TextView dategroupindicator = (TextView) messageListItem.findViewById(R.id.dategroupindicator);
					if ( isNewDate ) {
						dategroupindicator.setVisibility(View.VISIBLE);
						dategroupindicator.setText(groupSeparatorDate);
					} else {
						dategroupindicator.setVisibility(View.GONE);
					}
					dategroupindicator.setPaintFlags( Paint.UNDERLINE_TEXT_FLAG );
					
					msgDates = (TextView) messageListItem .findViewById(R.id.chatmessagedate);
					final Button viewFileButton = (Button) messageListItem .findViewById(R.id.viewFileButton);
					ImageView attImage = (ImageView) messageListItem.findViewById(R.id.chatAttachment);
					ImageLoader img = new ImageLoader(Chat.this);
					
					LinearLayout to = (LinearLayout) messageListItem .findViewById(R.id.chatAttachmentContainer);
					
					// With only one part the row keeps its default button with no handler and no
					// thumbnail.
					if ( explMessage.length > 1 ) {
						String fileToView;
						boolean isLocalFile;
						if ( nameIs.trim().equals(myName)) {
							to.setBackgroundResource(R.drawable.bubble_green);
							to.setGravity(Gravity.RIGHT);
							msgDates.setGravity(Gravity.RIGHT);
							ll.setGravity(Gravity.RIGHT);
							fileToView  = "file://" + explMessage[1];
							isLocalFile = true;
						} else {
							to.setBackgroundResource(R.drawable.bubble_yellow);
							to.setGravity(Gravity.LEFT);
							msgDates.setGravity(Gravity.LEFT);
							ll.setGravity(Gravity.LEFT);
							fileToView  = explMessage[0];
							isLocalFile = false;
						}
						img.DisplayImage(explMessage[2], attImage);
						if ( ! isLocalFile ) {
							String[] parseUrl = fileToView.split("/");
							if ( ! FileUtils.fileExists(Environment.getExternalStorageDirectory() + "/SMILES/" + parseUrl[parseUrl.length-1]) ) {
								viewFileButton.setText("download");
							}
						}
						final boolean localFile = isLocalFile;
						final String filePath = fileToView;
						viewFileButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if ( localFile ) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW);
									String dataType;
									// The type is chosen by extension: .3gp and .mp4 open as video
									// and anything else as an image, so .mp4 audio recordings also
									// open as video.
									if ( filePath.contains(".3gp") || filePath.contains(".mp4") ) {
										dataType = "video/*";
									} else {
										dataType = "image/*";
									} 
									browserIntent.setDataAndType(Uri.parse(filePath), dataType);
									browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(browserIntent);
								} else {
									String[] parseUrl = filePath.split("/");
									String localFilePath = Environment.getExternalStorageDirectory() + "/SMILES/" + parseUrl[parseUrl.length-1];
									if ( FileUtils.fileExists(localFilePath) ) {
										Intent browserIntent = new Intent(Intent.ACTION_VIEW);
										String dataType;
										if ( localFilePath.contains(".3gp") || localFilePath.contains(".mp4") ) {
											dataType = "video/*";
										} else {
											dataType = "image/*";
										} 
										browserIntent.setDataAndType(Uri.parse("file://" + localFilePath), dataType);
										browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(browserIntent);
									} else {
										// Starts a download to the SMILES folder; the label
										// changes to "view" right away, and the next tap opens the
										// file once it exists.
										DownloadFile downloadFile = new DownloadFile(filePath);
										downloadFile.execute(filePath);
										viewFileButton.setText("view");
									}
								}
							}
						});
					}
				}
			}else {
				
				if ( nameIs.trim().equals(myName)) {
					messageListItem = inflater.inflate(R.layout.chat_msg_row_me, null, false);
				} else {
					messageListItem = inflater.inflate(R.layout.chat_msg_row, null, false);
				}
									
                TextView msgText = (TextView) messageListItem .findViewById(R.id.chatmessagetext);
                msgDates = (TextView) messageListItem .findViewById(R.id.chatmessagedate);
                // Broadcast messages are shown in red with their marker removed.
                if (  msgValue.contains(Constans.isBroadcastMessage) ) {
                	msgText.setTextColor(Color.RED);
                	msgValue = msgValue.replace(Constans.isBroadcastMessage, "");
                }
                
                LinearLayout ll = (LinearLayout) messageListItem .findViewById(R.id.wrapper);
                TextView dategroupindicator = (TextView) messageListItem.findViewById(R.id.dategroupindicator);
				
				if ( isNewDate ) {
					dategroupindicator.setVisibility(View.VISIBLE);
					dategroupindicator.setText(groupSeparatorDate);
				} else {
					dategroupindicator.setVisibility(View.GONE);
				}
				dategroupindicator.setPaintFlags( Paint.UNDERLINE_TEXT_FLAG );
                
                if ( nameIs.trim().equals(myName)) {
					msgDates.setGravity(Gravity.LEFT);
					msgText.setBackgroundResource(R.drawable.bubble_green);
					ll.setGravity(Gravity.RIGHT);
            	} else {
            		msgDates.setGravity(Gravity.RIGHT);
            		ll.setGravity(Gravity.LEFT);
            		msgText.setBackgroundResource(R.drawable.bubble_yellow);
            	}
                
                // Turns emoticon codes in the text into drawables in a spannable.
                msgText.setText(General.getEmoDrawId(msgValue,getResources()), BufferType.SPANNABLE);
                
		        registerForContextMenu(msgText);
			}

			ImageView chatMessageStatus = (ImageView) messageListItem .findViewById(R.id.chatStatusImageView);

            // Only outgoing rows get a status icon: the read icon when both flags are set and
            // neither is "N"; otherwise the sent icon if sent, then the read icon if read, or else
            // a status poll that updates the icon when the server reports progress.
            if ( nameIs.equals(myName) ) {
            	if ( isRead!=null && isSend!=null && (!isRead.equals("N")) && (!isSend.equals("N")) ) {
            		chatMessageStatus.setImageResource(R.drawable.chat_read_status);
            	} else {
	            	if ( isSend!=null && isSend.equals("Y") ) 
	            		chatMessageStatus.setImageResource(R.drawable.chat_send_status);
	                if ( isRead!=null && isRead.equals("Y") ) {
	                	chatMessageStatus.setImageResource(R.drawable.chat_read_status);
	                } else {
	                	getMessageStatus(msg.getAppsMsgId(),chatMessageStatus);
	                }
            	}
            }
            
            // Saved after the row is built, so the next rendered row compares its date against
            // this one.
            lastDate = chatDate;
            if ( msg.getTimestamp() != null ) {
            	// Shows only hours and minutes, for example "09:05" from "09:05:33".
            	msgDates.setText(expldLastTimes[0] + ":" + expldLastTimes[1]);
            }
            return messageListItem;
		}
        
	}
	
	/**
	 * Polls for a delivery or read status every 5 seconds within a 15-second window;
	 * CountDownTimer runs a tick at start, so there are a few checks. Each tick looks up the
	 * server id saved by sendMessage's thread and skips the check while it is still null.
	 */
	private void getMessageStatus(final String msgId, final ImageView imageStatus){
		countTimer = new CountDownTimer(15000, 5000) {
			public void onTick(long millisUntilFinished) {
				String apiMessageId = db.getApiMessageId(msgId);
				if ( apiMessageId != null ) checkMessageStatus(apiMessageId, imageStatus);
			}
			
			public void onFinish() {
				countTimer = null;
			}
		};
        countTimer.start();
	}
	
	/**
	 * Asks the server for one message's flags. The MESSAGES array is turned into a single object
	 * by removing the brackets, so the reply has to hold exactly one entry. When it is delivered
	 * and read, read is stored and the read icon shown; when only delivered, sent is stored and
	 * the sent icon shown; when not delivered, nothing changes.
	 */
	private void checkMessageStatus(final String msgId, final ImageView imageStatus){
		new Thread(){
			public void run() { 
				Map<String, String> formParameters = new HashMap<String, String>();
    			formParameters.put("message_ids", msgId);
    			
    			String url = Constans.apiCheckMessageStatus;
				try {
					String apiCheckMessageResponse = HttpUtilsPost.post(url, General.requestHeaders(), formParameters, null);
					JSONObject jsonResponse = new JSONObject(apiCheckMessageResponse);
					String status = jsonResponse.getString("STATUS");
					if ( status.equalsIgnoreCase("SUCCESS") ) {
						String message = jsonResponse.getString("MESSAGES").replace("[", "").replace("]", "");
						JSONObject messageStatus = new JSONObject (message);
						String id = messageStatus.getString("id");
						String dFlag = messageStatus.getString("d_flag");
						String rFlag = messageStatus.getString("r_flag");
						if ( msgId.equals(id) && dFlag.equals("Y") ) {
							if ( rFlag.equals("Y") ) {
								db.setMessageStatus(msgId,"isread", rFlag);
								
								runOnUiThread(new Runnable() {
									public void run() {
										imageStatus.setImageResource(R.drawable.chat_read_status);
									}
								});
							} else {
								db.setMessageStatus(msgId,"issend", dFlag);
								
								runOnUiThread(new Runnable() {
									public void run() {
										imageStatus.setImageResource(R.drawable.chat_send_status);
									}
								});
							}
						}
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
		}.start();
	}
	
	/**
	 * Row views for ContactAdapter; a fresh holder is made for each row.
	 */
	static class ViewHolder {
        TextView txtName;
        TextView txtNumber;
        ImageView tmpThumb;
    }
	
	/**
	 * Sends a typing notice on the first text change and skips further ones while onType is set;
	 * sendMessage's thread clears it after each send.
	 */
	private class InputValidator implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if ( ! onType ) {
				onType = true;
				new Thread() {
		    		public void run() {
		    			Map<String, String> formParameters = new HashMap<String, String>();
						formParameters.put("username", myName);
						formParameters.put("targetname", name);
						String url = Constans.apiUserSendTyping;
						try {
		    				HttpUtilsPost.post(url, General.requestHeaders(), formParameters, null);
		    	        } catch (MalformedURLException e) {
		    	            e.printStackTrace();
		    	        } catch (ProtocolException e) {
		    	            e.printStackTrace();
		    	        } catch (IOException e) {
		    	            e.printStackTrace();
		    			} finally {
		    				interrupt();
		    			}
		    		} 
		    	}.start();
				
			}//if !onType
		}//onTextChanged
	}//class InputValidator
      
	/**
	 * Partner's status text from the profile request; written by that background thread and read
	 * on the UI thread to restore the status line.
	 */
	String userStatus;
	/**
	 * Handles pushed messages. A typing message shows "typing...." only when it comes from this
	 * partner and is addressed to this user; any other type or unparsable JSON puts back the
	 * status line. After that the list is always cleared and reloaded from the database.
	 */
	final private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String newMessage = intent.getExtras().getString("message");
        	Log.e(TAG, "newMessage:" + newMessage);
        	try {
        		JSONObject jsonResponse = new JSONObject(newMessage);
        		String type =  jsonResponse.getString("type");
                if ( type.equals(Constans.typingChatKeyType) ) {
                	String content =  jsonResponse.getString("content");
                	JSONObject userResponse = new JSONObject(content);
                	String chatUserName = userResponse.getString("username");
                	String chatTargetName = userResponse.getString("targetname");
                	if ( myName.equals(chatTargetName) && name.equals(chatUserName) ) chatContactStatusMsg.setText("typing....");
                } else {
                	chatContactStatusMsg.setText(userStatus);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                chatContactStatusMsg.setText(userStatus);
            }
            // Takes the wake lock and releases it again right away.
            WakeLocker.acquire(getApplicationContext());
            WakeLocker.release();
            runOnUiThread(new Runnable() {
                public void run() {
                	// Clearing first keeps the reload from duplicating rows, since
                	// addFromDatabaseMsg only appends.
                	mListMessages.clear();
        			addFromDatabaseMsg();
                	mMessagesListAdapter.notifyDataSetChanged();
                }
            });

        }
        
    };
    
    /**
     * Parses both "yyyy/MM/dd" strings with the Date(String) constructor and counts whole days
     * between them; for example the 5th to the 6th of the same month gives 1, and an end date
     * before the start date gives 0.
     */
    public static long calculateDays(String startDate, String endDate) {
    	Date sDate = new Date(startDate);
    	Date eDate = new Date(endDate);
    	
        Calendar startCal =  Calendar.getInstance();
        startCal.setTime(sDate);
        Calendar endCal =  Calendar.getInstance();
        endCal.setTime(eDate);
        return daysBetween(startCal,endCal);
    }
    
    /**
     * Steps one day at a time from a copy of the start, so the result is 0 unless the end comes
     * after the start, and the time grows with the number of days.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
        	date.add(Calendar.DAY_OF_MONTH, 1);
        	daysBetween++;
        }
        return daysBetween;
    }
    
    /**
     * month is 0-based, so 0 gives the first month name of the default locale.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols().getMonths()[month];
    }
    
    /**
     * Appends the stored rows to the current list without clearing it.
     */
    public void refreshList() {
		addFromDatabaseMsg();
		mMessagesListAdapter.notifyDataSetChanged();
	}
    
    /**
     * Also cancels the partner's notification when the screen is stopped.
     */
    @Override
    protected void onStop() {
    	removeCurrentNotification();
    	super.onStop();
    }
    
    /**
     * Lists the contacts from strArrList; the count comes from the numbers array, so the names
     * array must be at least as long.
     */
    private class ContactAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        public ContactAdapter(Context cntx){
        	mInflater = LayoutInflater.from(cntx);
        }
        public int getCount() {
        	// Rows are counted from the numbers array and indexed by the same position in the
        	// names array.
        	return strArrList[1].length;
        }
        
        public Object getItem(int arg0) {
            return null;
        }
        public long getItemId(int arg0) {
            return 0;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	ViewHolder holder = new ViewHolder();
        	
        	 View v = mInflater.inflate(R.layout.room_list_row, parent,false);
             holder.txtName = (TextView) v.findViewById(R.id.roomName);
             holder.txtNumber = (TextView) v.findViewById(R.id.roomDesc);
             holder.tmpThumb = (ImageView) v.findViewById(R.id.roomThumbnail);
             holder.tmpThumb.setVisibility(View.GONE);
             
             holder.txtName.setText(strArrList[0][position]);
             holder.txtNumber.setText(strArrList[1][position]);
        	
        		
            return v;
        }
	}
    
    //========================================method get profile====================================//
	private void getUserProfile() {
		new Thread() {
			public void run() {
				Map<String, String> formParameters = new HashMap<String, String>();
				String jid = name;
				formParameters.put("username", jid);
				formParameters.put("targetname", jid);
				
				String getProfileUrl = Constans.apiUserProfile;
				try {
					String profileRequest = HttpUtilsPost.post(getProfileUrl,General.requestHeaders(), formParameters, null);
					JSONObject jsonResponse = new JSONObject(profileRequest);
					String status = jsonResponse.getString("STATUS");
					String lastTime = jsonResponse.getString("TIME");
					if ( Constans.currentServerTime == null ) {
						Constans.lastCurrentServerTime = lastTime;
						Constans.currentServerTime = Constans.lastCurrentServerTime; 
					} else{
						Constans.lastCurrentServerTime = Constans.currentServerTime;
						Constans.currentServerTime = lastTime;
					}
					if ( status.trim().equalsIgnoreCase("SUCCESS") ) {
						JSONObject profileDetail = new JSONObject(jsonResponse.getString("DATA"));
						final String fullname = profileDetail.getString("fullname");
						final String avatar = profileDetail.getString("avatar");
						userStatus = profileDetail.getString("status");
						// Setting the id here is what makes removeCurrentNotification cancel
						// something.
						targetUserId = Integer.valueOf(profileDetail.getString("user_id"));
						targetRegId = profileDetail.getString("regid");
						
						runOnUiThread(new Runnable() {
							public void run() {
								chatContactName.setText(fullname);
								chatContactStatusMsg.setText(userStatus);
								imageLoader.DisplayImage(avatar, chatContactStatusIcon);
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
				}
			}
		}.start();
	}
	
	/**
	 * Cancels the notification and unregisters the receiver (a failure is only logged), clears
	 * cached images, and opens AccountConfigure when the main screen is not marked active.
	 */
	@Override
    protected void onDestroy() {
		removeCurrentNotification();
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		imageLoader.clearMemoryCache();
		if(!Constans.isMainScreenActive){
			startActivity(new Intent(this,AccountConfigure.class));
		}
	    super.onDestroy();
    }
	
	/**
	 * Field initializers run before onCreate, so this loader exists when MessagesListAdapter is
	 * created there.
	 */
	private ImageLoader imageLoader = new ImageLoader(this);
	
	/**
	 * Downloads a remote attachment into the SMILES folder under its last URL path segment, which
	 * is the same name getView checks to decide between "download" and opening the file.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		private String localFilePath;
		
		public DownloadFile(String url) {
	        mProgressDialog = new ProgressDialog(Chat.this);
	        mProgressDialog.setMessage("Downloading...");
	        mProgressDialog.setIndeterminate(false);
	        mProgressDialog.setMax(100);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	
			String[] parseUrl = url.split("/");
			localFilePath = Environment
					.getExternalStorageDirectory()
					+ "/SMILES/"
					+ parseUrl[parseUrl.length - 1];
		}
		
		@Override
		protected String doInBackground(String... sUrl) {
			try {
				new File(localFilePath).getParentFile().mkdirs();
				URL url = new URL(sUrl[0]);
	            URLConnection connection = url.openConnection();
	            connection.connect();
	            // this will be useful so that you can show a typical 0-100% progress bar
	            int fileLength = connection.getContentLength();
				
	            // download the file
	            InputStream input = new BufferedInputStream(url.openStream());
	            OutputStream output = new FileOutputStream(localFilePath);
	
	            byte data[] = new byte[1024];
	            long total = 0;
	            int count;
	            while ((count = input.read(data)) != -1) {
	                total += count;
	                // Progress is published only when the length is known; for example 512 of 2048
	                // bytes gives 512 * 100 / 2048 = 25.
	                if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));
	                output.write(data, 0, count);
	            }		
	            output.flush();
	            output.close();
	            input.close();
			}catch(Exception e) {
				Log.e(TAG, "DownloadFile:" + e.getMessage());
				new File(localFilePath).delete();
				return "error download ... " + e.getMessage();
			}
			return null;
	    }

		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        mProgressDialog.show();
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	        mProgressDialog.setProgress(progress[0]);
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        mProgressDialog.dismiss();
	        // Only failures get a toast and a redraw of the list.
	        if (result != null) {
	        	Toast.makeText(Chat.this, result, Toast.LENGTH_LONG).show();
	        	mMessagesListAdapter.notifyDataSetChanged();
	        }
	    }
    }
	
	/**
	 * Requests a payment ticket for one sticker on a background thread, sending the user, the
	 * price and a one-item JSON list. On "SUCCESS" it opens Charge with the returned ticket id and
	 * amount, started for result with request code 1; otherwise it shows the server's MESSAGE.
	 */
	private void goToChargeActivity(final String price,final String itemId){
		new Thread(){
			public void run() {
				String getUserTicket = Constans.apiGetTicketProperties;
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", myName);
				formParameters.put("amount", price);
				formParameters.put("items", "[{\"type\":\"STICKER\",\"id\":\""+itemId+"\",\"amount\":\""+price+"\"}]");
				try {
					String ticketRequest = HttpUtilsPost.post(getUserTicket,General.requestHeaders(), formParameters, null);
					JSONObject jsonResponse = new JSONObject(ticketRequest);
					String status = jsonResponse.getString("STATUS");
					if ( status.trim().equalsIgnoreCase("SUCCESS") ) {
						final String ticketId = jsonResponse.getString("TICKET_ID");
						final String amount = jsonResponse.getString("AMOUNT");
						runOnUiThread(new Runnable() {
							public void run() {
								Intent charge = new Intent(Chat.this, Charge.class);
								charge.putExtra("ticketId", ticketId);
								charge.putExtra("amount", amount);
							    startActivityForResult(charge, 1);
							}
						});
					} else {
						final String msg = jsonResponse.getString("MESSAGE");
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(Chat.this, msg, Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, "MalformedURLException : " + e.getMessage());
					e.printStackTrace();
				} catch (ProtocolException e) {
					Log.e(TAG, "ProtocolException : " + e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(TAG, "IOException : " + e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e(TAG, "JSONException : " + e.getMessage());
					e.printStackTrace();
				}finally{
					interrupt();
				}
			}
		}.start();
	}
    
}
