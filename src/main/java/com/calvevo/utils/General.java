/*
 * Gathers static helpers that the screens share. One group posts form requests to the chat API
 * through HttpUtilsPost and returns the reply's MESSAGE or the raw reply. Some helpers run on the
 * caller's thread and some on their own thread. Another group reads and stores the signed-in
 * user's profile in the default preferences. Emoticon and emoji codes in chat text become image
 * spans through parallel id and name tables and one combined pattern. The rest set up the shared
 * image loader and its display options, build dialogs and size lists.
 */
package com.calvevo.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's shared helpers: the calls to the chat API that several screens make, the signed-in
 * user's own data, emoticons and emoji, image loading and small UI helpers.
 */
public class General {

	private static final String TAG = "General";

	/** The device id, set by AccountConfigure; sent with video preview requests. */
	public static String myImei;

	/*
	 * EMOTICONS: written in the text as ":name:", the drawable's name
	 */
	private static final int[] EMOTICON_IDS = {
			R.drawable.alien, R.drawable.angel, R.drawable.angry, R.drawable.applause,
			R.drawable.battingeyelashes, R.drawable.biggrin, R.drawable.bighug, R.drawable.blushing,
			R.drawable.bug, R.drawable.chicken, R.drawable.clown, R.drawable.coffee,
			R.drawable.confused, R.drawable.cool, R.drawable.cow, R.drawable.cowboy,
			R.drawable.crying, R.drawable.dancing, R.drawable.devil, R.drawable.doh,
			R.drawable.donttellanyone, R.drawable.drooling, R.drawable.frustrated, R.drawable.goodluck,
			R.drawable.happy, R.drawable.hypnotised, R.drawable.idea, R.drawable.kiss,
			R.drawable.laughing, R.drawable.liar, R.drawable.lovestruck, R.drawable.moneyeyes,
			R.drawable.monkey, R.drawable.nerd, R.drawable.notalking, R.drawable.peacesign,
			R.drawable.pig, R.drawable.praying, R.drawable.pumpkin, R.drawable.punch,
			R.drawable.raisedeyebrows, R.drawable.rollingeyes, R.drawable.rose, R.drawable.sad,
			R.drawable.shameonyou, R.drawable.sick, R.drawable.silly, R.drawable.skull,
			R.drawable.sleepy, R.drawable.smug, R.drawable.straightface, R.drawable.surpized,
			R.drawable.talktothehand, R.drawable.thinking, R.drawable.tongue, R.drawable.whistling,
			R.drawable.winking, R.drawable.worried, R.drawable.yawn
	};
	/**
	 * Must stay parallel to EMOTICON_IDS, same order and same length: the name at index i is the
	 * code for the drawable at index i, and lookups in both directions use the shared index.
	 */
	private static final String[] EMOTICON_NAMES = {
			"alien", "angel", "angry", "applause", "battingeyelashes", "biggrin",
			"bighug", "blushing", "bug", "chicken", "clown", "coffee",
			"confused", "cool", "cow", "cowboy", "crying", "dancing",
			"devil", "doh", "donttellanyone", "drooling", "frustrated", "goodluck",
			"happy", "hypnotised", "idea", "kiss", "laughing", "liar",
			"lovestruck", "moneyeyes", "monkey", "nerd", "notalking", "peacesign",
			"pig", "praying", "pumpkin", "punch", "raisedeyebrows", "rollingeyes",
			"rose", "sad", "shameonyou", "sick", "silly", "skull",
			"sleepy", "smug", "straightface", "surpized", "talktothehand", "thinking",
			"tongue", "whistling", "winking", "worried", "yawn"
	};

	/*
	 * EMOJI: written as "3m0" + list (1..4) + position (from 1) + letter (a..d, list 1..4)
	 */
	private static final int[] EMOJI_A = {
			R.drawable.emoji_a_1, R.drawable.emoji_a_2, R.drawable.emoji_a_3, R.drawable.emoji_a_4, R.drawable.emoji_a_5,
			R.drawable.emoji_a_6, R.drawable.emoji_a_7, R.drawable.emoji_a_8, R.drawable.emoji_a_9, R.drawable.emoji_a_10,
			R.drawable.emoji_a_11, R.drawable.emoji_a_12, R.drawable.emoji_a_13, R.drawable.emoji_a_14, R.drawable.emoji_a_15,
			R.drawable.emoji_a_16, R.drawable.emoji_a_17, R.drawable.emoji_a_18, R.drawable.emoji_a_19, R.drawable.emoji_a_20
	};
	private static final int[] EMOJI_B = {
			R.drawable.emoji_b_1, R.drawable.emoji_b_2, R.drawable.emoji_b_3, R.drawable.emoji_b_4, R.drawable.emoji_b_5,
			R.drawable.emoji_b_6, R.drawable.emoji_b_7, R.drawable.emoji_b_8, R.drawable.emoji_b_9, R.drawable.emoji_b_10,
			R.drawable.emoji_b_11, R.drawable.emoji_b_12, R.drawable.emoji_b_13, R.drawable.emoji_b_14, R.drawable.emoji_b_15,
			R.drawable.emoji_b_16, R.drawable.emoji_b_17, R.drawable.emoji_b_18, R.drawable.emoji_b_19, R.drawable.emoji_b_20,
			R.drawable.emoji_b_21, R.drawable.emoji_b_22, R.drawable.emoji_b_23, R.drawable.emoji_b_24, R.drawable.emoji_b_25,
			R.drawable.emoji_b_26, R.drawable.emoji_b_27, R.drawable.emoji_b_28, R.drawable.emoji_b_29, R.drawable.emoji_b_30,
			R.drawable.emoji_b_31, R.drawable.emoji_b_32, R.drawable.emoji_b_33, R.drawable.emoji_b_34, R.drawable.emoji_b_35,
			R.drawable.emoji_b_36, R.drawable.emoji_b_37, R.drawable.emoji_b_38, R.drawable.emoji_b_39
	};
	private static final int[] EMOJI_C = {
			R.drawable.emoji_c_1, R.drawable.emoji_c_2, R.drawable.emoji_c_3, R.drawable.emoji_c_4, R.drawable.emoji_c_5,
			R.drawable.emoji_c_6, R.drawable.emoji_c_7, R.drawable.emoji_c_8, R.drawable.emoji_c_9, R.drawable.emoji_c_10,
			R.drawable.emoji_c_11, R.drawable.emoji_c_12, R.drawable.emoji_c_13, R.drawable.emoji_c_14, R.drawable.emoji_c_15,
			R.drawable.emoji_c_16, R.drawable.emoji_c_17, R.drawable.emoji_c_18, R.drawable.emoji_c_19, R.drawable.emoji_c_20,
			R.drawable.emoji_c_21, R.drawable.emoji_c_22, R.drawable.emoji_c_23, R.drawable.emoji_c_24, R.drawable.emoji_c_25,
			R.drawable.emoji_c_26, R.drawable.emoji_c_27, R.drawable.emoji_c_28, R.drawable.emoji_c_29, R.drawable.emoji_c_30,
			R.drawable.emoji_c_31, R.drawable.emoji_c_32, R.drawable.emoji_c_33, R.drawable.emoji_c_34, R.drawable.emoji_c_35,
			R.drawable.emoji_c_36, R.drawable.emoji_c_37, R.drawable.emoji_c_38, R.drawable.emoji_c_39, R.drawable.emoji_c_40,
			R.drawable.emoji_c_41
	};
	private static final int[] EMOJI_D = {
			R.drawable.emoji_d_1, R.drawable.emoji_d_2, R.drawable.emoji_d_3, R.drawable.emoji_d_4, R.drawable.emoji_d_5,
			R.drawable.emoji_d_6, R.drawable.emoji_d_7, R.drawable.emoji_d_8, R.drawable.emoji_d_9, R.drawable.emoji_d_10,
			R.drawable.emoji_d_11, R.drawable.emoji_d_12, R.drawable.emoji_d_13, R.drawable.emoji_d_14, R.drawable.emoji_d_15,
			R.drawable.emoji_d_16, R.drawable.emoji_d_17, R.drawable.emoji_d_18, R.drawable.emoji_d_19, R.drawable.emoji_d_20,
			R.drawable.emoji_d_21, R.drawable.emoji_d_22, R.drawable.emoji_d_23, R.drawable.emoji_d_24, R.drawable.emoji_d_25,
			R.drawable.emoji_d_26, R.drawable.emoji_d_27, R.drawable.emoji_d_28, R.drawable.emoji_d_29, R.drawable.emoji_d_30,
			R.drawable.emoji_d_31, R.drawable.emoji_d_32, R.drawable.emoji_d_33, R.drawable.emoji_d_34, R.drawable.emoji_d_35,
			R.drawable.emoji_d_36, R.drawable.emoji_d_37, R.drawable.emoji_d_38, R.drawable.emoji_d_39, R.drawable.emoji_d_40,
			R.drawable.emoji_d_41
	};
	/**
	 * List digit 1 to 4 in a code picks EMOJI_A to EMOJI_D in this order, and the letter must be
	 * the matching one of a to d.
	 */
	private static final int[][] EMOJI_LISTS = { EMOJI_A, EMOJI_B, EMOJI_C, EMOJI_D };

	/**
	 * Group 1 is the list digit, group 2 the 1- or 2-digit position and group 3 the letter; group
	 * 4 is an emoticon name between colons. Only group 1 or group 4 is set for a match. The colons
	 * on both sides keep ":cow:" from matching inside ":cowboy:".
	 */
	private static final Pattern EMO_CODE = Pattern.compile("3m0([1-4])(\\d{1,2})([a-d])|:("
			+ TextUtils.join("|", EMOTICON_NAMES) + "):");
	/**
	 * Sizes in dp, turned into pixels with the display density when a span is made.
	 */
	private static final int EMOJI_SIZE_DP = 48;
	private static final int EMOTICON_SIZE_DP = 24;

	/**
	 * Built on first use by imageLoaderOption and shared after that.
	 */
	private static DisplayImageOptions displayOptions;

	/*
	 * CHAT API
	 */

	/** The headers every API request carries. */
	public static Map<String, String> requestHeaders() {
		// A new map each call, so callers may add headers without affecting others.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		return headers;
	}

	/**
	 * Loads the stored user's own profile and keeps what the screens read from the preferences
	 * (registration id, user id, full name, status, avatar, admin flag). Runs on the caller's
	 * thread; true when the profile was loaded and stored.
	 */
	public static boolean setUserData(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The same stored name goes in as both username and targetname, so the server returns the
		// user's own profile.
		String myName = settings.getString(Constans.USERNAME_KEY, null);
		Map<String, String> formParameters = new HashMap<String, String>();
		formParameters.put("username", myName);
		formParameters.put("targetname", myName);
		try {
			String profileRequest = HttpUtilsPost.post(Constans.apiUserProfile, requestHeaders(), formParameters, null);
			JSONObject jsonResponse = new JSONObject(profileRequest);
			String status = jsonResponse.getString("STATUS");
			// Success means STATUS equals SUCCESS after trimming, in any letter case; anything
			// else is logged with the reply's MESSAGE, if any, and nothing is stored.
			if (!status.trim().equalsIgnoreCase("SUCCESS")) {
				Log.e(TAG, "setUserData : " + jsonResponse.optString("MESSAGE"));
				return false;
			}
			// DATA is read as a string and parsed again, so it may arrive as a nested object or as
			// a JSON text.
			JSONObject profileDetail = new JSONObject(jsonResponse.getString("DATA"));
			// Every value is put before commit, so a missing profile key throws before commit and
			// leaves the stored profile unchanged.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(Constans.REGID_KEY, profileDetail.getString("regid"));
			editor.putString(Constans.USER_ID_KEY, profileDetail.getString("user_id"));
			editor.putString(Constans.USER_FULLNAME_KEY, profileDetail.getString("fullname"));
			editor.putString(Constans.USER_STATUS_KEY, profileDetail.getString("status"));
			editor.putString(Constans.USER_AVATAR_KEY, profileDetail.getString("avatar"));
			editor.putString(Constans.USER_IS_ADMIN, profileDetail.getString("is_admin"));
			// The result is commit's own success flag.
			return editor.commit();
		} catch (IOException e) {
			Log.e(TAG, "setUserData : " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "setUserData : " + e.getMessage());
		}
		return false;
	}

	/** Asks targetName for friendship; gives the server's message. */
	public static String addFriend(Context context, String myName, String targetName)
			throws IOException, JSONException {
		Map<String, String> formParameters = new HashMap<String, String>();
		formParameters.put("username", myName);
		formParameters.put("targetname", targetName);
		return replyMessage(HttpUtilsPost.post(Constans.apiSetUserFriend, requestHeaders(), formParameters, null));
	}

	/**
	 * Blocks (flag "Y") or unblocks ("N") target, a friendship's rel_code or a username; gives the
	 * server's message.
	 */
	public static String blockFriend(Context context, String myName, String target, String flag)
			throws IOException, JSONException {
		Map<String, String> formParameters = new HashMap<String, String>();
		formParameters.put("username", myName);
		formParameters.put("targetname", target);
		formParameters.put("flag", flag);
		return replyMessage(HttpUtilsPost.post(Constans.apiFriendBlock, requestHeaders(), formParameters, null));
	}

	/** Ends a friendship, given by its rel_code or the friend's username; gives the server's message. */
	public static String deleteFriendOnTheList(Context context, String myName, String relCode)
			throws IOException, JSONException {
		Map<String, String> formParameters = new HashMap<String, String>();
		formParameters.put("username", myName);
		formParameters.put("rel_code", relCode);
		return replyMessage(HttpUtilsPost.post(Constans.apiFriendDelete, requestHeaders(), formParameters, null));
	}

	/** Takes targetName out of the group; gives the server's message. */
	public static String removeGroupMember(Context context, String myName, String groupId, String targetName)
			throws IOException, JSONException {
		Map<String, String> formParameters = new HashMap<String, String>();
		formParameters.put("username", myName);
		formParameters.put("group_id", groupId);
		formParameters.put("targetname", targetName);
		return replyMessage(HttpUtilsPost.post(Constans.apiGroupRemoveMember, requestHeaders(), formParameters, null));
	}

	/**
	 * Throws JSONException when the reply is not JSON or has no MESSAGE, which the public callers
	 * pass on.
	 */
	private static String replyMessage(String reply) throws JSONException {
		return new JSONObject(reply).getString("MESSAGE");
	}

	/**
	 * Sends text to all of the signed-in user's friends as a private message, built as Chat
	 * builds one; gives the server's reply.
	 */
	public static String broadcastMessage(String text) throws IOException {
		// Fills each placeholder of the shared message template; MainActivity's user id, name and
		// registration id must be set first, as String.replace throws on null.
		String messageToSend = Constans.sendMessageContent;
		messageToSend = messageToSend.replace(Constans.repType, Constans.privateChatKeyType);
		messageToSend = messageToSend.replace(Constans.repContent, Constans.privateMessageContent);
		messageToSend = messageToSend.replace(Constans.repUserId, MainActivity.myUserId);
		messageToSend = messageToSend.replace(Constans.repUserName, MainActivity.name);
		messageToSend = messageToSend.replace(Constans.repUserRegId, MainActivity.myRegId);
		// The text is URI-encoded before it goes into the template.
		messageToSend = messageToSend.replace(Constans.repMsg, Uri.encode(text));
		Map<String, String> formParameters = new HashMap<String, String>();
		formParameters.put("username", MainActivity.name);
		formParameters.put("message", messageToSend);
		return HttpUtilsPost.post(Constans.apiUserBroadcast, requestHeaders(), formParameters, null);
	}

	/** Sends an admin message (the JSON the caller built) to every user; gives the server's reply. */
	public static String broadcastToAll(String message) throws IOException {
		Map<String, String> formParameters = new HashMap<String, String>();
		formParameters.put("username", MainActivity.name);
		formParameters.put("message", message);
		return HttpUtilsPost.post(Constans.apiAdminBroadcast, requestHeaders(), formParameters, null);
	}

	/** Invites mail to the app in myName's name. Runs on the caller's thread. */
	public static void sendInviteByMail(Context context, String mail, String myName) {
		Map<String, String> formParameters = new HashMap<String, String>();
		formParameters.put("username", myName);
		formParameters.put("email", mail);
		try {
			// Only logs the reply; the caller learns nothing of success or failure.
			String inviteRequest = HttpUtilsPost.post(Constans.apiUserInvate, requestHeaders(), formParameters, null);
			Log.i(TAG, "sendInviteByMail : " + inviteRequest);
		} catch (IOException e) {
			Log.e(TAG, "sendInviteByMail : " + e.getMessage());
		}
	}

	/**
	 * Tells the server that a received message was delivered ("issend") or read ("isread"), on
	 * its own thread.
	 */
	public static void setMessageStatus(Context context, final String type, final String apiMsgId) {
		// Without a message id no request is made.
		if (apiMsgId == null) {
			return;
		}
		// The name is read on the calling thread, before the worker starts.
		final String myName = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(Constans.USERNAME_KEY, null);
		new Thread() {
			public void run() {
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("username", myName);
				formParameters.put("message_ids", apiMsgId);
				// Only "isread" selects the read endpoint; any other type, "issend" included,
				// marks the message delivered.
				String url = type.equals("isread") ? Constans.apiSetMessageAsRead : Constans.apiSetMessageAsDelivered;
				try {
					HttpUtilsPost.post(url, requestHeaders(), formParameters, null);
				} catch (IOException e) {
					Log.e(TAG, "setMessageStatus : " + e.getMessage());
				} finally {
					interrupt();
				}
			}
		}.start();
	}

	/*
	 * INVITATION
	 */

	/** Asks for a mail address and sends it an invitation. */
	public static void sendMailInvitation(Context context, String myName) {
		Dialog dialog = new Dialog(context);
		// Reuses the broadcast dialog layout, turning its text field into a mail field with a new
		// hint and email input type.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.broadcast_message);
		EditText mailText = (EditText) dialog.findViewById(R.id.broadcastText);
		mailText.setHint(R.string.create_account_mail);
		mailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		Button sendButton = (Button) dialog.findViewById(R.id.sendButton);
		// The send button's work is left to MailInviteClickListener, which is given the field, the
		// context, the dialog and the name.
		sendButton.setOnClickListener(new MailInviteClickListener(mailText, context, dialog, myName));
		dialog.show();
	}

	public static boolean checkMail(String mail) {
		// The whole string must match Android's email pattern; a partial match is false.
		return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
	}

	/**
	 * The phone's contacts: [0] the names, [1] their numbers, row by row; null when they can't be
	 * read.
	 */
	public static String[][] getContact(Context context) {
		Cursor cursor;
		try {
			// Asks for display name and number only, sorted by name. A contact with several
			// numbers gives one row per number.
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		} catch (SecurityException e) {
			Log.e(TAG, "getContact : " + e.getMessage());
			return null;
		}
		if (cursor == null) {
			return null;
		}
		// Sized from the cursor's row count, so both rows of the array line up index by index.
		String[][] contacts = new String[2][cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			contacts[0][i] = cursor.getString(0);
			contacts[1][i] = cursor.getString(1);
			i++;
		}
		cursor.close();
		return contacts;
	}

	/** The device's first IPv4 address that is not loopback, or null. */
	public static String getLocalIpAddress() {
		try {
			// Walks interfaces and their addresses in the order the system lists them and returns
			// the first non-loopback IPv4 address it meets.
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(intf.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e(TAG, "getLocalIpAddress : " + e.getMessage());
		}
		return null;
	}

	/*
	 * UI
	 */

	/** A loading dialog, not yet shown. */
	public static Dialog getDialogProgress(Context context) {
		// Indeterminate, with the shared loading text; callers show and dismiss it themselves.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.default_text_loading));
		dialog.setIndeterminate(true);
		return dialog;
	}

	/**
	 * Makes the list as tall as all its rows (rowHeight in dp each), for lists inside a scrolling
	 * screen.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, Context context, int rowHeight) {
		ListAdapter adapter = listView.getAdapter();
		// A list with no adapter keeps its height.
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		// Rounds dp to the nearest pixel: rowHeight 50 at density 1.5 is 75.5, which becomes 75
		// px. With 4 rows and 1 px dividers the height is 4 × 75 + 3 × 1 plus top and bottom
		// padding.
		int rowPixels = (int) (rowHeight * context.getResources().getDisplayMetrics().density + 0.5f);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// A list has count - 1 dividers; the max keeps an empty list from getting a negative
		// divider total.
		params.height = rowPixels * count + listView.getDividerHeight() * Math.max(count - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/*
	 * IMAGES
	 */

	/** Sets up the shared image loader once per process, its disk cache in the app's folder. */
	public static void imageloaderInitiator(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Later calls return here, so the first call decides the configuration for the whole
		// process.
		if (imageLoader.isInited()) {
			return;
		}
		// The cache folder is created on external storage if missing, and the unlimited disk cache
		// keeps files there without a size cap.
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "SMILES/cache");
		cacheDir.mkdirs();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(imageLoaderOption())
				.build();
		imageLoader.init(config);
	}

	/** The display options the screens share: cached, the no-avatar image until loaded. */
	public static DisplayImageOptions imageLoaderOption() {
		// Built once, so every screen that asks gets the same options object.
		if (displayOptions == null) {
			displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_avatar)
					.showImageForEmptyUri(R.drawable.no_avatar)
					.showImageOnFail(R.drawable.no_avatar)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
		}
		return displayOptions;
	}

	/*
	 * EMOTICONS AND EMOJI
	 */

	/**
	 * The text with its emoticon and emoji codes shown as their images; other text stays as it
	 * is.
	 */
	public static CharSequence getEmoDrawId(String text, Resources res) {
		// Spans are placed over the original text, so the characters stay as they are and only
		// their display changes.
		Spannable spannable = new SpannableString(text);
		float density = res.getDisplayMetrics().density;
		Matcher matcher = EMO_CODE.matcher(text);
		// Each match is checked on its own; a code that fails the checks below keeps its plain
		// text.
		while (matcher.find()) {
			int drawableId = 0;
			int size;
			if (matcher.group(1) != null) {
				int list = Integer.parseInt(matcher.group(1));
				int position = Integer.parseInt(matcher.group(2));
				int[] emoji = EMOJI_LISTS[list - 1];
				// Example "3m0215b": list 2, position 15, letter b. The letter b matches list 2
				// and EMOJI_B has 39 entries, so emoji_b_15 is used. "3m0115b" has the wrong
				// letter for list 1, and a position of 0 or past the list's end also fails;
				// drawableId then stays 0.
				if (matcher.group(3).charAt(0) == "abcd".charAt(list - 1)
						&& position >= 1 && position <= emoji.length) {
					drawableId = emoji[position - 1];
				}
				// At density 2.0 an emoji is 48 × 2 = 96 px square and an emoticon 24 × 2 = 48 px.
				size = (int) (EMOJI_SIZE_DP * density);
			} else {
				// The pattern only matches names in EMOTICON_NAMES, so indexOf finds the name and
				// its index selects the drawable from the parallel table.
				drawableId = EMOTICON_IDS[Arrays.asList(EMOTICON_NAMES).indexOf(matcher.group(4))];
				size = (int) (EMOTICON_SIZE_DP * density);
			}
			// Zero marks a code that failed the checks; no span is set for it.
			if (drawableId != 0) {
				Drawable drawable = res.getDrawable(drawableId);
				drawable.setBounds(0, 0, size, size);
				// Exclusive on both ends, so text typed right next to the code does not join the
				// image.
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/** The emoticons of the emoticon tab. */
	public static ArrayList<Integer> getEmoList() {
		return toList(EMOTICON_IDS);
	}

	/** The code that stands for an emoticon in the text. */
	public static String switchEmoIdToChar(int drawableId) {
		// The reverse of the emoticon branch of getEmoDrawId: R.drawable.cool gives ":cool:". Any
		// id not in EMOTICON_IDS, an emoji id among them, gives "".
		for (int i = 0; i < EMOTICON_IDS.length; i++) {
			if (EMOTICON_IDS[i] == drawableId) {
				return ":" + EMOTICON_NAMES[i] + ":";
			}
		}
		return "";
	}

	public static ArrayList<Integer> getEmojiList1() {
		return toList(EMOJI_A);
	}

	public static ArrayList<Integer> getEmojiList2() {
		return toList(EMOJI_B);
	}

	public static ArrayList<Integer> getEmojiList3() {
		return toList(EMOJI_C);
	}

	public static ArrayList<Integer> getEmojiList4() {
		return toList(EMOJI_D);
	}

	/**
	 * Copies into a new boxed list each call, so callers may change it without touching the
	 * tables.
	 */
	private static ArrayList<Integer> toList(int[] ids) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int id : ids) {
			list.add(id);
		}
		return list;
	}
}
