/*
 * Runs the signed-in home screen: friends, recent chats from ChatDatabaseHandler, a left
 * SlidingMenu of social actions and a right menu of media galleries. initScreen reads the identity
 * from the launching Intent or default SharedPreferences and checks the GCM registration. When an
 * id is available it calls getUserList, which shows cached friend JSON and starts
 * getFriendFromApi. Each loader does its network work on a plain Thread, posts results with
 * runOnUiThread and starts the next loader from its finally step: friends, groups, rooms, TV and
 * radio, app configuration, then VOD. Identity, friends, rooms, groups and preferences sit in
 * public static fields.
 */
package com.lordetor.smiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.adapter.ChannelAdapter;
import com.calvevo.adapter.DataAdapter;
import com.calvevo.adapter.EventAdapter;
import com.calvevo.adapter.GroupListAdapter;
import com.calvevo.adapter.PrivateChatDataAdapter;
import com.calvevo.adapter.RadioAdapter;
import com.calvevo.adapter.RoomListAdapter;
import com.calvevo.adapter.TvAdapter;
import com.calvevo.adapter.UserBlockedListAdapter;
import com.calvevo.adapter.UserListAdapter;
import com.calvevo.adapter.UserUpdatesListAdapter;
import com.calvevo.adapter.UserVisitsListAdapter;
import com.calvevo.adapter.VodAdapter;
import com.calvevo.controller.GroupListItem;
import com.calvevo.controller.RoomListItem;
import com.calvevo.controller.RoomMemberItem;
import com.calvevo.controller.UserBlokedItem;
import com.calvevo.controller.UserItem;
import com.calvevo.controller.UserUpdatesItem;
import com.calvevo.controller.UserVisitsItem;
import com.calvevo.items.ChannelItems;
import com.calvevo.items.EventItems;
import com.calvevo.items.GenreItems;
import com.calvevo.items.RadioItems;
import com.calvevo.items.TvItems;
import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.ui.AdminNotification;
import com.calvevo.ui.AudioStreamActivity;
import com.calvevo.ui.SearchContact;
import com.calvevo.ui.SmsInvite;
import com.calvevo.ui.StreamingActivity;
import com.calvevo.ui.ViewProfile;
import com.calvevo.ui.VodDetailActivity;
import com.calvevo.utils.AnimateFirstDisplayListener;
import com.calvevo.utils.Constans;
import com.calvevo.utils.FileUtils;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilGet;
import com.calvevo.utils.HttpUtilGet.ServerConnectinoException;
import com.calvevo.utils.HttpUtilsPost;
import com.calvevo.utils.saveJson;
import com.calvevo.welcome.pager.ViewPagerStyle1Activity;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener{

	/**
	 * Rows of the left sliding menu. initLeftMenu picks an action from the tapped row position, so
	 * the row order DataAdapter produces decides which action each row runs.
	 */
	private ListView leftListView;
	private ImageView leftSlideMenuImage,rightSlideMenuImage,searchTextImage;
	/**
	 * Holds both sliding panels. The left list (left_list layout) opens from the left icon or the
	 * menu key, and the secondary right panel (right_menu layout) opens from the right icon.
	 */
	private SlidingMenu menu;
	private EditText searchText;
	private ListView userListView;
	private TextView streamTitleTextView;
	/**
	 * Static, so the view created by the latest onCreate can be reached without an instance. It
	 * starts with the status string saved under Constans.USER_STATUS_KEY.
	 */
	public static TextView profileTitle;
	private TextView profileName;
	private DataAdapter leftAdapter;
	private LinearLayout imageView1,recentChatLinearLayout,imageView4;
	private Dialog loadingDialog;
	private ImageView recentChatArrow,shopImageView;
	/**
	 * Filled by initVodLayout from the VOD JSON. The gallery click handlers index this list and
	 * channelItems by row position, so each must be the list its adapter was filled from.
	 */
	List<GenreItems> movieCategoryItems;
	List<ChannelItems> channelItems;
	/**
	 * List of recent private chats, filled by setRecentChat and hidden while a search filter is
	 * active.
	 */
	private ListView expList;
	/**
	 * True while a non-empty search filter is applied. In that state the search icon shows the
	 * clear image, and tapping it resets the list.
	 */
	private boolean onSearch = false;
	/**
	 * Set to this activity in onCreate before any listener or adapter is built. Handlers, toasts
	 * and saveJson calls use it as their Context.
	 */
	public static Context cntx;
	/**
	 * Backing list given to userAdapter. The row click and long-press handlers read it with the
	 * tapped row position, so its entries are expected to line up with the visible rows.
	 */
	public static ArrayList<UserItem> userList;
	public static List<RoomListItem> roomItems;
	public static List<GroupListItem> groupItems;
	/**
	 * Expanded states of the friends, groups and recent chat sections. Each toggle flips its flag
	 * and swaps the arrow between up and down.
	 */
	private boolean friendsIsOpen = true;
	private boolean groupIsOpen = true;
	private boolean recentChatIsOpen = true;
	/**
	 * Expanded states of the three right-menu sections. All start at false, so the first header
	 * tap shows a section and the next hides it.
	 */
	private boolean rightTvRadioOn=false;
	private boolean rightVodOn = false;
	private boolean rightLiveEventOn = false;
	/**
	 * Preference value read once in initScreen. Only "Y", in any case, unlocks the admin broadcast
	 * row of the left menu.
	 */
	private String isAdmin;
	Gallery tvGallery,radioGallery,eventGallery,vodGalleryView,channelGalleryView;
	private List<TvItems> tvItems;
	ListView homeTimelineListView;

	AlertDialogManager alert = new AlertDialogManager();
	ConnectionDetector cd;
	private List<RadioItems> radioItems;
	private List<EventItems> eventItems ;

	/**
	 * Universal Image Loader singleton. It loads the user's own avatar, and its memory cache is
	 * cleared on create, on every pause and before the back key leaves.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ChatDatabaseHandler db;
	private SharedPreferences.Editor settingsEditor;
	/**
	 * The app's default SharedPreferences, shared statically. logoutDo clears every key in it.
	 */
	public static SharedPreferences mSettings;
	/**
	 * Paging for the friend-list request. limit starts at "1000", and getFriendFromApi adds 8
	 * after building each request: the first request sends 1000, the second 1008, the third 1016.
	 * setLeftAndRightMenuAdapter also sends the current limit when fetching the user's own sent
	 * requests.
	 */
	private String page = "1";
	private String limit = "1000";
	private String TAG = getClass().getSimpleName();
	/**
	 * Identity of the signed-in user, filled in initScreen. name and email prefer the launching
	 * Intent extras and fall back to stored preferences; the other fields come only from
	 * preferences.
	 */
	public static String myRegId,myUserId,name,email,_fullName,_password,_gender;
	/**
	 * Shared HttpUtilGet instance, set near the end of initScreen. The GET loaders for TV and
	 * radio, configuration and VOD use it.
	 */
	private HttpUtilGet httpGet;
	/**
	 * Cache file holding the last friend-list response. getFriendFromApi writes it, and
	 * getUserList and the search reset read it back.
	 */
	private String userListLocalFilePath = Constans.userListLocalFilePath;
	private boolean gridIsOn =true;
	private ArrayList<GroupListItem> groupList;
	TextView userCounter;
	/**
	 * Last parsed friend list, taken from the cache or the server. The broadcast action writes one
	 * local chat entry for each user in it.
	 */
	List<UserItem> userItems;
	/**
	 * Recent chat adapter. setRecentChat replaces it with a new one each time it runs.
	 */
	PrivateChatDataAdapter mNewAdapter;
	/**
	 * Stays null until a group request succeeds. After that it keeps the adapter from the last
	 * successful request.
	 */
	private GroupListAdapter groupListAdapter = null;
	public static ImageView userAvatar;
	/**
	 * Background server registration that initScreen starts when GCM has an id the server does not
	 * yet know. onPostExecute clears it, and onDestroy cancels it if it is still set.
	 */
	AsyncTask<Void,Void,Void> mRegisterTask;
	private com.dheina.lazylist.ImageLoader dheinaImageLoader;
	public static UserListAdapter userAdapter;
	/**
	 * APP_CODE from the configuration request. The VOD and channel galleries read it when tapped,
	 * so it is null until that request has succeeded.
	 */
	private String vodAppCode;
	/**
	 * Row of the friend last long-pressed. showFriendOptionDialog reads the friend from userList
	 * at this index when an action is picked.
	 */
	private int selectedIndexOnList;
	private RoomListAdapter roomListAdapter;
	/**
	 * Backing list of roomListAdapter, created anew on each room request. The room dialog reads it
	 * with the tapped position.
	 */
	private ArrayList<RoomListItem> roomList;
	/**
	 * Display size in pixels, read once in initScreen and used to size the sliding panels.
	 */
	private int windowsWidth;
	private int windowHeight;

	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.clearMemoryCache();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e(TAG, "requestCode:"+requestCode);
		// Needs data to be non-null, and the extra must equal the exact string "true".
		if (requestCode==Settings.LOGOUT_ID && data != null && data.getStringExtra("islogout").equals("true")) {
			new Builder(MainActivity.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getString(R.string.confirmation_message))
			.setMessage(getString(R.string.logout_text))
			.setPositiveButton(getString(R.string.yes_message),
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					logoutDo(true);
				}
			})
			.setNegativeButton(getString(R.string.no_message), null)
			.show();
		}else if(requestCode==GroupActivity.GROUPDESTROYSCREEN){
			getGroup();
		}
	}
	/**
	 * Signs the user out locally, then optionally on the server. Local state goes first: stored
	 * user data and recent chats in the database, the GCM registration and every preference key.
	 * Clearing preferences also removes "isFirst", so the welcome pager shows again on the next
	 * launch. With logoutFromApi false, used when another device holds the account, no request is
	 * sent.
	 */
	private void logoutDo(boolean logoutFromApi){
		db.deleteUserData();
		db.deleteAllRecentChat();
		GCMRegistrar.unregister(cntx);
		settingsEditor.clear();
		settingsEditor.commit();
		loadingDialog.show();
		if(logoutFromApi){
				// Posts the username to the logout API. status and message stay "" when any step
				// fails, so only a response whose STATUS is exactly "SUCCESS" leads to the process
				// kill.
				new Thread(){
					public void run() {
						Map<String,String> formParameters =new HashMap<String, String>();
						formParameters.put("username", name);
						String logoutRequest = null,message = "",status ="";
						try {
							logoutRequest = HttpUtilsPost.post(Constans.apiUserLogout,General.requestHeaders(), formParameters,null);
							JSONObject jsonResponse = new JSONObject(logoutRequest);
							status = jsonResponse.getString("STATUS");
							message = jsonResponse.getString("MESSAGE");
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}catch (ProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// interrupt() only sets this thread's own interrupt flag; the code
							// after it still runs and posts the result.
							interrupt();
							final String finalStatus = status;
							final String finalMessage = message;
							// The main thread runs this only after logoutDo has returned, so
							// finish() has already been called by then. The toast shows the
							// returned MESSAGE, which is empty on failure.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MainActivity.this, finalMessage, Toast.LENGTH_LONG).show();
									if(finalStatus.equals("SUCCESS")){
										// Takes and at once releases the shared wake lock, then
										// kills the app's own process, which ends every screen and
										// thread in it.
										WakeLocker.acquire(getApplicationContext());
										WakeLocker.release();
										int myPID = Process.myPid();
										Process.killProcess(myPID);
									}
								}
							});
						}
					};
				}.start();
		}
		// Runs without waiting for the logout request, so the screen closes at once in both modes.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constans.isMainScreenActive = true;

		if (!imageLoader.isInited()) {
			General.imageloaderInitiator(this);
		}
		cntx = this;
		setContentView(R.layout.user_listview);
		imageLoader.clearMemoryCache();
		dheinaImageLoader = new com.dheina.lazylist.ImageLoader(this);
		dheinaImageLoader.clearMemoryCache();
		initScreen();
	}

	/**
	 * Used on the timeline, left menu, friend, group and recent chat lists.
	 */
	private void setListViewDevider(ListView listView){
		// A 1px divider that fades from transparent at the right to grey at the left.
		int[] colors = {Color.TRANSPARENT, 0xFF888888,0xFF888888};
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		listView.setDivider(gd);
		listView.setDividerHeight(1);
	}

	/**
	 * Builds the whole screen and starts loading. Preferences and the identity fields are read
	 * before anything sends the username, and views from the menu layouts are looked up only after
	 * the panels are set. The GCM check can end the method early by logging out; then no data
	 * loads, the first-run welcome is skipped and initLeftMenu is not wired.
	 */
	private void initScreen(){
		streamTitleTextView = (TextView) findViewById(R.id.streamTitleTextView);
		expList = (ListView) findViewById(R.id.recentChatView);
		homeTimelineListView = (ListView) findViewById(R.id.homeTimelineListview);
		setListViewDevider(homeTimelineListView);
		// Tapping this image hides the friend-updates timeline that left menu row 5 shows.
		ImageView homeFriendList = (ImageView) findViewById(R.id.imageView7);
		homeFriendList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				homeTimelineListView.setVisibility(View.GONE);
			}
		});

		// One progress dialog shared by logout, friend loading, room joining and the menu actions.
		// The worker flows dismiss it when their request ends.
		loadingDialog = General.getDialogProgress(this);

		Intent i = getIntent();
		// Extras from the launching Intent take precedence; missing ones fall back to the stored
		// username and mail just below.
		name = i.getStringExtra("name");
		email = i.getStringExtra("email");

		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		settingsEditor = mSettings.edit();

		// Empty when nothing is stored, which the admin check treats as not an admin.
		isAdmin = mSettings.getString(Constans.USER_IS_ADMIN, "");

		if(name==null){
			name = mSettings.getString(Constans.USERNAME_KEY, null);
		}

		if(email==null){
			email = mSettings.getString(Constans.MAIL_KEY, null);
		}

		_fullName = mSettings.getString(Constans.FULLNAME_KEY, null);
		_password = mSettings.getString(Constans.PASSWORD_KEY, null);
		_gender = mSettings.getString(Constans.GENDER_KEY, null);
		myUserId = mSettings.getString(Constans.USER_ID_KEY, null);
		// Registration id saved earlier, or "" when none is saved, which skips the other-device
		// check further down.
		myRegId =  mSettings.getString(Constans.REGID_KEY, "");
		// Display width and height in pixels from the Display getters, read once here.
		windowsWidth=getWindow().getWindowManager().getDefaultDisplay().getWidth();
		windowHeight=getWindow().getWindowManager().getDefaultDisplay().getHeight();
		Log.i(TAG," windowsWidth : >"+windowsWidth);
		Log.i(TAG," windowHeight : >"+windowHeight);

		db = new ChatDatabaseHandler(this);

		// Small and normal screens keep a 100px gap, other sizes use half the width
		int defaultBagi =windowsWidth -(100);
		// Masks the size-class bits out of the screen layout flags so they can be compared with
		// the SCREENLAYOUT_SIZE constants.
		int screenSize = (getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK);
		if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			defaultBagi =windowsWidth-( windowsWidth/2);
		} else if(screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL
				&& screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL){
			// Reached for any size class other than small, normal and large, such as extra-large
			// or undefined.
			defaultBagi =windowsWidth-( windowsWidth/2);
		}

		leftSlideMenuImage = (ImageView) findViewById(R.id.gambarMenuKiri);
		leftSlideMenuImage.setOnClickListener(this);

		rightSlideMenuImage = (ImageView) findViewById(R.id.gambarMenuKanan);
		rightSlideMenuImage.setOnClickListener(this); 

		menu = new SlidingMenu(this);
		// LEFT_RIGHT enables a primary panel on the left and a secondary one on the right.
		// Full-screen touch mode lets a swipe anywhere on the content open them, and
		// SLIDING_CONTENT slides only the content view.
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setFadeEnabled(false);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.left_list);
		menu.setBehindWidth(defaultBagi);
		menu.setSecondaryMenu(R.layout.right_menu);
		shopImageView  = (ImageView) findViewById(R.id.shopImageView);
		shopImageView.setOnClickListener(this);

		final ImageView rightTvRadio = (ImageView) findViewById(R.id.rigthCategoryOnTvRadio);
		final ImageView rightVod = (ImageView) findViewById(R.id.rightCategoryOnVod);
		final ImageView rightLiveEvent = (ImageView) findViewById(R.id.rightLiveEventCategory);
		final LinearLayout rightTvRadioContentManager = (LinearLayout) findViewById(R.id.rightTvRadioContentManager);
		RelativeLayout vodCategoryHeader = (RelativeLayout) findViewById(R.id.vodCategoryHeader);
		RelativeLayout tvRadioStreamingCategoryHeader = (RelativeLayout) findViewById(R.id.tvRadioStreamingCategoryHeader);
		RelativeLayout liveStreamingCategoryHeader = (RelativeLayout) findViewById(R.id.liveStreamingCategoryHeader);
		// Toggles the TV and radio section of the right menu: it shows or hides the content and
		// swaps the arrow. The state is kept in rightTvRadioOn, so the next tap reverses it.
		tvRadioStreamingCategoryHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!rightTvRadioOn){
					rightTvRadioContentManager.setVisibility(View.VISIBLE);
					rightTvRadio.setImageResource(R.drawable.arrow_up);
					rightTvRadioOn = true;
				}else if(rightTvRadioOn){
					rightTvRadioContentManager.setVisibility(View.GONE);
					rightTvRadio.setImageResource(R.drawable.arrow_right);
					rightTvRadioOn = false;
				}
			}
		});

		final LinearLayout rightVodContentManager = (LinearLayout) findViewById(R.id.rightVodContentManager);
		// Same toggle for the VOD section, with its state in rightVodOn.
		vodCategoryHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!rightVodOn){
					rightVodContentManager.setVisibility(View.VISIBLE);
					rightVod.setImageResource(R.drawable.arrow_up);
					rightVodOn = true;
				}else if(rightVodOn){
					rightVodContentManager.setVisibility(View.GONE);
					rightVod.setImageResource(R.drawable.arrow_right);
					rightVodOn = false;
				}
			}
		});

		final LinearLayout rightLiveEventContentManager = (LinearLayout) findViewById(R.id.rightLiveEventContentManager);
		// Same toggle for the live event section, with its state in rightLiveEventOn.
		liveStreamingCategoryHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!rightLiveEventOn){
					rightLiveEventContentManager.setVisibility(View.VISIBLE);
					rightLiveEvent.setImageResource(R.drawable.arrow_up);
					rightLiveEventOn = true;
				}else if(rightLiveEventOn){
					rightLiveEventContentManager.setVisibility(View.GONE);
					rightLiveEvent.setImageResource(R.drawable.arrow_right);
					rightLiveEventOn = false;
				}
			}
		});

		leftListView = (ListView) findViewById(R.id.sidebar_list);
		setListViewDevider(leftListView);
		profileTitle = (TextView) findViewById(R.id.profile_title);
		// Shows the stored status text, or nothing when none is saved.
		profileTitle.setText(mSettings.getString(Constans.USER_STATUS_KEY, ""));
		profileName = (TextView) findViewById(R.id.profile_name);
		// Falls back to the username when no full name is stored.
		profileName.setText(mSettings.getString(Constans.USER_FULLNAME_KEY, name));

		userListView = (ListView) findViewById(R.id.contactlistview);
		setListViewDevider(userListView);

		// The friend adapter is created over an empty list so the list view can be bound before
		// any data arrives.
		userList = new ArrayList<UserItem>();
		userAdapter = new UserListAdapter(this,this, R.layout.smiles_user_listrow,userList,true);

		searchText = (EditText) findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchValidator());

		searchTextImage = (ImageView) findViewById(R.id.searchImage);
		// Acts only while a search is active: it clears the text and restores the full list and
		// the recent chat section. setText("") itself fires SearchValidator with empty text, which
		// already reloads the cached list. getUserList then loads the cache again and starts a new
		// server request.
		searchTextImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onSearch){
					searchText.setText("");
					onSearch = false;
					searchTextImage.setImageResource(R.drawable.addsearch);
					getUserList();
					expList.setVisibility(View.VISIBLE);
					recentChatLinearLayout.setVisibility(View.VISIBLE);
					streamTitleTextView.setVisibility(View.VISIBLE);
					recentChatArrow.setVisibility(View.VISIBLE);
				}
			}
		});
		final ImageView friendArrow = (ImageView) findViewById(R.id.imageView3);
		recentChatLinearLayout = (LinearLayout) findViewById(R.id.recentChatLinearLayout);
		imageView1 = (LinearLayout) findViewById(R.id.image_row);
		// Collapses or expands the friend list under its header, tracking the state in
		// friendsIsOpen.
		imageView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(friendsIsOpen){
					friendsIsOpen = false;
					userListView.setVisibility(View.GONE);
					friendArrow.setImageResource(R.drawable.arrow_down);
				}else{
					friendsIsOpen = true;
					userListView.setVisibility(View.VISIBLE);
					friendArrow.setImageResource(R.drawable.arrow_up);
				}
			}
		});

		recentChatArrow = (ImageView) findViewById(R.id.recentChatExpandedImageView);
		// Same collapse toggle for the recent chat list, tracked in recentChatIsOpen.
		recentChatLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(recentChatIsOpen ){
					recentChatIsOpen = false;
					recentChatArrow.setImageResource(R.drawable.arrow_down);
					expList.setVisibility(View.GONE);
				}else{
					recentChatIsOpen = true;
					recentChatArrow.setImageResource(R.drawable.arrow_up);
					expList.setVisibility(View.VISIBLE);
				}
			}
		});

		userListView.setAdapter(userAdapter);
		// Opens a private chat with the tapped friend. Chat receives the friend's username,
		// registration id, status, avatar, id and full name as extras.
		userListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				UserItem ui = userList.get(position);
				String regId = ui.regId;
				String friendName = ui.username;
				String status = ui.status;
				String userThumb = ui.avatar;
				String userId = ui.userId;
				String userFullName = ui.fullName;
				// A missing or empty regId means the friend cannot be reached for chat.
				if(regId == null || regId.equals("")){
					Toast.makeText(cntx, getString(R.string.user_logout_disc), Toast.LENGTH_LONG).show();
				}else
				{
					Intent i = new Intent(MainActivity.this, Chat.class);
					i.putExtra("userName", friendName);
					i.putExtra("regId", regId);
					i.putExtra("status", status);
					i.putExtra("thumb", userThumb);
					i.putExtra("id", userId);
					i.putExtra("fullname", userFullName);
					startActivity(i);
				}
			}
		});
		// A long press remembers the row and opens the action dialog for that friend. isBlock must
		// be non-null, because the dialog compares it with "false".
		userListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserItem ui = userList.get(position);
				selectedIndexOnList = position;
				final String relCode = ui.rel_code;
				final String friendName= ui.username;
				showFriendOptionDialog(friendName,relCode,ui.isBlock);
				// Returning true consumes the long press, so the row's tap does not open the chat too.
				return true;
			}
		});

		userAvatar = (ImageView) findViewById(R.id.user_avatar);
		// Own avatar URL from preferences, or "" when none is stored. Tapping the avatar opens the
		// user's own profile through onClick.
		String userAvatars =mSettings.getString(Constans.USER_AVATAR_KEY, "");
		imageLoader.displayImage(userAvatars, userAvatar,
				General.imageLoaderOption(),new AnimateFirstDisplayListener());
		userAvatar.setOnClickListener(this);

		//alert
		cd = new ConnectionDetector(getApplicationContext());

		// Only shows a warning; startup continues either way.
		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(MainActivity.this, "Internet Connection Error",
					"Please connect to working Internet connection", false);
		}

		// These GCMRegistrar checks throw if the device or the manifest cannot use GCM.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		// Listens for the display-message broadcast so that new messages refresh the recent chats.
		// It is registered before the other-device check can return early, so onDestroy has a
		// receiver to remove in that path too.
		registerReceiver(mHandleMessageReceiver,new IntentFilter("com.calvevo.googlecloudmessaging.DISPLAY_MESSAGE"));
		String regId = GCMRegistrar.getRegistrationId(this);
		// Captures the GCM id before the fallback below replaces an empty regId with the stored
		// one. The registration task therefore sends what GCMRegistrar reports.
		final String finalRegId= regId;
		// When the stored registration id differs from the one GCMRegistrar holds now, the account
		// is taken to be signed in elsewhere. logoutDo(false) clears local data and finishes
		// without calling the logout API. With no id stored yet there is nothing to compare.
		if (!myRegId.equals("") && !myRegId.equals(regId)) {
			Toast.makeText(this, R.string.another_device_login_title, Toast.LENGTH_LONG).show();
			logoutDo(false);
			return;
		} 
		// Same preference key as myRegId, read again.
		String prefRegId = mSettings.getString(Constans.REGID_KEY, "");
		// When GCM holds no id but one is stored, the stored id is used for the decision below.
		if(regId.equals("")){
			regId = prefRegId;
		}
		// With no id anywhere, asks GCM for a new registration; getUserList is not called in this
		// branch.
		if (regId.equals("") && prefRegId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			// If the server already knows the registration, friends load at once. Otherwise the
			// app registers with its server in the background and loads friends on the main thread
			// afterwards.
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				getUserList();
			} else {
				final MainActivity activity = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ServerUtilities.register(activity, name, email, finalRegId,_fullName,_password,_gender);
						// getUserList touches views, so it is posted to the main thread instead of
						// running inside doInBackground.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getUserList();
							}
						});
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}
				};
				mRegisterTask.execute(null, null, null);
			}
		}

		// Shows the welcome pager once. The "isFirst" flag is set before the pager starts, so
		// later launches skip it until logoutDo clears preferences.
		boolean isFirstTime = mSettings.getBoolean("isFirst", false);
		if(!isFirstTime){
			final SharedPreferences.Editor settingsE = mSettings.edit();
			settingsE.putBoolean("isFirst", true);
			settingsE.commit();
			final Intent welcomeScreen = new Intent(this,ViewPagerStyle1Activity.class);
			startActivity(welcomeScreen);
		}

		httpGet = HttpUtilGet.instance();

		RelativeLayout channelsCategoryHeader = (RelativeLayout) findViewById(R.id.channelsCategoryHeader);
		// Opens another installed app by its package name. When that app is missing,
		// getLaunchIntentForPackage returns null and its store page opens through ACTION_VIEW
		// instead.
		channelsCategoryHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent appStartIntent = cntx.getPackageManager().getLaunchIntentForPackage("com.lordetor.dibox");
				if (appStartIntent != null)
				{
				    startActivity(appStartIntent);
				}
				else {
				    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lordetor.dibox"));
				    startActivity(browserIntent);
				}
			}
		});

		// Wires the left menu's tap handler now; getFriendFromApi wires it again after each load.
		initLeftMenu();
	}

	/**
	 * Shows the VOD and channel galleries from a cached copy of the VOD JSON and refreshes that
	 * cache from the network. The cache file takes the last path segment of Constans.vodJsonApi: a
	 * URL ending in "/list.json" is cached as SMILES/list.json on external storage. When a cache
	 * exists, the network response is only saved for the next visit. This method is called from
	 * the configuration worker thread, so view work is posted with runOnUiThread.
	 */
	private void generateVODContent(){
		boolean isAlreadyGenerated = false;
		String[] parseUrl = Constans.vodJsonApi.split("/");
        String fileName = parseUrl[parseUrl.length - 1];
        final String localFilePath = Environment.getExternalStorageDirectory()
                + "/SMILES/" + fileName;
		if(FileUtils.fileExists(localFilePath)){
			final String  tmpMediaData = saveJson.getJSONCache(localFilePath, this) ;
			runOnUiThread(new Runnable() { public void run() { initVodLayout(tmpMediaData); } });
			isAlreadyGenerated = true;
		}
		// Copied into a final local so the anonymous thread can read it.
		final boolean isGenerate =isAlreadyGenerated;
		new Thread(){
			public void run() {
				String vodApiResponse = null;
				try {
					// On a server error the response stays null, so nothing is rendered or saved.
					vodApiResponse = httpGet.getData(Constans.vodJsonApi);
				} catch (ServerConnectinoException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}finally{
					interrupt();
					final String finalResponse = vodApiResponse;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty but non-null response still reaches initVodLayout when no
							// cache was shown.
							if(!isGenerate && finalResponse!=null){
								initVodLayout(finalResponse);
							}
							// Empty responses are not saved, which keeps any older cache.
							if(finalResponse!=null && !finalResponse.equals("")){
								saveJson.saveJson(localFilePath, finalResponse, cntx);
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Parses one JSON string twice, once into genre categories and once into channels, and binds
	 * each to its gallery. A tap opens VodDetailActivity with the item's movies, its title and
	 * vodAppCode as it stands at tap time.
	 */
	private void initVodLayout(String data){
		movieCategoryItems = GenreItems.fromJsonArrayString(data);
		channelItems = ChannelItems.fromJsonArrayString(data);
		ArrayList<GenreItems> vodList = new ArrayList<GenreItems>();
		final VodAdapter vodAdapter = new VodAdapter(this,
				R.layout.profilee_image_row, vodList);
		for(GenreItems vi : movieCategoryItems){
			vodAdapter.add(vi);
		}
		vodGalleryView = (Gallery) findViewById(R.id.vodGalleryView);
		vodGalleryView.setAdapter(vodAdapter);
		vodGalleryView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent vodDetailIntent = new Intent(cntx,VodDetailActivity.class);
				// The gallery position indexes movieCategoryItems, the list the adapter was filled
				// from.
				vodDetailIntent.putExtra("movies",movieCategoryItems.get(position).movies);
				vodDetailIntent.putExtra("title",movieCategoryItems.get(position).categoryName);
				vodDetailIntent.putExtra("appcode", vodAppCode);
				startActivity(vodDetailIntent);
			}
		});

		ArrayList<ChannelItems> channelList = new ArrayList<ChannelItems>();
		final ChannelAdapter channelAdapter = new ChannelAdapter(this,
				R.layout.profilee_image_row, channelList);
		for(ChannelItems ci : channelItems){
			channelAdapter.add(ci);
		}
		channelGalleryView = (Gallery) findViewById(R.id.channelGalleryView);
		channelGalleryView.setAdapter(channelAdapter);
		channelGalleryView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent vodDetailIntent = new Intent(cntx,VodDetailActivity.class);
				vodDetailIntent.putExtra("movies",channelItems.get(position).movies);
				vodDetailIntent.putExtra("title",channelItems.get(position).channelName);
				vodDetailIntent.putExtra("appcode", vodAppCode);
				startActivity(vodDetailIntent);
			}
		});
	}

	/**
	 * Fetches the app configuration on a worker thread and stores APP_CODE in vodAppCode. On a
	 * server or JSON error vodAppCode keeps its earlier value. The finally step starts
	 * generateVODContent from this same worker thread, whatever the outcome.
	 */
	private void getAppsConfiguration(){
		new Thread(){
			public void run() {
				try {
					String appsConfig = httpGet.getData(Constans.smilesVodApiConfig);
					JSONObject appJsonObject = new JSONObject(appsConfig);
					vodAppCode = appJsonObject.getString("APP_CODE");
				} catch (ServerConnectinoException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
				finally{
					interrupt();
					generateVODContent();
				}
			}
		}.start();
	}

	/**
	 * Same cache-then-network pattern as generateVODContent, for the live TV, radio and event JSON
	 * cached under the last path segment of Constans.liveJsonAPI. It runs on the main thread,
	 * posted from getRoom, so cached data is rendered directly. The posted result step calls
	 * getAppsConfiguration in every case, continuing the loading chain.
	 */
	private void generateTvRadioContent(){
		boolean isAlreadyGenerate = false;
		String[] parseUrl = Constans.liveJsonAPI.split("/");
        String fileName = parseUrl[parseUrl.length - 1];
        final String localFilePath = Environment.getExternalStorageDirectory()
                + "/SMILES/" + fileName;
		if(FileUtils.fileExists(localFilePath)){
			String tmpMediaData = saveJson.getJSONCache(localFilePath, this);
			initMediaLayout(tmpMediaData);
			isAlreadyGenerate = true;
		}
		final boolean isGenerate = isAlreadyGenerate;
		new Thread(){
			@Override
			public void run() {
				String tvRadioApiResponse = null;
				try {
					tvRadioApiResponse = httpGet.getData(Constans.liveJsonAPI);
				} catch (ServerConnectinoException e) {
					e.printStackTrace();
				}finally{
					interrupt();
					final String finalMediaData = tvRadioApiResponse;
					runOnUiThread(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							// Renders the network data only when no cache was shown.
							if(finalMediaData!=null && !isGenerate){
								initMediaLayout(finalMediaData);
							}
							if(finalMediaData!=null && !finalMediaData.equals("")){
								saveJson.saveJson(localFilePath, finalMediaData, cntx);
							}
							getAppsConfiguration();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Parses one JSON string into TV channels, radio stations and live events and binds each list
	 * to its gallery. TV and event taps open StreamingActivity with the stream URL and title.
	 * Radio taps open AudioStreamActivity with title, thumbnail, description and URL. The handlers
	 * read tvItems, radioItems and eventItems by position, so each field must match its adapter.
	 */
	private void initMediaLayout(String data){
		tvItems = TvItems.fromJsonArrayString(data);
		radioItems = RadioItems.fromJsonArrayString(data);
		eventItems = EventItems.fromJsonArrayString(data);
		ArrayList<TvItems> tvList = new ArrayList<TvItems>();
		final TvAdapter tvAdapter = new TvAdapter(this,
				R.layout.profilee_image_row, tvList);
		for(TvItems ti : tvItems){
			tvAdapter.add(ti);
		}
		tvGallery = (Gallery) findViewById(R.id.tvGalleryView);
		tvGallery.setAdapter(tvAdapter);
		tvGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent gotoVideoViewIntent = new Intent(cntx, StreamingActivity.class);
				gotoVideoViewIntent.putExtra("url",tvItems.get(position).streamUrl);
				gotoVideoViewIntent.putExtra("title",tvItems.get(position).tvName);
				startActivity(gotoVideoViewIntent);
			}
		});

		ArrayList<RadioItems> radioList = new ArrayList<RadioItems>();
		final RadioAdapter radioAdapter = new RadioAdapter(this,
				R.layout.profilee_image_row, radioList);
		for(RadioItems ri : radioItems){
			radioAdapter.add(ri);
		}
		radioGallery = (Gallery) findViewById(R.id.radioGalleryView);
		radioGallery.setAdapter(radioAdapter);
		radioGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent ir = new Intent(cntx, AudioStreamActivity.class);
				ir.putExtra("title",radioItems.get(position).radioName);
				ir.putExtra("thumb",radioItems.get(position).radioThumb);
				ir.putExtra("desc",radioItems.get(position).radioDescription);
				ir.putExtra("url",radioItems.get(position).streamUrl);
				startActivity(ir);
			}
		});

		ArrayList<EventItems> eventList = new ArrayList<EventItems>();
		final EventAdapter eventAdapter = new EventAdapter(this,
				R.layout.profilee_image_row, eventList);
		for(EventItems ei : eventItems){
			eventAdapter.add(ei);
		}
		eventGallery = (Gallery) findViewById(R.id.eventGalleryView);
		eventGallery.setAdapter(eventAdapter);
		eventGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent gotoVideoViewIntent = new Intent(cntx, StreamingActivity.class);
				gotoVideoViewIntent.putExtra("url",eventItems.get(position).streamUrl);
				gotoVideoViewIntent.putExtra("title",eventItems.get(position).eventName);
				startActivity(gotoVideoViewIntent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// unregisterReceiver throws when the receiver is not registered. The catch logs any
		// exception so the remaining cleanup still runs.
		try{
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		}catch(Exception e){
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		dheinaImageLoader.clearMemoryCache();
		// Reset only here, matching the set in onCreate.
		Constans.isMainScreenActive = false;
		super.onDestroy();
	}

	/**
	 * Loads friends in two steps. When the cache file exists, its JSON is shown at once, and
	 * getFriendFromApi(true) refreshes it without a loading dialog. With no cache,
	 * getFriendFromApi(false) shows the dialog until the request ends. The counter shows the
	 * adapter count right away, 0 without a cache, and is updated after the request.
	 */
	private void getUserList(){
		String friendData = null;
		if(FileUtils.fileExists(userListLocalFilePath)){
			friendData =  saveJson.getJSONCache(userListLocalFilePath, this) ;
		}
		if(friendData!=null){
			userItems = UserItem.fromJsonArrayString(friendData);
			userAdapter.clear();
			for(UserItem ui : userItems){
				userAdapter.add(ui);
			}
			userAdapter.notifyDataSetChanged();
			// Resizes the friend list to fit its rows after the adapter changes.
			General.setListViewHeightBasedOnChildren(userListView,this,70);
			getFriendFromApi(true);
		}else{
			getFriendFromApi(false);
		}
		userCounter = (TextView) findViewById(R.id.contactCounterTextView);
		userCounter.setText("("+ String.valueOf(userAdapter.getCount()) +")");
	}

	/**
	 * Posts the username, page and limit to the friend-list API on a worker thread, saves the raw
	 * response and refills the adapter on the main thread. Both posts go to the main thread queue
	 * in order, so the list is refilled before the finally step reads its count. The finally step
	 * runs after success or failure: it dismisses the dialog, starts getGroup and rebuilds the
	 * recent chats and both menus.
	 */
	private void getFriendFromApi(final boolean alreadyLoad){
		if(!alreadyLoad){
			loadingDialog.show();
		}
		new Thread(){
			@Override
			public void run() {
				Map<String,String> formParameters =new HashMap<String, String>();
				formParameters.put("username", name);
				formParameters.put("page", page);
				formParameters.put("limit", limit);
				// limit grows by 8 on the worker thread after the request map already holds the
				// old value: 1000 is sent now and 1008 next time.
				limit = String.valueOf(Integer.valueOf(limit)+8);

				try {
					final String friendListRequest = HttpUtilsPost.post(Constans.apiFriendList,General.requestHeaders(), formParameters,null);
					// The raw response is cached before it is parsed, so getUserList and the
					// search reset read exactly what the server returned.
					saveJson.saveJson(userListLocalFilePath, friendListRequest, cntx);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							userItems = UserItem.fromJsonArrayString(friendListRequest);
							userAdapter.clear();
							for(UserItem ui : userItems){
								userAdapter.add(ui);
							}

							userAdapter.notifyDataSetChanged();
							mNewAdapter.notifyDataSetChanged();
						}
					});
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					interrupt();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
							// Starts getGroup, the next step of the loading chain.
							getGroup();
							userCounter.setText("("+ String.valueOf(userAdapter.getCount()) +")");
							General.setListViewHeightBasedOnChildren(userListView,cntx,70);

							setRecentChat();
							// Rewires the left menu handler and requests fresh menu data each time
							// the friend request ends.
							initLeftMenu();
							setLeftAndRightMenuAdapter();
						}
					});
				}
			};
		}.start();
	}

	private void geserListView(){
		if(windowsWidth==768&& windowHeight==976){

		}
		if(windowsWidth==720&& windowHeight==1184){

		}
		if(windowsWidth==800){

		}
		if(windowsWidth==720 &&windowHeight==1280){

		}

		if(windowsWidth==800 && windowHeight==1232){

		}

		if(windowsWidth==800 && windowHeight==1280){

		}

		if(windowsWidth==600 && windowHeight==976 ){

		}

		if(windowsWidth==230 && windowHeight==320){

		}

		Animation animation = new TranslateAnimation(0,0,0,0);
		animation.setDuration(300);

	}
	@Override
	protected void onResume() {
		super.onResume();
		setLeftAndRightMenuAdapter();
	}

	@Override
	public void onClick(View v) {
		if(v==shopImageView){

		}
		else if(v==leftSlideMenuImage){
			menu.showMenu();
		}else if (v == rightSlideMenuImage){
			menu.showSecondaryMenu();
		}else if (v==userAvatar) {
			Bundle clipBundle = new Bundle();
			clipBundle.putString("username", name);
			clipBundle.putString("targetname",name );
			Intent i = new Intent(MainActivity.this,
					ViewProfile.class);
			i.putExtra("profile_data", clipBundle);
			startActivity(i);
		}
	}

	/**
	 * Fetches the room list on a worker thread and fills a new roomListAdapter there; getRoomList
	 * shows that adapter later. roomItems keeps the parsed list in a static field. The finally
	 * step starts generateTvRadioContent on the main thread after success or failure.
	 */
	private void getRoom(){
		new Thread(){
			@Override
			public void run() {
				Map<String,String> roomParameters =new HashMap<String, String>();
				roomParameters.put("username", name);
				try {
					String getRoomListResponse = HttpUtilsPost.post(Constans.apiGetRoomList,General.requestHeaders(), roomParameters,null);
					roomList = new ArrayList<RoomListItem>();
					roomListAdapter = new  RoomListAdapter(MainActivity.this,MainActivity.this, R.layout.room_list_row, roomList);
					roomItems = RoomListItem.fromJsonArrayString(getRoomListResponse);
					for(RoomListItem ui : roomItems){
						roomListAdapter.add(ui);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							generateTvRadioContent();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Shows the loaded rooms in a dialog when getRoom has found at least one, and a toast
	 * otherwise. Picking a room closes the dialog, and goToRoom then checks whether the room has
	 * space. maxMember must be a numeric string, because Integer.valueOf parses it.
	 */
	private void getRoomList(){
		if(roomItems != null && roomItems.size()>0){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.right_menu_action);
					final ListView actionList=(ListView) dialog.findViewById(R.id.rightMenuActionList);
					actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					actionList.setAdapter(roomListAdapter);
					actionList.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos,
								long id) {
							RoomListItem rli = roomList.get(pos);
							String roomId = rli.id;
							String roomName = rli.roomName;
							String roomDesc = rli.roomDesc;
							String thumbnail = rli.roomThumbnail;
							int maxMember = Integer.valueOf(rli.maxMember);
							goToRoom(roomId, maxMember,roomName,roomDesc,thumbnail);
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}else{

			Toast.makeText(this, "there is no room active", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the user's groups on a worker thread and builds groupListAdapter there. On the main
	 * thread, the group list, its counter, its tap handler and the header toggle are set up only
	 * when an adapter exists. A failed request leaves the adapter from the last successful one, or
	 * none. getRoom then continues the chain in every case.
	 */
	private void getGroup(){
		new Thread(){
			@Override
			public void run() {
				Map<String,String> groupParameters =new HashMap<String, String>();
				groupParameters.put("username", name);
				try {
					String getGroupListResponse = HttpUtilsPost.post(Constans.apiListOfGroup,General.requestHeaders(), groupParameters,null);
					groupList = new ArrayList<GroupListItem>();
					groupListAdapter = new GroupListAdapter(MainActivity.this,MainActivity.this, R.layout.room_list_row, groupList);
					groupItems = GroupListItem.fromJsonArrayString(getGroupListResponse);
					for(GroupListItem ui : groupItems){
						groupListAdapter.add(ui);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					interrupt();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(groupListAdapter!=null){
								final ListView groupListView = (ListView) findViewById(R.id.grouplistview);
								setListViewDevider(groupListView);
								groupListView.setAdapter(groupListAdapter);
								General.setListViewHeightBasedOnChildren(groupListView, cntx,60);
								TextView groupCounter = (TextView) findViewById(R.id.groupsCounterTextView);
								groupCounter.setText("("+ String.valueOf(groupListAdapter.getCount()) +")");

								// Opens the group for a result, so returning from it reloads the
								// groups through onActivityResult.
								groupListView.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										GroupListItem rli = groupList.get(position);
										Intent i = new Intent(MainActivity.this, GroupActivity.class);
										i.putExtra("groupId", rli.groupid);
										i.putExtra("groupName", rli.groupName);
										i.putExtra("groupDesc", rli.groupDesc);
										i.putExtra("thumbnail", "");
										startActivityForResult(i, GroupActivity.GROUPDESTROYSCREEN);
									}
								});
								final ImageView groupArrow = (ImageView) findViewById(R.id.imageView10);
								imageView4 = (LinearLayout) findViewById(R.id.imageView4);
								// Collapses or expands the group list. The listener is replaced on
								// each reload, but the groupIsOpen flag keeps its value.
								imageView4.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if(groupIsOpen){
											groupIsOpen = false;
											groupListView.setVisibility(View.GONE);
											groupArrow.setImageResource(R.drawable.arrow_down);
										}else{
											groupIsOpen = true;
											groupListView.setVisibility(View.VISIBLE);
											groupArrow.setImageResource(R.drawable.arrow_up);
										}
									}
								});
							}
							getRoom();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Shows the loaded groups in a dialog, as getRoomList does for rooms, and picking one opens
	 * GroupActivity for a result. It expects getGroup to have parsed groupItems already.
	 */
	private void getGroupList(){
		if(groupItems.size()>0){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.right_menu_action);
					final ListView actionList=(ListView) dialog.findViewById(R.id.rightMenuActionList);
					actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					actionList.setAdapter(groupListAdapter);
					actionList.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos,
								long id) {
							GroupListItem rli = groupList.get(pos);
							Intent i = new Intent(MainActivity.this, GroupActivity.class);
							i.putExtra("groupId", rli.groupid);
							i.putExtra("groupName", rli.groupName);
							i.putExtra("groupDesc", rli.groupDesc);
							i.putExtra("thumbnail", "");
							startActivityForResult(i, GroupActivity.GROUPDESTROYSCREEN);
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, "there is no room active", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Checks room capacity before joining: it fetches the member list for roomId and counts the
	 * members. The room opens only while the count is below maxMember; with maxMember 10, nine
	 * members let the user in and ten show the no-space toast. The loading dialog is dismissed in
	 * the finally step after success or failure.
	 */
	private void goToRoom(final String roomId,final int maxMember,final String roomName,final String roomDesc,final String thumbnail){
		loadingDialog.show();
		new Thread(){
			@Override
			public void run() {
				Map<String,String> roomParameters =new HashMap<String, String>();
				roomParameters.put("username", name);
				roomParameters.put("room_id", roomId);
				try {
					String getRoomMemberResponse = HttpUtilsPost.post(Constans.apiGetRoomMember,General.requestHeaders(), roomParameters,null);
					final List<RoomMemberItem> roomMembers = RoomMemberItem.fromJsonArrayString(getRoomMemberResponse);
					int count = 0;
					// Counts the parsed members by iterating, since only their number is needed.
					for(@SuppressWarnings("unused") RoomMemberItem item : roomMembers){
						count++;
					}
					if(count<maxMember){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainActivity.this, "Join the room", Toast.LENGTH_SHORT).show();
								Intent i = new Intent(MainActivity.this, RoomActivity.class);
								i.putExtra("roomId", roomId);
								i.putExtra("roomName", roomName);
								i.putExtra("roomDesc", roomDesc);
								i.putExtra("thumbnail", thumbnail);
								startActivity(i);
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainActivity.this, "space NOT available for new member", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					interrupt();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
						}
					});
				}
			}
		}.start();
	}
	/**
	 * Handles taps on the left menu by row position, and each tap first closes the menu. Rows 1,
	 * 2, 3 and 7 read JSON that setLeftAndRightMenuAdapter stored in DataAdapter's static fields,
	 * so they depend on that fetch having finished. Row 4 and positions above 13 do nothing.
	 */
	private void initLeftMenu(){
		leftListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				menu.showContent();
				switch (position) {
				case 0:
					final Intent searchContact = new Intent(MainActivity.this,SearchContact.class);
					startActivity(searchContact);
					break;
				case 1: // Incoming friend requests
					// Expects a JSON object with STATUS and a DATA array. A STATUS other than
					// SUCCESS, or JSON that cannot be parsed, shows the no-request toast.
					if(DataAdapter._requestData != null){
						try {
							JSONObject jsonResponse = new JSONObject(DataAdapter._requestData);
							if(jsonResponse.getString("STATUS").trim().equalsIgnoreCase("SUCCESS")){
								JSONArray users = new JSONArray(jsonResponse.getString("DATA"));
								// Four arrays are filled in step by index, so position i in the
								// dialog list maps to the same request in each of them.
								final String[] friendRequestrelCodeList = new String[users.length()];
								final String[] friendRequestUserNameList = new String[users.length()];
								final String[] friendRequestFullNameList = new String[users.length()];
								final String[] friendAvatar = new String[users.length()];
								for(int i = 0 ;i < users.length(); i++){
									JSONObject jObj = users.getJSONObject(i);
									String relCode = jObj.getString("rel_code");
									String userName = jObj.getString("username");
									String fullName = jObj.getString("fullname");
									String avatar = jObj.getString("avatar");
									friendRequestrelCodeList[i] = relCode;
									friendRequestUserNameList[i] = userName;
									friendRequestFullNameList[i] = fullName;
									friendAvatar[i] = avatar;
								}
								final Dialog dialog = new Dialog(MainActivity.this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.right_menu_action);
								dialog.setTitle("Friend Request List");
								final ListView actionList=(ListView) dialog.findViewById(R.id.rightMenuActionList);
								actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
								actionList.setAdapter(new ArrayAdapter(MainActivity.this, R.layout.listview_list, friendRequestFullNameList));
								dialog.show();
								actionList.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											final int position, long id) {
										final Dialog dialogConf = new Dialog(MainActivity.this);
										dialogConf.setContentView(R.layout.friend_request_dialog);
										dialogConf.setTitle("Friend Request");
										dialogConf.show();
										TextView friendRequestName = (TextView) dialogConf.findViewById(R.id.friendRequestName);
										friendRequestName.setText(friendRequestFullNameList[position]);
										Button acceptButton = (Button) dialogConf.findViewById(R.id.friendRequestAcceptButton);
										Button ignoreButton = (Button) dialogConf.findViewById(R.id.friendRequestIgnoreButton);
										Button blockButton = (Button) dialogConf.findViewById(R.id.friendRequestBlockButton);
										final ImageView friendRequestAvatar = (ImageView) dialogConf.findViewById(R.id.friendRequestAvatar);
										final ProgressBar progressBar1 = (ProgressBar) dialogConf.findViewById(R.id.progressBar1);
										// Downloads the requester's avatar off the main thread.
										// Only an HTTP 200 response is decoded and shown;
										// otherwise the progress bar keeps spinning.
										new Thread(){
											@Override
											public void run() {
												final Bitmap bitmap;
												try {
													URL url = new URL(friendAvatar[position].trim());
													URLConnection conn = url.openConnection();
													final HttpURLConnection httpConn = (HttpURLConnection)conn;
													httpConn.setRequestMethod("GET");
													httpConn.connect();
													if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
														InputStream inputStream = httpConn.getInputStream();
														bitmap = BitmapFactory.decodeStream(inputStream);
														inputStream.close();
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																progressBar1.setVisibility(View.GONE);
																friendRequestAvatar.setImageBitmap(bitmap);
																friendRequestAvatar.setVisibility(View.VISIBLE);
															}
														});
													}
												} catch (MalformedURLException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}finally{
													interrupt();
												}
											}
										}.start();
										blockButton.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												loadingDialog.show();
												// Blocks the requester by passing the rel_code with
												// block "Y". Any error becomes a "Failed:" message
												// for the toast, and the menu data is reloaded
												// afterwards.
												new Thread(){
													@Override
													public void run() {
														String block = "Y";
														String blockResponseStatus = null;
														String  relCode  = friendRequestrelCodeList[position];
														try {
															blockResponseStatus = General.blockFriend(MainActivity.this,name,relCode,block);
														} catch (MalformedURLException e) {
															blockResponseStatus = "Failed:"+e.getMessage();
															e.printStackTrace();
														}catch (ProtocolException e) {
															blockResponseStatus = "Failed:"+e.getMessage();
															e.printStackTrace();
														} catch (IOException e) {
															blockResponseStatus = "Failed:"+e.getMessage();
															e.printStackTrace();
														} catch (JSONException e) {
															blockResponseStatus = "Failed:"+e.getMessage();
															e.printStackTrace();
														}finally{
															interrupt();
															final String  status = blockResponseStatus;
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	Toast.makeText(MainActivity.this, status, Toast.LENGTH_LONG).show();
																	loadingDialog.dismiss();
																	setLeftAndRightMenuAdapter();
																}
															});
														}
													}
												}.start();
												dialogConf.dismiss();
											}
										});

										ignoreButton.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dialogConf.dismiss();
											}
										});

										acceptButton.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Approves the request by rel_code. After a readable
												// response, the status and message are shown, and
												// both the friend list and the menu data reload.
												new Thread(){
													@Override
													public void run() {
														Map<String,String> formParameters = new HashMap<String,String>();
														formParameters.put("username", name);
														formParameters.put("rel_code",friendRequestrelCodeList[position]);
														try {
															String approveRequest = HttpUtilsPost.post(Constans.apiFriendApprove,General.requestHeaders(), formParameters,null);
															JSONObject jsonResponse = new JSONObject(approveRequest);
															final String finalStatus = jsonResponse.getString("STATUS");
															final String finalMessage = jsonResponse.getString("MESSAGE");
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	Toast.makeText(MainActivity.this, finalStatus+":"+finalMessage, Toast.LENGTH_LONG).show();
																	getUserList();
																	setLeftAndRightMenuAdapter();
																}
															});
														} catch (MalformedURLException e) {
															e.printStackTrace();
														} catch (ProtocolException e) {
															e.printStackTrace();
														}catch (IOException e) {
															e.printStackTrace();
														}catch (JSONException e) {
															e.printStackTrace();
														}finally{
															dialogConf.dismiss();
															interrupt();
														}
													}
												}.start();
											}
										});
										// Closing the list dialog leaves the per-request dialog
										// open.
										dialog.dismiss();
									}
								});
							}else {
								Toast.makeText(MainActivity.this, "There is no friend request.",Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(MainActivity.this,"There is no friend request.",Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
					break;
				// Lists the requests the user has sent, read from DataAdapter._myRequestData. A
				// tap closes the dialog and opens that user's profile.
				case 2:
					if(DataAdapter._myRequestData != null){
						final ArrayList<UserItem> arrReqList = new ArrayList<UserItem>();
						List<UserItem> myRequestItems = UserItem.fromJsonArrayString(DataAdapter._myRequestData);
						final UserListAdapter myRequestAdapter = new UserListAdapter(MainActivity.this,MainActivity.this, R.layout.smiles_user_listrow, arrReqList,true);
						for(UserItem ui : myRequestItems){
							myRequestAdapter.add(ui);
						}
						myRequestAdapter.notifyDataSetChanged();
						final Dialog myRequestDialog = new Dialog(MainActivity.this); 
						myRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						myRequestDialog.setContentView(R.layout.general_listview);
						ListView requestList = (ListView) myRequestDialog.findViewById(R.id.listView1);
						requestList.setBackgroundColor(Color.WHITE);
						requestList.setAdapter(myRequestAdapter);
						requestList.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								myRequestDialog.dismiss();
								UserItem item = arrReqList.get(position);
								Bundle clipBundle = new Bundle();
								clipBundle.putString("username", name);
								clipBundle.putString("targetname", item.username);
								clipBundle.putString("regId", item.regId);
								Intent i = new Intent(MainActivity.this,ViewProfile.class);
								i.putExtra("profile_data", clipBundle);
								startActivity(i);
							}
						});
						myRequestDialog.show();
					}
					break;
				// Lists blocked users. The click handler is attached either way, but the dialog
				// appears only when the parsed list is non-empty.
				case 3:
					if(DataAdapter._friendsBlockList != null){
						final Dialog dialog = new Dialog(MainActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.right_menu_action);
						final ListView actionList=(ListView) dialog.findViewById(R.id.rightMenuActionList);
						final ArrayList<UserBlokedItem> userBlockedList = new ArrayList<UserBlokedItem>();
						final  UserBlockedListAdapter userBlockedAdapter = new UserBlockedListAdapter(MainActivity.this,MainActivity.this, R.layout.contactlistcontact, userBlockedList);
						actionList.setAdapter(  userBlockedAdapter);
						final List<UserBlokedItem> userItems = UserBlokedItem.fromJsonArrayString(DataAdapter._friendsBlockList);
						userBlockedAdapter.clear();
						for(UserBlokedItem ui : userItems){
							userBlockedAdapter.add(ui);
						}
						userBlockedAdapter.notifyDataSetChanged();
						actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						if(userItems.size()>0){
							dialog.show();
						}else {
							Toast.makeText(MainActivity.this, "There is no friend blocked.",Toast.LENGTH_LONG).show();
						}
						actionList.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								UserBlokedItem item = userBlockedList.get(position);
								Bundle clipBundle = new Bundle();
								clipBundle.putString("username", name);
								clipBundle.putString("targetname", item.username);
								clipBundle.putString("regId", item.regId);
								Intent i = new Intent(MainActivity.this, ViewProfile.class);
								i.putExtra("profile_data", clipBundle);
								startActivity(i);
								dialog.dismiss();
							}
						});
					}else{
						Toast.makeText(MainActivity.this, "There is no friend blocked.",Toast.LENGTH_LONG).show();
					}
					break;
				// Loads friend updates into the home timeline. The timeline appears only when at
				// least one update arrived; the back key, row 6 or the imageView7 tap hide it
				// again.
				case 5:
					loadingDialog.show();
					new Thread(){
						@Override
						public void run() {
							Map<String,String> updatesParameters =new HashMap<String, String>(); 
							updatesParameters.put("username", name);
							try {
								String  friendsUpdateRequest = HttpUtilsPost.post(Constans.apiFriendUpdates,General.requestHeaders(), updatesParameters,null);
								final ArrayList<UserUpdatesItem> userUpdatesList = new ArrayList<UserUpdatesItem>();
								final  UserUpdatesListAdapter userUpdatesAdapter = new UserUpdatesListAdapter(MainActivity.this,MainActivity.this, R.layout.private_friendlist, userUpdatesList);
								final List<UserUpdatesItem> userItems = UserUpdatesItem.fromJsonArrayString(friendsUpdateRequest);
								userUpdatesAdapter.clear();
								int count =0;
								for(UserUpdatesItem ui : userItems){
									userUpdatesAdapter.add(ui);
									count++;
								}
								final int finalCount = count;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(finalCount>0){
											homeTimelineListView.setAdapter(userUpdatesAdapter);
											homeTimelineListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
											userUpdatesAdapter.notifyDataSetChanged();
											General.setListViewHeightBasedOnChildren(homeTimelineListView,cntx,70);
											homeTimelineListView.setVisibility(View.VISIBLE);
											homeTimelineListView.setOnItemClickListener(new OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> parent,
														View view, int position, long id) {
													UserUpdatesItem item = userUpdatesList.get(position);
													Bundle clipBundle = new Bundle();
													clipBundle.putString("username", name);
													clipBundle.putString("targetname", item.username);
													clipBundle.putString("regId", item.regId);
													Intent i = new Intent(MainActivity.this, ViewProfile.class);
													i.putExtra("profile_data", clipBundle);
													startActivity(i);
												}
											});
										}
									}
								});
							} catch (MalformedURLException e) {
								Log.e(getClass().getSimpleName(), "friendsUpdateRequest:"+e.getMessage());
								e.printStackTrace();
							}catch (ProtocolException e) {
								Log.e(getClass().getSimpleName(), "friendsUpdateRequest:"+e.getMessage());
								e.printStackTrace();
							}catch (IOException e) {
								Log.e(getClass().getSimpleName(), "friendsUpdateRequest:"+e.getMessage());
								e.printStackTrace();
							}finally{
								interrupt();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
									}
								});
							}
						}
					}.start();
					break;
				case 6:
					homeTimelineListView.setVisibility(View.GONE);
					break;
				// Lists profile visitors from DataAdapter._visitorsData in the same way as the
				// blocked list.
				case 7:
					if(DataAdapter._visitorsData!= null){
						final Dialog dialog = new Dialog(MainActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.right_menu_action);
						final ListView actionList=(ListView) dialog.findViewById(R.id.rightMenuActionList);
						final ArrayList<UserVisitsItem> userVisitsList = new ArrayList<UserVisitsItem>();
						final  UserVisitsListAdapter userVisitsAdapter = new UserVisitsListAdapter(MainActivity.this, MainActivity.this, R.layout.contactlistcontact, userVisitsList);
						actionList.setAdapter(  userVisitsAdapter);
						final List<UserVisitsItem> userItems = UserVisitsItem.fromJsonArrayString(DataAdapter._visitorsData);
						userVisitsAdapter.clear();
						int count = 0;
						for(UserVisitsItem ui : userItems){
							userVisitsAdapter.add(ui);
							count++;
						}
						userVisitsAdapter.notifyDataSetChanged();
						actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						if(count>0){
							dialog.show();
						}else{
							Toast.makeText(MainActivity.this, "There is no friend visit.",Toast.LENGTH_LONG).show();
						}
						actionList.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								UserVisitsItem item = userVisitsList.get(position);
								Bundle clipBundle = new Bundle();
								clipBundle.putString("username", name);
								clipBundle.putString("targetname", item.username);
								clipBundle.putString("regId", item.regId);
								Intent i = new Intent(MainActivity.this, ViewProfile.class);
								i.putExtra("profile_data", clipBundle);
								startActivity(i);
								dialog.dismiss();
							}
						});
					}else{
						Toast.makeText(MainActivity.this, "There is no friend visit.",Toast.LENGTH_LONG).show();
					}
					break;
				case 8:
					menu.showContent();
					final Intent adminNotifIntent = new Intent(MainActivity.this,
							AdminNotification.class);
					startActivity(adminNotifIntent);
					break;
				case  9:
					getRoomList();
					break;
				// Sends a broadcast to friends and records it locally. The text gets
				// Constans.isBroadcastMessage appended and goes to General.broadcastMessage. On
				// success, one private chat entry per friend in userItems is written with a
				// timestamp. The toast shows "message sent" unless a request error replaced it.
				case 10:
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.broadcast_message);
					dialog.show();
					final EditText broadcastText = (EditText) dialog.findViewById(R.id.broadcastText);
					Button sendBroadcastButton = (Button) dialog.findViewById(R.id.sendButton);
					sendBroadcastButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final String textMessage = broadcastText.getText().toString().trim();
							dialog.dismiss();
							loadingDialog.show();
							new Thread(){
								String sent = "message sent";
								@Override
								public void run() {
									try {
										String finalMessage = textMessage+Constans.isBroadcastMessage;

										String broadcastRequest = General.broadcastMessage(finalMessage);
										Log.i(TAG, "broadcastRequest:"+broadcastRequest);
										Calendar c = Calendar.getInstance();
										// Calendar.MONTH counts from 0, so 1 is added: the third
										// month is written as "03". The fields are zero-padded to two
										// digits: hour 7 gives "07".
										String mYear = String.valueOf(c.get(Calendar.YEAR));
										String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
										String mDay =String.valueOf(c.get(Calendar.DAY_OF_MONTH));
										String mHour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
										String mMinutes = String.valueOf(c.get(Calendar.MINUTE));
										String mSecond = String.valueOf(c.get(Calendar.SECOND));

										if(mYear.length()==1){
											mYear = "0"+mYear;
										}

										// Builds year-month-day hour:minute:second, with every
										// part after the year zero-padded to two digits; minute 5
										// becomes "05".
										String currentLocalDate = mYear+"-"+(mMonth.length()==1 ? "0"+mMonth:mMonth)+"-"+(mDay.length()==1 ? "0"+mDay:mDay)+" "+(mHour.length()==1 ? "0"+mHour:mHour)+":"+(mMinutes.length()==1 ? "0"+mMinutes:mMinutes)+":"+(mSecond.length()==1 ? "0"+mSecond:mSecond);
										// Reached only after the broadcast request returned, so a
										// failed request records no chats.
										for(UserItem ui : userItems){
											db.addChat(name, ui.username, finalMessage, currentLocalDate, "", Constans.privateChatType);
										}
									} catch (MalformedURLException e) {
										sent = "Failed:"+e.getMessage();
										e.printStackTrace();
									} catch (ProtocolException e) {
										sent = "Failed:"+e.getMessage();
										e.printStackTrace();
									} catch (IOException e) {
										sent = "Failed:"+e.getMessage();
										e.printStackTrace();
									}finally{
										interrupt();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												dialog.dismiss();
												Toast.makeText(MainActivity.this, sent, Toast.LENGTH_SHORT).show();
												loadingDialog.dismiss();
											}
										});
									}
								}
							}.start();
						}
					});
					break;
				// Opens Settings for a result; onActivityResult reads the logout flag it returns.
				case 11:
					final Intent settingIntent = new Intent(cntx, Settings.class);
					startActivityForResult(settingIntent, Settings.LOGOUT_ID);
					break;
				// Offers three ways to invite: mail through General.sendMailInvitation, an SMS
				// draft whose body ends with the user's name, or the contact picker in SmsInvite.
				case 12:
					new Builder(MainActivity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getString(R.string.confirmation_message))
					.setMessage(getString(R.string.invitation_quest_title))
					.setPositiveButton(getString(R.string.create_account_mail),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							General.sendMailInvitation(MainActivity.this, name);
						}
					})
					.setNegativeButton(getString(R.string.sms_title),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Intent sendIntent = new Intent(
									android.content.Intent.ACTION_VIEW);
							String smsToFriend = "Hi Friend,\n\r"
									+ "I'm using Smiles apps, you can download at http://app-download.example/download, see you there.\n\r\n\r"
									+ name;
							sendIntent.putExtra("sms_body",
									smsToFriend);
							sendIntent.setType("vnd.android-dir/mms-sms");
							startActivity(sendIntent);
						}
					})
					.setNeutralButton(getString(R.string.sms_contacts_title),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							startActivity(new Intent(MainActivity.this, SmsInvite.class));
						}
					}).show();
					break;
				// Admin-only broadcast to all users. The payload is Constans.sendMessageContent
				// with its placeholders replaced in order: the type, the content, the title in the
				// Constans.repUserId slot, the message, then the username.
				case 13:
					if(isAdmin.equalsIgnoreCase("Y")){
						final Dialog adminDialog = new Dialog(MainActivity.this);
						adminDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						adminDialog.setContentView(R.layout.admin_broadcast_form);
						adminDialog.show();
						Button sendAdminBroadcastButton = (Button) adminDialog.findViewById(R.id.sendAdminBroadcastButton);
						final EditText adminBroadcastTitleText = (EditText) adminDialog.findViewById(R.id.adminBroadcastTitleEditText);
						final  EditText adminBroadcastMessageText = (EditText) adminDialog.findViewById(R.id.adminBroadcastMessageEditText);

						sendAdminBroadcastButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								final String title = adminBroadcastTitleText.getText().toString().trim();
								final String message = adminBroadcastMessageText.getText().toString().trim();
								// Both trimmed fields are required; otherwise the form stays open
								// and a hint toast appears.
								if(!title.equals("")&& !message.equals("")){
									adminDialog.dismiss();
									loadingDialog.show();
									new Thread(){
										@Override
										public void run() {
											// responseMessage stays "" when the request fails, so
											// the toast is empty then.
											String result,responseMessage = "";
											String messageToSend = "";
											messageToSend = Constans.sendMessageContent;
											messageToSend = messageToSend.replace(Constans.repType, Constans.adminChatKeyType);
											messageToSend = messageToSend.replace(Constans.repContent, Constans.adminBroadcastContent);
											messageToSend = messageToSend.replace(Constans.repUserId, title);
											messageToSend = messageToSend.replace(Constans.repMsg, message);
											messageToSend = messageToSend.replace(Constans.repUserName, name);

											try {
												result = General.broadcastToAll(messageToSend);
												JSONObject jsonResponse = new JSONObject(result);
												responseMessage = jsonResponse.getString("MESSAGE");
											} catch (MalformedURLException e) {
												e.printStackTrace();
											}catch (ProtocolException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											} catch (JSONException e) {
												e.printStackTrace();
											}finally{
												interrupt();
												final String finalMessage = responseMessage;
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if(loadingDialog.isShowing()){
															loadingDialog.dismiss();
														}
														Toast.makeText(MainActivity.this, finalMessage, Toast.LENGTH_LONG).show();
													}
												});
											}
										}
									}.start();
								}else{
									Toast.makeText(MainActivity.this, getString(R.string.requirement_field_request), Toast.LENGTH_LONG).show();
								}
							}
						});
					}else{
						Toast.makeText(MainActivity.this, R.string.group_only_admin_access, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Rebuilds the recent chat list from the local database in a new adapter and updates its
	 * counter. Taps read the static arrays of PrivateChatDataAdapter by row position, so they rely
	 * on that adapter filling them for the rows it shows. A long press offers
	 * Constans.rightActionTitle: the first action opens the chat, and the second deletes it
	 * locally and rebuilds the list.
	 */
	private void setRecentChat(){
		setListViewDevider(expList);
		mNewAdapter = new PrivateChatDataAdapter(this, this, Constans.privateChatType);
		expList.setAdapter(mNewAdapter);
		General.setListViewHeightBasedOnChildren(expList,this,70);
		TextView  recentChatCounterTextView = (TextView) findViewById(R.id.recentChatCounterTextView);
		recentChatCounterTextView.setText("("+mNewAdapter.getCount()+")");

		expList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(MainActivity.this, Chat.class);
				i.putExtra("userName", PrivateChatDataAdapter.privateFriend[position]);
				i.putExtra("regId", PrivateChatDataAdapter.privateRegId[position]);
				i.putExtra("status",  PrivateChatDataAdapter.userStatus[position]);
				i.putExtra("thumb",  PrivateChatDataAdapter.userAvatar[position]);
				i.putExtra("fullname", PrivateChatDataAdapter.userFullName[position] );
				startActivity(i);
			}
		});
		expList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				final Dialog dialog = new Dialog(cntx);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.right_menu_action);
				final ListView actionList=(ListView) dialog.findViewById(R.id.rightMenuActionList);
				actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				actionList.setAdapter(new ArrayAdapter(cntx, R.layout.listview_list, Constans.rightActionTitle));
				actionList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dialog.dismiss();
						switch (position) {
						case 0:
							final Intent i = new Intent(MainActivity.this, Chat.class);
							i.putExtra("userName", PrivateChatDataAdapter.privateFriend[pos]);
							i.putExtra("regId", PrivateChatDataAdapter.privateRegId[pos]);
							i.putExtra("status",  PrivateChatDataAdapter.userStatus[pos]);
							i.putExtra("thumb",  PrivateChatDataAdapter.userAvatar[pos]);
							i.putExtra("fullname", PrivateChatDataAdapter.userFullName[pos] );
							startActivity(i);
							break;
						case 1:
							db.deleteRecentChat( PrivateChatDataAdapter.privateFriend[pos], Constans.privateChatType);
							setRecentChat();
							dialog.dismiss();
							break;
						}
					}
				});
				dialog.show();
				return true;
			}

		});


	}

	/**
	 * Shows the left menu at once with an adapter built from null data, then fetches five lists
	 * one after another on a worker thread: incoming requests, visitors, groups, blocked users and
	 * the user's own sent requests. A request error skips the rest and leaves the null-data
	 * adapter in place. On success, the adapter is replaced with one built from all five
	 * responses.
	 */
	private void setLeftAndRightMenuAdapter(){
		setRecentChat();
		leftAdapter = new DataAdapter(this,cntx, null, null, null, null, null);
		leftListView.setAdapter(leftAdapter);

		new Thread(){
			@Override
			public void run() {
				try {
					Map<String,String> formParameters =new HashMap<String, String>();
					String userName = name;
					formParameters.put("username", userName);
					// Incoming requests are fetched as page 1 with a limit of 10. The user's own
					// requests below use the growing friend limit instead.
					formParameters.put("limit", "10");
					formParameters.put("page", "1");
					final String  categoryRequest = HttpUtilsPost.post(Constans.apiFriendRequest,General.requestHeaders(), formParameters,null);
					Map<String,String>updatesParameters =new HashMap<String, String>();
					updatesParameters.put("lastcheck", Constans.lastCurrentServerTime);
					updatesParameters.put("username", userName);
					final String visitorsRequest = HttpUtilsPost.post(Constans.apiUserVisitor,General.requestHeaders(), updatesParameters,null);
					// Visitors, groups and the block list share one parameter map holding the
					// username and Constans.lastCurrentServerTime. These groups feed only the left
					// menu adapter.
					final String groupRequest  = HttpUtilsPost.post(Constans.apiListOfGroup,General.requestHeaders(), updatesParameters,null);
					final String friendBlockList = HttpUtilsPost.post(Constans.apiFriendBlockList,General.requestHeaders(), updatesParameters,null);

					Map<String,String> myRequestParameters =new HashMap<String, String>();
					myRequestParameters.put("username", name);
					myRequestParameters.put("page", "1");
					myRequestParameters.put("limit", limit);
					final String myRequestList = HttpUtilsPost.post(Constans.apiFriendMyRequest,General.requestHeaders(), myRequestParameters,null);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							leftAdapter = new DataAdapter(MainActivity.this,cntx, categoryRequest, myRequestList, visitorsRequest, groupRequest, friendBlockList);
							leftListView.setAdapter(leftAdapter);
							leftAdapter.notifyDataSetChanged();
						}
					});
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}catch (ProtocolException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}finally{
					interrupt();
				}
			};
		}.start();
	}
	/**
	 * Opens the long-press action dialog for a friend. isBlock picks the titles: "false", in any
	 * case, shows Constans.searchFriendActionTitle, and anything else the unblocked variant.
	 * Position 0 opens the profile, 1 the chat, 2 toggles the block and 3 removes the friend after
	 * confirmation. The friend is read again from userList at selectedIndexOnList when an action
	 * is picked.
	 */
	private void showFriendOptionDialog(final String userName,final String relCode,final String isBlock){
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.right_menu_action);
		dialog.setTitle("Choose an Action");
		final ListView actionList=(ListView) dialog.findViewById(R.id.rightMenuActionList);
		actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if(isBlock.equalsIgnoreCase("false")){
			actionList.setAdapter(new ArrayAdapter(MainActivity.this, R.layout.listview_list, Constans.searchFriendActionTitle));
		}else {
			actionList.setAdapter(new ArrayAdapter(MainActivity.this, R.layout.listview_list, Constans.searchFriendActionTitleUnBlocked));
		}
		dialog.show();
		actionList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dialog.dismiss();
				final UserItem uli = userList.get(selectedIndexOnList);
				switch (position) {
				case 0:
					final Bundle clipBundles = new Bundle();
					clipBundles.putString("username", name);
					clipBundles.putString("targetname", userName);
					clipBundles.putString("regId", uli.regId);
					Intent i = new Intent(MainActivity.this,
							ViewProfile.class);
					i.putExtra("profile_data", clipBundles);
					startActivity(i);
					break;
				case 1:
					final Intent chatIntent = new Intent(MainActivity.this, Chat.class);
					chatIntent.putExtra("userName", uli.username);
					chatIntent.putExtra("regId", uli.regId);
					chatIntent.putExtra("status", uli.status);
					chatIntent.putExtra("thumb", uli.avatar);
					chatIntent.putExtra("id", uli.userId);
					chatIntent.putExtra("fullname", uli.fullName);
					startActivity(chatIntent);
					break;
				case 2:
					loadingDialog.show();
					new Thread(){
						@Override
						public void run() {
							String block;
							// "false" sends block "Y" and any other value sends "N", so the same
							// row blocks or unblocks.
							if(isBlock.equalsIgnoreCase("false")) {
								block = "Y";
							}else{
								block = "N";
							}
							String blockResponseStatus = null;
							try {
								blockResponseStatus = General.blockFriend(MainActivity.this,name,userName,block);
							} catch (MalformedURLException e) {
								blockResponseStatus = "Failed:"+e.getMessage();
								e.printStackTrace();
							}catch (ProtocolException e) {
								blockResponseStatus = "Failed:"+e.getMessage();
								e.printStackTrace();
							} catch (IOException e) {
								blockResponseStatus = "Failed:"+e.getMessage();
								e.printStackTrace();
							} catch (JSONException e) {
								blockResponseStatus = "Failed:"+e.getMessage();
								e.printStackTrace();
							}finally{
								interrupt();
								final String  status= blockResponseStatus;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(MainActivity.this,status, Toast.LENGTH_LONG).show();
										loadingDialog.dismiss();
										dialog.dismiss();
									}

								});
							}
						}
					}.start();
					break;
				case 3:
					new Builder(MainActivity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getString(R.string.confirmation_message))
					.setMessage(getString(R.string.remove_friend_notif).replace("[friendname]", userName))
					.setPositiveButton(getString(R.string.yes_message),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							loadingDialog.show();
							// The local recent chat with this friend is deleted before the server
							// call and stays deleted whether or not removal succeeds. The friend
							// list reloads afterwards in either case.
							db.deleteRecentChat(userName,Constans.privateChatType);
							new Thread(){
								@Override
								public void run() {
									String deleteResponseStatus = null;
									try {
										deleteResponseStatus = General.deleteFriendOnTheList(MainActivity.this,name,relCode);
									} catch (MalformedURLException e) {
										deleteResponseStatus = "Failed:"+e.getMessage();
										e.printStackTrace();
									}catch (ProtocolException e) {
										deleteResponseStatus = "Failed:"+e.getMessage();
										e.printStackTrace();
									} catch (IOException e) {
										deleteResponseStatus = "Failed:"+e.getMessage();
										e.printStackTrace();
									} catch (JSONException e) {
										deleteResponseStatus = "Failed:"+e.getMessage();
										e.printStackTrace();
									}finally{
										interrupt();
										final String  status= deleteResponseStatus;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												getUserList();
												Toast.makeText(MainActivity.this,status, Toast.LENGTH_LONG).show();
												General.setListViewHeightBasedOnChildren(userListView, cntx,70);
												loadingDialog.dismiss();
											}

										});
									}
								}
							}.start();
						}
					})
					.setNegativeButton(getString(R.string.no_message), null).show();
					break;
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back closes an open sliding menu first, then a visible timeline, and only then falls to
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(menu.isMenuShowing()){
				menu.showContent();
			}else if(homeTimelineListView.isShown()){
				homeTimelineListView.setVisibility(View.GONE);
			}else {
				imageLoader.clearMemoryCache();
				flag =  super.onKeyDown(keyCode, event);
			}
		}else if(keyCode==KeyEvent.KEYCODE_MENU){
			menu.showMenu();
		}else{
			flag =  super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Receives the broadcast registered in initScreen. When it carries a "message" extra, the
	 * recent chats are rebuilt and the shared wake lock is taken and released. getExtras() is used
	 * without a null check, so the intent must carry extras.
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
			new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String newMessage = intent.getExtras().getString("message");
				if(newMessage!=null){
					setRecentChat();
					WakeLocker.acquire(getApplicationContext());
					WakeLocker.release();
				}
				}};

				/**
				 * Filters the friend list as the search text changes. Empty text, or an adapter
				 * with no rows, restores the full list from the cache file and shows the recent
				 * chat section again. Otherwise the adapter's filter runs, and the recent chat
				 * section and the counter are hidden. The row count checked here reflects earlier
				 * filtering, so once a search leaves no rows, the next change resets to the full
				 * list.
				 */
				private class SearchValidator implements TextWatcher{

					@Override
					public void afterTextChanged(Editable s) {

					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {

					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// Set first and reset in the empty branch, so the clear icon stays only
						// while a real filter is applied.
						onSearch = true;
						searchTextImage.setImageResource(R.drawable.x);
						String searchWord = searchText.getText().toString().trim();
						if(userAdapter.getCount()==0||searchWord.equals("")){
							Toast.makeText(cntx, "Empty search result", Toast.LENGTH_SHORT).show();
							onSearch = false;
							searchTextImage.setImageResource(R.drawable.addsearch);
							String friendData =  saveJson.getJSONCache(userListLocalFilePath, cntx);
							userItems = UserItem.fromJsonArrayString(friendData);
							userAdapter.clear();
							for(UserItem ui : userItems){
								userAdapter.add(ui);
							}
							userAdapter.notifyDataSetChanged();
							userCounter.setText("("+ String.valueOf(userAdapter.getCount()) +")");
							expList.setVisibility(View.VISIBLE);
							recentChatLinearLayout.setVisibility(View.VISIBLE);
							streamTitleTextView.setVisibility(View.VISIBLE);
							recentChatArrow.setVisibility(View.VISIBLE);
						}else
						{
							userAdapter.getFilter().filter(searchWord);
							streamTitleTextView.setVisibility(View.GONE);
							expList.setVisibility(View.GONE);
							recentChatLinearLayout.setVisibility(View.GONE);
							recentChatArrow.setVisibility(View.GONE);
							userCounter.setText("");
						}
						General.setListViewHeightBasedOnChildren(userListView, cntx,70);
					}
				}
}
