/*
 * Tests the private Chat screen from end to end. Two accounts are made friends on Host.server, the
 * device signs in as one of them, the partner's messages are posted to the server and delivered as
 * pushes, and Chat is then opened on the partner. Assertions read the chat list's row views, the
 * local chat table through ChatDatabaseHandler, the partner's push queue, message flags on the
 * server, toasts and started intents. open calls signIn, say and Host.deliver before building the
 * activity. Pushes and rows are read only after Host.until has waited for the asynchronous send.
 */
package com.lordetor.smiles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.ui.StickerStore;
import com.calvevo.ui.ViewProfile;
import com.calvevo.utils.Base64;
import com.calvevo.utils.Constans;
import com.calvevo.utils.saveJson;
import com.google.android.gcm.GCMRegistrar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

/** The private chat screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ChatTest.RealTabHost.class, ChatTest.RealTabSpec.class })
public class ChatTest {

	@After
	public void settle() throws Exception {
		Host.settle();
	}

	/** TabHost and TabSpec run their own code: Robolectric's shadows look for the tab bar on the Activity. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// An empty shadow, so Robolectric runs the real TabSpec code.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A content provider that answers every query with one row: the asked columns from VALUES. */
	public static class Provider extends ContentProvider {
		/**
		 * Maps a column name to its value; a requested column with no entry yields null in the
		 * row.
		 */
		static final Map<String, String> VALUES = new HashMap<String, String>();

		public boolean onCreate() { return true; }
		/**
		 * Builds exactly one row whatever the uri or selection, filling each requested column from
		 * VALUES.
		 */
		public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(columns);
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = VALUES.get(columns[i]);
			cursor.addRow(row);
			return cursor;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The partner's message to the user as the partner's app sends it (text Uri-encoded); answers its id. */
	static String say(String from, String to, String text) throws Exception {
		// Builds the partner's app format: a private-type wrapper whose content holds the sender's
		// server id, name, device id and Uri-encoded text. send_message2 returns the new message's
		// id under MESSAGE_ID.
		JSONObject content = new JSONObject().put("userid", "" + Host.server.user(from).id).put("username", from)
				.put("regid", "device-" + from).put("msg", Uri.encode(text));
		return Host.post("user/send_message2", "sendername", from, "targetname", to, "message",
				new JSONObject().put("type", "private").put("content", content).toString()).getString("MESSAGE_ID");
	}

	/** A flag of a message on the server: d_flag or r_flag. */
	static String flag(String id, String flag) throws Exception {
		// check_message returns a MESSAGES array, and the flag is read from its first entry as a
		// string; the tests wait for it to become "Y".
		return Host.post("user/check_message", "message_ids", id).getJSONArray("MESSAGES").getJSONObject(0).getString(flag);
	}

	static String regid() {
		// This device's push id, which is the key of its queue on the server.
		return GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
	}

	/** Makes me and a friend partner, signs in as me, waits for the main screen's friend list. */
	static MainActivity signIn(String me, String partner) throws Exception {
		// Both accounts must exist before the friendship is added, which is done in both
		// directions.
		Host.account(partner);
		Host.account(me);
		Host.post("friend/add", "username", me, "targetname", partner);
		Host.post("friend/add", "username", partner, "targetname", me);
		MainActivity main = Host.signIn(me);
		// Waits until the cached friend list names the partner; String.valueOf covers a null cache
		// read.
		Host.until(() -> String.valueOf(saveJson.getJSONCache(Constans.userListLocalFilePath, null)).contains(partner));
		return main;
	}

	/** Signs in, lets the partner's messages arrive, opens the chat with the partner. */
	static Chat open(String me, String partner, String... partnerSays) throws Exception {
		signIn(me, partner);
		for (String text : partnerSays)
			say(partner, me, text);
		// Delivers this device's queued pushes before the chat opens, so the partner's messages
		// are already stored.
		Host.deliver(regid());
		Chat chat = Robolectric.buildActivity(Chat.class, new Intent().putExtra("userName", partner)
				.putExtra("regId", "device-" + partner)).setup().get();
		TextView name = chat.findViewById(R.id.chat_contact_name);
		// The header shows "Full " plus the partner's name once the profile has loaded, which
		// marks the screen as ready.
		Host.until(() -> name.getText().toString().equals("Full " + partner));
		return chat;
	}

	static List<com.calvevo.controller.Chat> rows(String partner) {
		// Stored rows of type "0" with the partner, as the handler returns them.
		return new ChatDatabaseHandler(RuntimeEnvironment.getApplication()).getAllChat(partner, "0");
	}

	/** The newest stored message with the partner, decoded. */
	static String last(String partner) {
		List<com.calvevo.controller.Chat> rows = rows(partner);
		// Messages are stored Uri-encoded, hence the decode; returns null when nothing is stored.
		return rows.isEmpty() ? null : Uri.decode(rows.get(rows.size() - 1).getMsg());
	}

	/** The row view the chat list shows for message i. */
	static View bubble(Chat chat, int i) {
		ListView list = chat.findViewById(R.id.chatListView);
		// Builds the row for message i afresh, with no recycled view.
		return list.getAdapter().getView(i, null, list);
	}

	static CharSequence text(View row) {
		return ((TextView) row.findViewById(R.id.chatmessagetext)).getText();
	}

	static int icon(View row) {
		Drawable icon = ((ImageView) row.findViewById(R.id.chatStatusImageView)).getDrawable();
		// Returns the resource id the status drawable was created from, or 0 when no icon is set.
		return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
	}

	/** The partner's queued pushes of one type (their content), taken off the queue. */
	static List<JSONObject> pushes(String partner, String type) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String message : Host.server.take("device-" + partner)) {
			// Each push is Uri-decoded twice before parsing; pushes of other types are dropped but
			// are still taken off the queue.
			JSONObject push = new JSONObject(Uri.decode(Uri.decode(message)));
			if (push.getString("type").equals(type))
				found.add(push.getJSONObject("content"));
		}
		return found;
	}

	// Taps a position in an AdapterView inside the dialog, passing the position as the row id too.
	static void tap(Dialog dialog, int id, int position) {
		((AdapterView<?>) dialog.findViewById(id)).performItemClick(null, position, position);
	}

	/** Taps the attachment icon and the popup's item at position. */
	static void attach(Chat chat, int position) {
		// The popup's list is the first child of its content frame. The tests use position 0 for a
		// picture, 3 for a recording and 4 for a contact.
		chat.findViewById(R.id.stickerThumbImageView).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		((AdapterView<?>) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0))
				.performItemClick(null, position, position);
	}

	static Dialog emoticons(Chat chat) {
		chat.findViewById(R.id.chat_emoticon_popup).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static void tick() {
		// Advances the main looper's clock by five seconds so work posted with a delay runs; the
		// tests expect the status icons to refresh after this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void openAndRead() throws Exception {
		// The text holds quotes and a plus sign, which must come through the Uri encoding
		// unchanged.
		Chat chat = open("c4read", "c4readp", "Hi \"you\" + 1");
		assertEquals("Hi \"you\" + 1", text(bubble(chat, 0)).toString());
		// Opening the chat marks the received message as read locally and reports it, so the
		// server's r_flag turns to "Y".
		assertEquals("Y", rows("c4readp").get(0).getIsRead());
		String id = rows("c4readp").get(0).getMsgId();
		Host.until(() -> flag(id, "r_flag").equals("Y"));
	}

	/** A conversation in the first version's database, whose chat table had no offline column, after the upgrade. */
	@Test
	public void readAfterUpgrade() throws Exception {
		// Recreates the chat table in its version-1 form, holding one read message; Host.app()
		// makes the database belong to this test's application.
		SQLiteDatabase old = new ChatDatabaseHandler(Host.app()).getWritableDatabase();
		old.execSQL("DROP TABLE chat");
		old.execSQL("CREATE TABLE chat(id INTEGER PRIMARY KEY, froms TEXT, tos TEXT, msg TEXT, dates TEXT, type TEXT,"
				+ " issend TEXT, isread TEXT, msgid TEXT)");
		old.execSQL("INSERT INTO chat (froms, tos, msg, dates, type, issend, isread, msgid)"
				+ " VALUES ('c4old', 'c4oldp', 'Read%20it', '2025-1-2 9:05:00', '0', 'Y', 'Y', 'm1')");
		// Setting version 1 makes the handler's upgrade run on the next open.
		old.setVersion(1);
		old.close();
		Chat chat = open("c4old", "c4oldp");
		// The stored text was Uri-encoded, with %20 standing for the space.
		assertEquals("Read it", text(bubble(chat, 0)).toString());
		com.calvevo.controller.Chat row = rows("c4oldp").get(0);
		assertEquals("Y Y m1", row.getIsSend() + " " + row.getIsRead() + " " + row.getMsgId());
	}

	@Test
	public void sendText() throws Exception {
		Chat chat = open("c4send", "c4sendp");
		TextView input = chat.findViewById(R.id.chat_input);
		// Input of only whitespace sends nothing.
		input.setText("   ");
		chat.findViewById(R.id.chatSendButton).performClick();
		assertTrue(rows("c4sendp").isEmpty());
		input.setText("Hi partner");
		chat.findViewById(R.id.chatSendButton).performClick();
		assertEquals("Hi partner", text(bubble(chat, 0)).toString());
		// The message id is filled in once the server accepts the send, and the push to the
		// partner carries the same id.
		Host.until(() -> rows("c4sendp").get(0).getMsgId() != null);
		JSONObject push = pushes("c4sendp", "private").get(0);
		assertEquals("c4send", push.getString("username"));
		assertEquals("Hi partner", Uri.decode(push.getString("msg")));
		assertEquals(rows("c4sendp").get(0).getMsgId(), push.getString("msg_id"));
	}

	@Test
	public void emojiAndEmoticon() throws Exception {
		Chat chat = open("c4emo", "c4emop");
		// Grid position 1 inserts its code, padded with spaces, into the input without sending
		// anything.
		tap(emoticons(chat), R.id.emoticongrid, 1);
		TextView input = chat.findViewById(R.id.chat_input);
		assertEquals(" :angel: ", input.getText().toString());
		assertTrue(rows("c4emop").isEmpty());
		chat.findViewById(R.id.chatSendButton).performClick();
		// Sends the emoticon, then taps emoji position 2, which sends at once without going
		// through the input.
		tap(emoticons(chat), R.id.emoji2grid, 2);
		assertEquals(":angel:", Uri.decode(rows("c4emop").get(0).getMsg()));
		assertEquals("3m023b", last("c4emop"));
		// Each of the two messages is shown with exactly one ImageSpan.
		for (int i = 0; i < 2; i++) {
			Spanned shown = (Spanned) text(bubble(chat, i));
			assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		}
	}

	@Test
	public void stickerAndStore() throws Exception {
		Chat chat = open("c4stk", "c4stkp");
		String url = Host.server.url("/files/cat.png");
		// Stores a local package 91 holding one sticker whose image URL is served by Host.server,
		// so the emoticon popup lists the package.
		new ChatDatabaseHandler(chat).setLocalSticker("91", "Cats", "Cats", "",
				"[{\"sticker_id\":\"1\",\"sticker_url\":\"" + url + "\"}]", "0");
		Dialog popup = emoticons(chat);
		((ViewGroup) popup.findViewById(R.id.stickerthumbmanager)).getChildAt(0).performClick();
		tap(popup, R.id.stickergrid, 0);
		String sent = last("c4stkp");
		// A sticker message is the prefix "stickeranzh|" followed by the Base64 of the sticker
		// URL; the prefix is 12 characters long, hence substring(12).
		assertTrue(sent.startsWith("stickeranzh|"));
		assertEquals(url, Base64.decode(sent.substring(12)));
		assertNotNull(bubble(chat, 0).findViewById(R.id.stickerImageView));
		ViewGroup thumbs = emoticons(chat).findViewById(R.id.stickerthumbmanager);
		// The last thumb opens the sticker store on type "0".
		thumbs.getChildAt(thumbs.getChildCount() - 1).performClick();
		Intent store = shadowOf(chat).getNextStartedActivity();
		assertEquals(StickerStore.class.getName(), store.getComponent().getClassName());
		assertEquals("0", store.getStringExtra("type"));
	}

	@Test
	public void sendPicture() throws Exception {
		Chat chat = open("c4pic", "c4picp");
		File picked = new File(chat.getFilesDir(), "cat.jpg");
		byte[] bytes = { 1, 2, 3, 4, 5 };
		Files.write(picked.toPath(), bytes);
		// The picked image resolves to a real file through the provider's DATA column; the
		// authority t4media matches the result Uri below.
		Provider.VALUES.put(MediaStore.Images.Media.DATA, picked.getPath());
		Robolectric.buildContentProvider(Provider.class).create("t4media");
		attach(chat, 0);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Feeds the pick back as a successful result that points into that provider.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://t4media/1")));
		Host.until(() -> last("c4picp") != null);
		assertEquals("uploaded status : SUCCESS", ShadowToast.getTextOfLatestToast());
		// A file message is "fileattachment:" followed by the uploaded URL and the local path,
		// separated by "|". The server's stored bytes at that URL's path must equal the file's
		// bytes.
		String[] sent = last("c4picp").replace("fileattachment:", "").split("\\|");
		assertArrayEquals(bytes, Host.server.files.get(Uri.parse(sent[0]).getPath()));
		assertEquals(picked.getPath(), sent[1]);
		Host.until(() -> rows("c4picp").get(0).getMsgId() != null);
		assertEquals(last("c4picp"), Uri.decode(pushes("c4picp", "private").get(0).getString("msg")));
	}

	@Test
	public void shareContact() throws Exception {
		Chat chat = open("c4con", "c4conp");
		attach(chat, 4);
		// Without a contacts provider, the contact attachment fails with a toast.
		assertEquals(chat.getString(R.string.failed_to_get_contact_list), ShadowToast.getTextOfLatestToast());
		Provider.VALUES.put(Phone.DISPLAY_NAME, "Bob Phone");
		Provider.VALUES.put(Phone.NUMBER, "555 0101");
		Robolectric.buildContentProvider(Provider.class).create(ContactsContract.AUTHORITY);
		attach(chat, 4);
		tap(ShadowDialog.getLatestDialog(), R.id.listView1, 0);
		// A shared contact is sent as the name, a comma and a space, then the number.
		assertEquals("Bob Phone, 555 0101", last("c4conp"));
	}

	@Test
	public void openFileAndLocation() throws Exception {
		// keep stores the bytes on the server and returns their URL.
		String url = Host.server.keep("t4pic.jpg", new byte[] { 7, 7, 7 });
		// the folder the app's first start makes (General.imageloaderInitiator), once per process
		new File(Environment.getExternalStorageDirectory(), "SMILES").mkdirs();
		String gone = Host.server.url("/files/gone/t4gone.jpg");
		// Three incoming messages: a file given as URL, local path and URL again; a geo location;
		// and a file whose URL has no stored bytes.
		Chat chat = open("c4file", "c4filep", "fileattachment:" + url + "|/x/t4pic.jpg|" + url, "fileattachment:geo:1.5,2.5",
				"fileattachment:" + gone + "|/x/t4gone.jpg|" + gone);
		Button file = bubble(chat, 0).findViewById(R.id.viewFileButton);
		assertEquals("download", file.getText().toString());
		file.performClick();
		// The label switches to view as soon as the download starts; the file then lands under
		// SMILES on external storage with its three bytes.
		assertEquals("view", file.getText().toString());
		File local = new File(Environment.getExternalStorageDirectory(), "SMILES/t4pic.jpg");
		Host.until(() -> local.length() == 3);
		// Once the file is downloaded, view opens the local file as an image.
		file.performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(Uri.fromFile(local), view.getData());
		assertEquals("image/*", view.getType());
		bubble(chat, 1).findViewById(R.id.viewMapButton).performClick();
		assertEquals("geo:1.5,2.5", shadowOf(chat).getNextStartedActivity().getDataString());
		bubble(chat, 2).findViewById(R.id.viewFileButton).performClick();
		// Downloading the missing file fails with a toast that starts with "error download".
		Host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error download"));
	}

	@Test
	public void daySeparator() throws Exception {
		Chat chat = open("c4day", "c4dayp");
		ChatDatabaseHandler db = new ChatDatabaseHandler(chat);
		// Two incoming rows on consecutive days; after refreshList the second row shows a visible
		// separator with its day written out.
		db.addChat("c4dayp", "c4day", "one", "2024-12-30 10:00:00", "", "0");
		db.addChat("c4dayp", "c4day", "two", "2024-12-31 09:00:00", "", "0");
		chat.refreshList();
		bubble(chat, 0);
		TextView separator = bubble(chat, 1).findViewById(R.id.dategroupindicator);
		assertEquals(View.VISIBLE, separator.getVisibility());
		assertEquals("December 31, 2024", separator.getText().toString());
	}

	@Test
	public void cancelRecording() throws Exception {
		Chat chat = open("c4rec", "c4recp");
		attach(chat, 3);
		Dialog recorder = ShadowDialog.getLatestDialog();
		// Pressing sendMapButton in the recorder dialog starts recording into the screen's
		// mediaRecorder field, which is read by reflection.
		recorder.findViewById(R.id.sendMapButton).performClick();
		MediaRecorder started = ReflectionHelpers.getField(chat, "mediaRecorder");
		recorder.findViewById(R.id.cancelButton).performClick();
		// Cancel must release that recorder.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(started).getState());
	}

	@Test
	public void typingAndTicks() throws Exception {
		Chat chat = open("c4tick", "c4tickp");
		((TextView) chat.findViewById(R.id.chat_input)).setText("Ping");
		List<JSONObject> typing = new ArrayList<JSONObject>();
		// Typing queues typing pushes for the partner; addAll returns true once any are found,
		// which ends the wait and keeps them.
		Host.until(() -> typing.addAll(pushes("c4tickp", "typing")));
		assertEquals("c4tick", typing.get(0).getString("username"));
		chat.findViewById(R.id.chatSendButton).performClick();
		Host.until(() -> rows("c4tickp").get(0).getMsgId() != null);
		String id = rows("c4tickp").get(0).getMsgId();
		View row = bubble(chat, 0);
		// The partner marks the message delivered on the server. After the clock advances, the
		// row's icon turns to the sent status, while isread stays null until set_r.
		Host.post("user/set_d", "username", "c4tickp", "message_ids", id);
		tick();
		Host.until(() -> icon(row) == R.drawable.chat_send_status);
		assertEquals("Y", rows("c4tickp").get(0).getIsSend());
		assertNull(rows("c4tickp").get(0).getIsRead());
		Host.post("user/set_r", "username", "c4tickp", "message_ids", id);
		tick();
		Host.until(() -> icon(row) == R.drawable.chat_read_status);
		assertEquals("Y", rows("c4tickp").get(0).getIsRead());
	}

	@Test
	public void partnerProfile() throws Exception {
		Chat chat = open("c4prof", "c4profp");
		// Tapping the status icon opens the partner's profile with both names and the partner's
		// device id, and the chat finishes.
		chat.findViewById(R.id.chat_contact_status_icon).performClick();
		Intent profile = shadowOf(chat).getNextStartedActivity();
		assertEquals(ViewProfile.class.getName(), profile.getComponent().getClassName());
		Bundle data = profile.getBundleExtra("profile_data");
		assertEquals("c4prof", data.getString("username"));
		assertEquals("c4profp", data.getString("targetname"));
		assertEquals("device-c4profp", data.getString("regId"));
		assertTrue(chat.isFinishing());
	}
}
