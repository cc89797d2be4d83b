/*
 * Drives the chat-room screens end to end. Each test creates accounts through Host and joins or
 * leaves rooms with direct room/join and room/leave posts. It then works the UI of MainActivity or
 * RoomActivity and checks both the screen and the server's member list or pushes. Room messages
 * are built by roomMessage in the same form the app sends them. Each test leaves the rooms it
 * joined, since room 3 refuses a newcomer once two members are in, as both full-room tests show.
 */
package com.lordetor.smiles;

import static com.lordetor.smiles.GroupTest.dialogList;
import static com.lordetor.smiles.GroupTest.message;
import static com.lordetor.smiles.GroupTest.notification;
import static com.lordetor.smiles.GroupTest.opens;
import static com.lordetor.smiles.GroupTest.pushTo;
import static com.lordetor.smiles.GroupTest.select;
import static com.lordetor.smiles.GroupTest.signIn;
import static com.lordetor.smiles.GroupTest.tap;
import static com.lordetor.smiles.GroupTest.text;
import static com.lordetor.smiles.GroupTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calvevo.controller.Chat;
import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.ui.ViewProfile;

/** Chat rooms: the list on the main screen, RoomActivity and the room push, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

	@After
	public void settle() throws Exception {
		Host.settle();
	}

	static void join(String name, String room) throws Exception {
		Host.post("room/join", "username", name, "room_id", room);
	}

	static void leave(String name, String room) throws Exception {
		Host.post("room/leave", "username", name, "room_id", room);
	}

	/**
	 * Builds a comma-framed list such as ",t5c1,t5c1b," so callers can test membership with
	 * contains(",name,"): ",t5c1," then matches t5c1 but not t5c1b. An empty room gives ",". The
	 * query is sent in the name of t5.
	 */
	static String members(String room) throws Exception {
		JSONArray list = Host.post("room/member", "username", "t5", "room_id", room).getJSONArray("ROOM_MEMBER");
		String text = ",";
		for (int i = 0; i < list.length(); i++)
			text += list.getJSONObject(i).getString("username") + ",";
		return text;
	}

	/**
	 * The msg field is the sender name, the fixed marker ch4ts3nd3r and the text, with the text
	 * still URL-encoded. So "welcome%20in" sent here shows as "welcome in" in roomChat's list.
	 */
	static String roomMessage(String id, String name, String from, String text) throws Exception {
		return message("room", "username", from, "roomid", id, "roomname", name, "roomdesc", "", "roomthumb", "",
				"msg", from + "ch4ts3nd3r" + text);
	}

	/**
	 * Carries the four extras RoomActivity is opened with in these tests, with description and
	 * thumbnail left empty; sendWithoutDescriptionOrThumbnail removes those two to cover their
	 * absence.
	 */
	static Intent room(String id, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class).putExtra("roomId", id)
				.putExtra("roomName", name).putExtra("roomDesc", "").putExtra("thumbnail", "");
	}

	@Test
	public void roomListJoinAndFullRoom() throws Exception {
		Host.account("t5j1");
		Host.account("t5j1b");
		Host.account("t5j1c");
		join("t5j1b", "3");
		MainActivity.roomItems = null; // this main screen's own list, not one an earlier test left
		MainActivity main = Host.signIn("t5j1");
		// The room list loads in the background; waiting for roomItems keeps the taps below from
		// hitting an empty list.
		Host.until(() -> MainActivity.roomItems != null);
		ListView menu = (ListView) main.findViewById(R.id.sidebar_list);
		tap(menu, 9);
		ListView rooms = dialogList();
		// Waits for all three rooms; position 2 is room 3, Football Talk.
		Host.until(() -> rooms.getCount() == 3);
		assertEquals("Football Talk", text(rooms, 2, R.id.roomName));
		tap(rooms, 2);
		// With only t5j1b in room 3, the join is accepted and RoomActivity is asked for.
		Host.toast("Join the room");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("roomId"));
		assertEquals("Football Talk", next.getStringExtra("roomName"));

		// A second member now fills room 3 for t5j1.
		join("t5j1c", "3");
		// Drains every activity started so far, so the null check below sees only what the refused
		// tap starts.
		while (shadowOf(main).getNextStartedActivity() != null)
			; // the welcome tour
		tap(menu, 9);
		tap(dialogList(), 2);
		Host.toast("space NOT available for new member");
		assertNull(shadowOf(main).getNextStartedActivity());
		// Empties room 3 again for the other tests that join it.
		leave("t5j1b", "3");
		leave("t5j1c", "3");
	}

	@Test
	public void roomChat() throws Exception {
		String me = signIn("t5c1");
		Host.account("t5c1b");
		join("t5c1b", "1");
		// Opening RoomActivity joins t5c1 to room 1; the wait below holds until the server lists
		// that member.
		RoomActivity room = Robolectric.buildActivity(RoomActivity.class, room("1", "Lobby")).setup().get();
		Host.until(() -> members("1").contains(",t5c1,"));
		Host.post("room/send_message", "username", "t5c1b", "room_id", "1", "message",
				roomMessage("1", "Lobby", "t5c1b", "welcome%20in"));
		// Hands t5c1's pending pushes to the app, here the one message sent just before.
		Host.deliver(me);
		ListView list = (ListView) room.findViewById(R.id.chatListView);
		Host.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("welcome in", text(list, 0, R.id.chatmessagetext));
		((EditText) room.findViewById(R.id.chat_input)).setText("hi room");
		room.findViewById(R.id.chatSendButton).performClick();
		// The own message is at position 1 at once, without a wait, while the push to the other
		// member carries its text URL-encoded.
		assertEquals("hi room", text(list, 1, R.id.chatmessagetext));
		assertEquals("t5c1ch4ts3nd3rhi%20room", pushTo("device-t5c1b").getJSONObject("content").getString("msg"));

		select(room, R.id.room_participant);
		Host.until(() -> dialogList() != null && dialogList().getAdapter() != null);
		ListView people = dialogList();
		int position = 0;
		// Searches the participant rows by name rather than relying on their order.
		while (!text(people, position, R.id.roomName).equals("t5c1b"))
			position++;
		tap(people, position);
		Intent profile = shadowOf(room).getNextStartedActivity();
		assertEquals(ViewProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals("t5c1b", profile.getBundleExtra("profile_data").getString("targetname"));

		select(room, R.id.group_leave);
		yes();
		// Leaving finishes the screen asynchronously, so the toast and the server check follow the
		// wait.
		Host.until(() -> room.isFinishing());
		assertEquals("you left Lobby", ShadowToast.getTextOfLatestToast());
		assertFalse(members("1").contains(",t5c1,"));
		leave("t5c1b", "1");
	}

	@Test
	public void receiveRoomMessage() throws Exception {
		String me = signIn("t5k1");
		Host.account("t5k1b");
		// Both users join room 2 directly, so no RoomActivity is open when the push arrives.
		join("t5k1", "2");
		join("t5k1b", "2");
		Host.post("room/send_message", "username", "t5k1b", "room_id", "2", "message",
				roomMessage("2", "Music Corner", "t5k1b", "hello"));
		// Exactly one push is waiting for t5k1.
		assertEquals(1, Host.deliver(me));
		ChatDatabaseHandler db = new ChatDatabaseHandler(RuntimeEnvironment.getApplication());
		// Stored rows are looked up by room name and room id, and the row's sender is the member
		// who wrote.
		List<Chat> rows = db.getAllChat("Music Corner", "2");
		assertEquals(1, rows.size());
		assertEquals("t5k1b", rows.get(0).getFrom());
		// The current-chats entry for room 2 names the room, not the writer.
		assertEquals("Music Corner", db.getCurrentChat("t5k1", "2").get(0).getFrom());
		Notification notification = notification("211");
		assertEquals("Music Corner", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification text joins sender and decoded message with " : ".
		assertEquals("t5k1b : hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent intent = opens(notification);
		assertEquals(RoomActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("roomId"));
		assertEquals("Music Corner", intent.getStringExtra("roomName"));
		leave("t5k1", "2");
		leave("t5k1b", "2");
	}

	/** Opened without the description and thumbnail extras, the room still sends. */
	@Test
	public void sendWithoutDescriptionOrThumbnail() throws Exception {
		signIn("t5s1");
		Host.account("t5s1b");
		join("t5s1b", "2");
		Intent intent = room("2", "Music Corner");
		intent.removeExtra("roomDesc");
		intent.removeExtra("thumbnail");
		RoomActivity room = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
		Host.until(() -> members("2").contains(",t5s1,"));
		((EditText) room.findViewById(R.id.chat_input)).setText("hi");
		room.findViewById(R.id.chatSendButton).performClick();
		// Even without the two extras, the push still goes out with sender, marker and text.
		assertEquals("t5s1ch4ts3nd3rhi", pushTo("device-t5s1b").getJSONObject("content").getString("msg"));
		leave("t5s1", "2");
		leave("t5s1b", "2");
	}

	/** A room opened past the main screen's count (from a notice) that filled meanwhile: the server's refusal shows. */
	@Test
	public void fullRoomRefusedOnOpening() throws Exception {
		signIn("t5f1");
		Host.account("t5f1b");
		Host.account("t5f1c");
		join("t5f1b", "3");
		join("t5f1c", "3");
		// Building the activity directly skips the main screen's room list and its count.
		Robolectric.buildActivity(RoomActivity.class, room("3", "Football Talk")).setup();
		Host.toast("the room is full");
		// The opening did not add t5f1 to the room.
		assertFalse(members("3").contains(",t5f1,"));
		leave("t5f1b", "3");
		leave("t5f1c", "3");
	}
}
