/*
 * Exercises the main screen's sidebar actions: the broadcast to friends, mail and SMS invitations,
 * the admin-only broadcast, and the SMS invite screen fed by a contacts provider. Each test signs
 * an account in through Host, taps a sidebar row by position with row(), fills the dialog that row
 * opens and presses its send button. Results are read from toasts, from the pushes queued on
 * Host.server per device id and decoded by pushes(), from the local chat table, and from started
 * intents.
 */
package com.lordetor.smiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.controller.Chat;
import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.ui.SmsInvite;
import com.calvevo.utils.Constans;
import com.google.android.gcm.GCMRegistrar;

import server.StandInServer;

/** The main menu's broadcasts and invitations and the SMS invite screen. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

	@After
	public void settle() throws Exception {
		Host.settle();
	}

	/** Taps a row of the main screen's left menu once the friend list has loaded. */
	static void row(MainActivity main, int position) throws Exception {
		ListView menu = (ListView) main.findViewById(R.id.sidebar_list);
		// Polls for the click listener before tapping, and passes the position as the row id too.
		// The tests use positions 10 (broadcast), 12 (invite) and 13 (admin broadcast).
		Host.until(() -> menu.getOnItemClickListener() != null);
		menu.performItemClick(null, position, position);
	}

	/** The pushes queued for a device, decoded as GCMIntentService reads them. */
	static List<JSONObject> pushes(String regid) throws Exception {
		// Each queued message is URL-decoded twice and then parsed as JSON. Because take removes
		// the messages, a later call returns only pushes queued since.
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String message : Host.server.take(regid))
			list.add(new JSONObject(URLDecoder.decode(URLDecoder.decode(message, StandardCharsets.UTF_8),
					StandardCharsets.UTF_8)));
		return list;
	}

	@Test
	public void broadcastToAllFriends() throws Exception {
		Host.account("t3bme");
		Host.befriend("t3bme", "t3bfa");
		Host.befriend("t3bme", "t3bfb");
		MainActivity main = Host.signIn("t3bme");
		row(main, 10);
		// Row 10 opens the broadcast form as the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.broadcastText)).setText("Hello friends");
		dialog.findViewById(R.id.sendButton).performClick();
		Host.toast("message sent");
		// Each friend gets exactly one private push from the sender, whose text has
		// Constans.isBroadcastMessage appended. A local copy is also stored as a chat from the
		// sender in that friend's conversation.
		for (String friend : new String[] { "t3bfa", "t3bfb" }) {
			List<JSONObject> got = pushes("device-" + friend);
			assertEquals(1, got.size());
			assertEquals("private", got.get(0).getString("type"));
			JSONObject content = got.get(0).getJSONObject("content");
			assertEquals("t3bme", content.getString("username"));
			assertEquals("Hello friends" + Constans.isBroadcastMessage, Uri.decode(content.getString("msg")));
			List<Chat> copies = new ChatDatabaseHandler(main).getAllChat(friend, Constans.privateChatType);
			assertEquals(1, copies.size());
			assertEquals("t3bme", copies.get(0).getFrom());
			assertEquals("Hello friends" + Constans.isBroadcastMessage, copies.get(0).getMsg());
		}
		// a request that fails is told as such
		StandInServer.Route send = Host.server.routes.remove("/alpha2/user/send_broadcast");
		try {
			row(main, 10);
			dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.broadcastText)).setText("Hello again");
			dialog.findViewById(R.id.sendButton).performClick();
			Host.until(() -> ShadowToast.getTextOfLatestToast().startsWith("Failed:"));
		} finally {
			Host.server.routes.put("/alpha2/user/send_broadcast", send);
		}
	}

	@Test
	public void inviteByMailOrSms() throws Exception {
		Host.account("t3ime");
		MainActivity main = Host.signIn("t3ime");
		Dialog mail = mailDialog(main);
		mail.findViewById(R.id.sendButton).performClick();
		Host.toast("mail text empty?");
		// An empty address keeps the mail dialog open, while an invalid one closes it with a
		// toast.
		assertTrue(mail.isShowing());
		((EditText) mail.findViewById(R.id.broadcastText)).setText("not a mail");
		mail.findViewById(R.id.sendButton).performClick();
		Host.toast("invalid mail");
		assertFalse(mail.isShowing());

		mail = mailDialog(main);
		((EditText) mail.findViewById(R.id.broadcastText)).setText("pal@mail.example");
		mail.findViewById(R.id.sendButton).performClick();
		Host.toast("mail invitation sent");
		// The server records the invited address on the sender's user entry; this is polled
		// because the send is asynchronous.
		Host.until(() -> Host.server.user("t3ime").invites.contains("pal@mail.example"));

		// The negative button opens the SMS app with a prefilled body that ends with the sender's
		// username.
		Intent sms = invite(main, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").endsWith("t3ime"));
	}

	/** Row 12, then the invite dialog's Mail button: answers the mail address form. */
	private static Dialog mailDialog(MainActivity main) throws Exception {
		row(main, 12);
		// The invite row asks a question first; its positive button opens the mail form, which is
		// detected as a new latest dialog.
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(() -> ShadowDialog.getLatestDialog() != question);
		return ShadowDialog.getLatestDialog();
	}

	/** Row 12, then a button of the invite dialog: what that button starts. */
	private static Intent invite(MainActivity main, int button) throws Exception {
		row(main, 12);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.until(() -> true);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The invite dialog's contacts button: the SMS invite screen it starts. */
	private static SmsInvite contactsScreen(MainActivity main) throws Exception {
		Intent started = invite(main, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(SmsInvite.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(SmsInvite.class, started).setup().get();
	}

	@Test
	public void adminBroadcastToAllUsers() throws Exception {
		// Host.account returns the new user's device id, which is the key of its push queue.
		String listener = Host.account("t3hear");
		// The admin's username and password come from the server's data under the key admin.
		JSONObject admin = Host.server.data.getJSONObject("admin");
		Host.app();
		GCMRegistrar.register(RuntimeEnvironment.getApplication(), CommonUtilities.SENDER_ID);
		Host.runServices();
		// Login is driven by hand with the admin's credentials after registering for push;
		// MainActivity is built from the intent Login started when it finished.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.account_username)).setText(admin.getString("username"));
		((EditText) login.findViewById(R.id.account_password)).setText(admin.getString("password"));
		login.findViewById(R.id.next).performClick();
		Host.until(() -> login.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();

		row(main, 13);
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.adminBroadcastTitleEditText)).setText("Maintenance");
		// Without a message, the form refuses with the requirement string and stays open.
		form.findViewById(R.id.sendAdminBroadcastButton).performClick();
		Host.toast(main.getString(R.string.requirement_field_request));
		assertTrue(form.isShowing());
		((EditText) form.findViewById(R.id.adminBroadcastMessageEditText)).setText("Back at noon");
		form.findViewById(R.id.sendAdminBroadcastButton).performClick();
		// String.valueOf covers the case where no toast has been shown yet (null); the success
		// toast starts with "Sent to ".
		Host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sent to "));
		// The listener's queue holds one admin push carrying the title and the message.
		List<JSONObject> got = pushes(listener);
		assertEquals(1, got.size());
		assertEquals("admin", got.get(0).getString("type"));
		JSONObject content = got.get(0).getJSONObject("content");
		assertEquals("Maintenance", content.getString("title"));
		assertEquals("Back at noon", content.getString("msg"));
	}

	@Test
	public void adminBroadcastRefusedToOthers() throws Exception {
		Host.account("t3hno");
		MainActivity main = Host.signIn("t3hno");
		// Remembers the latest dialog so the test can show that row 13 opened no new one for a
		// user who is not admin.
		Dialog before = ShadowDialog.getLatestDialog();
		row(main, 13);
		Host.toast(main.getString(R.string.group_only_admin_access));
		assertTrue(ShadowDialog.getLatestDialog() == before);
	}

	@Test
	public void smsInviteScreen() throws Exception {
		Host.account("t3mme");
		MainActivity main = Host.signIn("t3mme");
		// Without a contacts provider the screen shows the failure string and finishes.
		SmsInvite none = contactsScreen(main);
		Host.toast(none.getString(R.string.failed_to_get_contact_list));
		assertTrue(none.isFinishing());

		// Registers a provider for the contacts authority that answers every query with the same
		// two rows. Each row has two values, so a query must ask for exactly two columns, which
		// the list shows as name and number.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[] { "Ann", "555-0101" });
				cursor.addRow(new Object[] { "Bob", "555-0102" });
				return cursor;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
		SmsInvite screen = contactsScreen(main);
		ListView contacts = (ListView) screen.findViewById(R.id.listView1);
		assertEquals(2, contacts.getAdapter().getCount());
		android.view.View bob = contacts.getAdapter().getView(1, null, contacts);
		assertEquals("Bob", ((TextView) bob.findViewById(R.id.roomName)).getText().toString());
		assertEquals("555-0102", ((TextView) bob.findViewById(R.id.roomDesc)).getText().toString());
		// Tapping a contact sends the invitation SMS at once through SmsManager, whose shadow
		// keeps the last message sent.
		contacts.performItemClick(bob, 1, 0);
		Host.toast("SMS Sent!");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("555-0102", sent.getDestinationAddress());
		assertTrue(sent.getText().startsWith("Hi Friend,") && sent.getText().endsWith("t3mme"));
	}
}
