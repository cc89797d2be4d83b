package com.lordetor.smiles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import com.calvevo.ui.AccountConfigure;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/** Pushes as GCMIntentService receives them (a private message, typing, and the payload branches). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@After
	public void settle() throws Exception {
		Host.settle();
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static String text(Notification n, String key) {
		// A missing key gives the string "null" rather than a null reference.
		return String.valueOf(n.extras.getCharSequence(key));
	}

	/** What the notification opens. */
	static Intent opens(Notification n) {
		// The Intent that the notification's PendingIntent was made with.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Hands this device a push of a type (none when null) with content keys and values. */
	static void push(String type, String... content) throws Exception {
		// With a null type, JSONObject.put removes the key, so the payload has no "type" at all.
		JSONObject values = new JSONObject();
		for (int i = 0; i < content.length; i += 2)
			values.put(content[i], content[i + 1]);
		Host.server.push(ChatTest.regid(), new JSONObject().put("type", type).put("content", values));
		// Exactly one push per call, so every branch in the tests is handled once.
		assertEquals(1, Host.deliver(ChatTest.regid()));
	}

	@Test
	public void receivePrivateMessage() throws Exception {
		MainActivity main = ChatTest.signIn("p4msg", "p4msgp");
		String id = ChatTest.say("p4msgp", "p4msg", "Are you there?");
		assertEquals(1, Host.deliver(ChatTest.regid()));
		com.calvevo.controller.Chat row = ChatTest.rows("p4msgp").get(0);
		assertEquals("p4msgp", row.getFrom());
		assertEquals("p4msg", row.getTo());
		// The row keeps the message as it travelled, URI-encoded; only the notification shows it
		// decoded.
		assertEquals("Are%20you%20there%3F", row.getMsg());
		assertEquals(id, row.getMsgId());
		Host.until(() -> ((TextView) main.findViewById(R.id.recentChatCounterTextView)).getText().toString().equals("(1)"));
		// Private-message notifications are filed under the sender's server user id.
		Notification n = notifications().getNotification(Host.server.user("p4msgp").id);
		assertEquals("p4msgp", text(n, Notification.EXTRA_TITLE));
		assertEquals("Are you there?", text(n, Notification.EXTRA_TEXT));
		assertEquals(Chat.class.getName(), opens(n).getComponent().getClassName());
		assertEquals("p4msgp", opens(n).getStringExtra("userName"));
		// The server's d_flag for the message turns Y after delivery, while r_flag stays N because
		// nothing has been read.
		Host.until(() -> ChatTest.flag(id, "d_flag").equals("Y"));
		assertEquals("N", ChatTest.flag(id, "r_flag"));
	}

	@Test
	public void typingPush() throws Exception {
		Host.account("p4typp");
		Host.post("user/update_status", "username", "p4typp", "status", "Busy");
		Chat chat = ChatTest.open("p4typ", "p4typp");
		TextView status = chat.findViewById(R.id.chat_contact_status_msg);
		assertEquals("Busy", status.getText().toString());
		Host.post("user/send_typing", "username", "p4typp", "targetname", "p4typ");
		assertEquals(1, Host.deliver(ChatTest.regid()));
		Host.until(() -> status.getText().toString().equals("typing...."));
		// A typing push stores no chat row and raises no notification.
		assertTrue(ChatTest.rows("p4typp").isEmpty());
		assertTrue(notifications().getAllNotifications().isEmpty());
		ChatTest.say("p4typp", "p4typ", "Hi");
		Host.deliver(ChatTest.regid());
		// A real message from the same sender puts the status back.
		Host.until(() -> status.getText().toString().equals("Busy"));
	}

	@Test
	public void payloadBranches() throws Exception {
		ChatTest.signIn("p4br", "p4brp");
		int uid = Host.server.user("p4brp").id;
		// private without msg_id: stored without an id; an emoji is notified as such
		push("private", "userid", "" + uid, "username", "p4brp", "msg", "3m011a");
		assertNull(ChatTest.rows("p4brp").get(0).getMsgId());
		assertEquals("send an Emoji", text(notifications().getNotification(uid), Notification.EXTRA_TEXT));
		// an empty text, an unknown type and a payload without type: nothing stored or notified
		push("private", "userid", "" + uid, "username", "p4brp", "msg", "");
		push("poke", "username", "p4brp", "msg", "x");
		push(null, "username", "p4brp", "msg", "x");
		assertEquals(1, ChatTest.rows("p4brp").size());
		// The three ignored payloads leave the single stored row and the single notification
		// untouched.
		assertEquals(1, notifications().size());
		assertEquals("send an Emoji", text(notifications().getNotification(uid), Notification.EXTRA_TEXT));
		// notif: a friend request opens the start screen; a group invitation needs its inviter
		push("notif", "type", "frequest", "msg", "Ann asks", "sender", "p4ann");
		// A friend-request notice is filed under id 0.
		Notification n = notifications().getNotification(0);
		assertEquals("p4ann", text(n, Notification.EXTRA_TITLE));
		assertEquals(AccountConfigure.class.getName(), opens(n).getComponent().getClassName());
		push("notif", "type", "group_invite", "group_id", "42", "group_name", "Band", "msg", "Join us");
		// Without the inviter's username the group invitation raises nothing under 4200; with it,
		// one appears.
		assertNull(notifications().getNotification(4200));
		push("notif", "type", "group_invite", "group_id", "42", "group_name", "Band", "msg", "Join us", "username", "p4ann");
		n = notifications().getNotification(4200);
		assertEquals("Band", text(n, Notification.EXTRA_TITLE));
		assertEquals("42", opens(n).getStringExtra("groupId"));
	}
}
