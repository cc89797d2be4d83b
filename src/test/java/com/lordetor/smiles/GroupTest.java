/*
 * Robolectric tests that drive the group chat screen, its dialogs and its menu, and check each
 * result against both the screen and the group server's own answers. Each test signs the device
 * in, builds accounts and a group through the helper posts, opens GroupActivity with the group's
 * extras, and then waits for loading or pushes to settle before it asserts. The helpers share the
 * latest-dialog and latest-toast state that Robolectric keeps, so their order matters: open a
 * dialog first, then read it, then tap it. Pushes are taken per device regid, and delivering a
 * push to this device raises notifications keyed by the group id.
 */
package com.lordetor.smiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calvevo.controller.Chat;
import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.ui.ViewProfile;
import com.calvevo.ui.group.EditGroup;
import com.calvevo.ui.group.InviteToGroup;
import com.google.android.gcm.GCMRegistrar;

/** The group screen (GroupActivity) and the group pushes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/**
	 * Runs after every test, so the server and device state one test leaves does not carry into
	 * the next.
	 */
	@After
	public void settle() throws Exception {
		Host.settle();
	}

	/** Signs this device in as a new account; answers the device's regid. */
	static String signIn(String name) throws Exception {
		Host.account(name);
		Host.signIn(name);
		// The regid that sign-in registered is returned, so callers can deliver pushes to this
		// device or take them.
		return GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
	}

	/** A group that admin makes, with the members added; answers its id. */
	static String group(String admin, String name, String... members) throws Exception {
		// The admin is the server's first member, so later lists start with the admin at position
		// 0.
		String id = Host.post("group/add", "username", admin, "group_name", name, "group_desc", "about " + name,
				"admin_only", "Y", "max_member", "30").getString("GROUP_ID");
		// Each add_member is posted as the admin, so in these tests a member is always added by
		// the group's admin.
		for (String member : members)
			Host.post("group/add_member", "username", admin, "group_id", id, "targetname", member);
		return id;
	}

	/** The group's members on the server, as "name:admin,...". */
	static String members(String asker, String id) throws Exception {
		// The "all" type asks for every member, with the admin flags.
		JSONArray list = Host.post("group/info", "username", asker, "group_id", id, "type", "all")
				.getJSONArray("GROUP_MEMBER");
		String text = "";
		// For two members the result is, for example, "t5a1:true,t5a1b:false". An empty list gives
		// "".
		for (int i = 0; i < list.length(); i++)
			text += (i > 0 ? "," : "") + list.getJSONObject(i).getString("username") + ":"
					+ list.getJSONObject(i).getString("admin");
		return text;
	}

	/** A chat payload in the shape the app posts: type and content. */
	static String message(String type, String... content) throws Exception {
		JSONObject object = new JSONObject();
		// The content must come in key/value pairs: an even count, with each key followed by its
		// value.
		for (int i = 0; i < content.length; i += 2)
			object.put(content[i], content[i + 1]);
		return new JSONObject().put("type", type).put("content", object).toString();
	}

	/**
	 * This builds the payload for a group message. The msg field is the sender's name, then the
	 * separator, then the text. The text goes in as the caller passes it, so callers encode it
	 * themselves.
	 */
	static String groupMessage(String id, String name, String from, String text) throws Exception {
		return message("group", "username", from, "groupid", id, "groupname", name, "groupdesc", "", "groupthumb", "",
				"msg", from + "ch4ts3nd3r" + text);
	}

	/** The one push waiting for a device, decoded. */
	static JSONObject pushTo(String regid) throws Exception {
		// This waits for the push to reach the device, then takes every push waiting for it and
		// insists there is exactly one.
		Host.until(() -> Host.server.pushes.containsKey(regid));
		List<String> pushes = Host.server.take(regid);
		assertEquals(1, pushes.size());
		// The push is URL-decoded twice before it is parsed. Even after both passes, a msg still
		// holds %20, so the chat text inside stays encoded once more.
		return new JSONObject(URLDecoder.decode(URLDecoder.decode(pushes.get(0), StandardCharsets.UTF_8),
				StandardCharsets.UTF_8));
	}

	static ActivityController<GroupActivity> open(String id, String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class).putExtra("groupId", id)
				.putExtra("groupName", name).putExtra("groupDesc", "").putExtra("thumbnail", "");
		// setup() runs create, start and resume. The loading dialog that opens then must close
		// before the screen is read.
		ActivityController<GroupActivity> group = Robolectric.buildActivity(GroupActivity.class, intent).setup();
		idle();
		return group;
	}

	/** Waits until the latest dialog (the loading one) is closed. */
	static void idle() throws Exception {
		// A dialog that was never shown, or one that is already dismissed, both count as idle.
		Host.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The activity's options menu, created and prepared by the activity. */
	static Menu menu(Activity activity) {
		// A PopupMenu supplies an empty Menu. The activity then fills it and sets which items are
		// visible. Each call builds a fresh menu, so visibility reflects the activity's current
		// state.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	static void select(Activity activity, int item) {
		activity.onOptionsItemSelected(menu(activity).findItem(item));
	}

	/**
	 * This clicks the confirm button of the latest AlertDialog, so a dialog must have just been
	 * shown.
	 */
	static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static ListView dialogList() {
		// The participants dialog and the per-member action dialog both use this list id, so this
		// returns whichever of them opened last.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.rightMenuActionList);
	}

	static void tap(ListView list, int position) {
		// This builds a fresh row view and performs the click through the list, so the list's item
		// listener receives the position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The admin's taps: a member in the participants dialog, then an action of the menu; answers its label. */
	static String act(GroupActivity group, int member, int action) throws Exception {
		// Tapping the group name opens the participants dialog. Tapping a member in it opens that
		// member's action menu.
		group.findViewById(R.id.chat_contact_name).performClick();
		tap(dialogList(), member);
		ListView actions = dialogList();
		// The label is read before the tap because the tap acts on the member. Callers can then
		// check that the label matched the member's state.
		String label = actions.getAdapter().getItem(action).toString();
		tap(actions, action);
		return label;
	}

	static Notification notification(String id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification ids are the group id with "00" appended and parsed as an int. For group id
		// 12 this gives "1200", which is 1200, so the group id must be numeric.
		return shadowOf(manager).getNotification(Integer.valueOf(id));
	}

	static Intent opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void readAndSendGroupMessages() throws Exception {
		String me = signIn("t5m1");
		Host.account("t5m1b");
		String id = group("t5m1b", "Hikers", "t5m1");
		GroupActivity group = open(id, "Hikers").get();
		// The status line shows the group description, which the group helper set to "about " plus
		// the name.
		assertEquals("about Hikers", ((TextView) group.findViewById(R.id.chat_contact_status_msg)).getText().toString());
		Host.post("group/send_message", "username", "t5m1b", "group_id", id, "message",
				groupMessage(id, "Hikers", "t5m1b", "hello%20all"));
		// The message goes out as "hello%20all" and shows as "hello all", so the chat list decodes
		// the text before showing it.
		Host.deliver(me);
		ListView list = (ListView) group.findViewById(R.id.chatListView);
		Host.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("hello all", text(list, 0, R.id.chatmessagetext));

		((EditText) group.findViewById(R.id.chat_input)).setText("hi Bob");
		group.findViewById(R.id.chatSendButton).performClick();
		// The sent message is at row 1 right after the click, below the received one.
		assertEquals("hi Bob", text(list, 1, R.id.chatmessagetext));
		// The push goes to the other member's device, and its msg carries this user's name and the
		// encoded text.
		JSONObject content = pushTo("device-t5m1b").getJSONObject("content");
		assertEquals("t5m1ch4ts3nd3rhi%20Bob", content.getString("msg"));
		assertEquals(id, content.getString("groupid"));
		// Both the received message and the sent one are stored under the group name.
		assertEquals(2, new ChatDatabaseHandler(group).getAllChat("Hikers", "1").size());
	}

	@Test
	public void participantsAndTheirProfiles() throws Exception {
		signIn("t5p1");
		Host.account("t5p1b");
		String id = group("t5p1b", "Readers", "t5p1");
		GroupActivity group = open(id, "Readers").get();
		// Tapping the description line also opens the participants dialog.
		group.findViewById(R.id.chat_contact_status_msg).performClick();
		ListView list = dialogList();
		assertEquals(2, list.getCount());
		assertEquals("t5p1b", text(list, 0, R.id.roomName));
		tap(list, 0);
		Intent profile = shadowOf(group).getNextStartedActivity();
		assertEquals(ViewProfile.class.getName(), profile.getComponent().getClassName());
		// The profile bundle carries the member's name and regid, and regids follow the pattern
		// "device-" plus the name.
		assertEquals("t5p1b", profile.getBundleExtra("profile_data").getString("targetname"));
		assertEquals("device-t5p1b", profile.getBundleExtra("profile_data").getString("regId"));
	}

	@Test
	public void adminRemovesMembersAndSetsAdmins() throws Exception {
		signIn("t5a1");
		Host.account("t5a1b");
		Host.account("t5a1c");
		String id = group("t5a1", "Chess", "t5a1b", "t5a1c");
		GroupActivity group = open(id, "Chess").get();
		// Position 1 is t5a1b, a plain member, so action 2 offers to grant admin access.
		assertEquals("Give Admin Access", act(group, 1, 2));
		Host.toast("t5a1b is now an admin");
		idle();
		assertEquals("t5a1:true,t5a1b:true,t5a1c:false", members("t5a1", id));
		// On the same member the same action now reads the opposite way, because the menu follows
		// the member's admin flag.
		assertEquals("Remove Admin Access", act(group, 1, 2));
		Host.toast("t5a1b is no longer an admin");
		idle();
		// Position 2 is t5a1c, and action 1 removes that member. The toast joins the action name
		// and the server's message.
		act(group, 2, 1);
		Host.toast("remove member : t5a1c removed from Chess");
		idle();
		assertEquals("t5a1:true,t5a1b:false", members("t5a1", id));
		// Acting on the admin's own row, at position 0, is refused on the device with a toast.
		act(group, 0, 1);
		assertEquals(string(R.string.group_give_own_access), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leaveGroupButNotAsItsAdmin() throws Exception {
		signIn("t5l1");
		Host.account("t5l1b");
		String own = group("t5l1", "Mine", "t5l1b");
		String theirs = group("t5l1b", "Theirs", "t5l1");
		GroupActivity group = open(own, "Mine").get();
		select(group, R.id.group_leave);
		// The admin cannot leave their own group. The refusal is a toast only, and the screen
		// stays open.
		assertEquals(string(R.string.group_admin_leave), ShadowToast.getTextOfLatestToast());
		assertFalse(group.isFinishing());

		GroupActivity other = open(theirs, "Theirs").get();
		// A plain member's menu hides the delete item.
		assertFalse(menu(other).findItem(R.id.group_delete).isVisible()); // a member's menu
		select(other, R.id.group_leave);
		yes();
		// Leaving asks for confirmation, then closes the screen once the server agrees. Afterwards
		// only the admin remains.
		Host.until(() -> other.isFinishing());
		assertEquals(string(R.string.group_success_leave), ShadowToast.getTextOfLatestToast());
		assertEquals("t5l1b:true", members("t5l1b", theirs));
	}

	@Test
	public void adminInvitesEditsAndDeletes() throws Exception {
		Host.account("t5e1");
		Host.befriend("t5e1", "t5e1b");
		Host.signIn("t5e1");
		// This waits until the signed-in friend list holds the single friend, so that invite
		// position 0 is that friend.
		Host.until(() -> MainActivity.userList.size() == 1);
		String id = group("t5e1", "Cooks");
		ActivityController<GroupActivity> controller = open(id, "Cooks");
		GroupActivity group = controller.get();
		assertTrue(menu(group).findItem(R.id.group_invite).isVisible());

		select(group, R.id.group_invite);
		// The invite screen is built from the intent the group screen started, so the group id
		// reaches it unchanged.
		InviteToGroup invite = Robolectric
				.buildActivity(InviteToGroup.class, shadowOf(group).getNextStartedActivity()).setup().get();
		tap((ListView) invite.findViewById(R.id.inviteListView), 0);
		Host.toast("SUCCESS");
		assertEquals("t5e1:true,t5e1b:false", members("t5e1", id));

		select(group, R.id.group_edit);
		EditGroup edit = Robolectric.buildActivity(EditGroup.class, shadowOf(group).getNextStartedActivity()).setup()
				.get();
		assertEquals("about Cooks", ((EditText) edit.findViewById(R.id.groupDescText)).getText().toString());
		((EditText) edit.findViewById(R.id.groupNameText)).setText("Bakers");
		// The name edit is saved to the server, and the editor finishes on success.
		edit.findViewById(R.id.next).performClick();
		Host.until(() -> edit.isFinishing());
		assertEquals("group Bakers saved", ShadowToast.getTextOfLatestToast());
		// The header shows the new name only after a pause and resume, so resuming is where the
		// room info is reloaded.
		controller.pause().resume();
		idle();
		assertEquals("Bakers", ((TextView) group.findViewById(R.id.chat_contact_name)).getText().toString());

		select(group, R.id.group_delete);
		yes();
		Host.until(() -> group.isFinishing());
		assertEquals("group Bakers deleted", ShadowToast.getTextOfLatestToast());
		// Deleting removes the group from the admin's list on the server.
		assertEquals(0, Host.post("group/my_group", "username", "t5e1").getJSONArray("GROUPS").length());
	}

	@Test
	public void receiveGroupMessage() throws Exception {
		String me = signIn("t5r1");
		Host.account("t5r1b");
		String id = group("t5r1b", "Runners", "t5r1");
		// Creating the group already pushed an invitation to this device. This clears it so that
		// only the message push is delivered.
		Host.server.take(me);
		Host.post("group/send_message", "username", "t5r1b", "group_id", id, "message",
				groupMessage(id, "Runners", "t5r1b", Uri.encode("Who runs today?")));
		assertEquals(1, Host.deliver(me));
		ChatDatabaseHandler db = new ChatDatabaseHandler(RuntimeEnvironment.getApplication());
		List<Chat> rows = db.getAllChat("Runners", "1");
		assertEquals(1, rows.size());
		assertEquals("t5r1b", rows.get(0).getFrom());
		// The stored message keeps its encoded form and the sender prefix. The notification
		// further down shows it decoded and as "sender : text".
		assertEquals("t5r1bch4ts3nd3rWho%20runs%20today%3F", rows.get(0).getMsg());
		// The recent-chats row for this user is listed under the group name, not the sender.
		assertEquals("Runners", db.getCurrentChat("t5r1", "1").get(0).getFrom());
		Notification notification = notification(id + "00");
		assertEquals("Runners", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("t5r1b : Who runs today?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens the group screen with the group's id and name.
		Intent intent = opens(notification);
		assertEquals(GroupActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("groupId"));
		assertEquals("Runners", intent.getStringExtra("groupName"));
	}

	@Test
	public void groupInvitationPush() throws Exception {
		String me = signIn("t5i1");
		Host.account("t5i1b");
		String id = group("t5i1b", "Painters", "t5i1");
		// Creating the group already sends one push to the new member's device.
		assertEquals(1, Host.deliver(me));
		Notification notification = notification(id + "00");
		assertEquals("Painters", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("t5i1b added you to the group Painters",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The invitation raises a notice but stores no chat row.
		assertTrue(new ChatDatabaseHandler(RuntimeEnvironment.getApplication()).getAllChat("Painters", "1").isEmpty());
		// Opening from the notice's intent still loads the name and description, so that intent
		// carries enough to fetch the room info.
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class, opens(notification)).setup().get();
		idle();
		assertEquals("Painters", ((TextView) group.findViewById(R.id.chat_contact_name)).getText().toString());
		assertEquals("about Painters", ((TextView) group.findViewById(R.id.chat_contact_status_msg)).getText().toString());
	}

	/** The admin's menu items show once the room info names the user an admin, the menu already shown. */
	@Test
	public void adminMenuAfterRoomInfo() throws Exception {
		signIn("t5m2");
		Host.account("t5m2b");
		String id = group("t5m2b", "Poets", "t5m2");
		ActivityController<GroupActivity> controller = open(id, "Poets");
		// This waits for the options menu that the activity itself made, unlike the helper, which
		// builds its own menu.
		Host.until(() -> shadowOf(controller.get()).getOptionsMenu() != null);
		Menu menu = shadowOf(controller.get()).getOptionsMenu();
		assertFalse(menu.findItem(R.id.group_delete).isVisible());
		Host.post("group/set_admin", "username", "t5m2b", "group_id", id, "targetname", "t5m2", "flag", "Y");
		// The resume reloads the room info, and the already-shown menu then updates in place.
		controller.pause().resume();
		Host.until(() -> menu.findItem(R.id.group_delete).isVisible());
	}

	/** Opened without the description and thumbnail extras: used before the room info arrives, then a message sent. */
	@Test
	public void openedWithoutDescriptionOrThumbnail() throws Exception {
		signIn("t5w1");
		Host.account("t5w1b");
		String id = group("t5w1b", "Walkers", "t5w1");
		ActivityController<GroupActivity> controller = Robolectric.buildActivity(GroupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class).putExtra("groupId", id)
						.putExtra("groupName", "Walkers")).create();
		GroupActivity group = controller.get();
		select(group, R.id.group_participant);
		// With no participants known yet, the participants item is answered with a toast.
		assertEquals(string(R.string.empty_group_participant), ShadowToast.getTextOfLatestToast());
		controller.start().resume().visible();
		idle();
		((EditText) group.findViewById(R.id.chat_input)).setText("hi");
		group.findViewById(R.id.chatSendButton).performClick();
		// Once the screen has started and loaded, sending works even though the description and
		// thumbnail extras were missing.
		assertEquals("t5w1ch4ts3nd3rhi", pushTo("device-t5w1b").getJSONObject("content").getString("msg"));
	}

	/** The stored dates (Date.toString, English) show under another language too. */
	@Test
	public void datesUnderAnotherLanguage() throws Exception {
		signIn("t5d1");
		// The date is stored as Date.toString text, which is English whatever the locale.
		new ChatDatabaseHandler(RuntimeEnvironment.getApplication()).addChat("t5d1", "Dancers", "t5d1ch4ts3nd3rhello",
				new Date().toString(), "", "1");
		Locale locale = Locale.getDefault();
		// The default locale is restored in finally, so later tests do not run under French.
		Locale.setDefault(Locale.FRANCE);
		try {
			GroupActivity group = open(group("t5d1", "Dancers"), "Dancers").get();
			// A non-empty date shows that the English date text is still read and displayed.
			assertFalse(text((ListView) group.findViewById(R.id.chatListView), 0, R.id.chatmessagedate).isEmpty());
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** A member's file downloads into the attachment folder; one gone from the server is told. */
	@Test
	public void downloadAttachments() throws Exception {
		signIn("t5g1");
		// The kept file is two bytes long, and its URL is served. The second URL names a file that
		// was never kept.
		String url = Host.server.keep("t5pic.jpg", new byte[] { 7, 7 });
		String gone = Host.server.url("/files/gone/t5gone.jpg");
		for (String file : new String[] { url, gone })
			new ChatDatabaseHandler(RuntimeEnvironment.getApplication()).addChat("t5g1b", "Fishers",
					"t5g1bch4ts3nd3rfileattachment:" + file + "|/x/a.jpg|" + file, new Date().toString(), "", "1");
		ListView list = open(group("t5g1", "Fishers"), "Fishers").get().findViewById(R.id.chatListView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.viewFileButton).performClick();
		// The download lands under the external storage's Smiles/Attachment folder, keeping the
		// file's name.
		File local = new File(Environment.getExternalStorageDirectory(), "Smiles/Attachment/t5pic.jpg");
		// A length of 2 matches the two kept bytes, so the download is complete.
		Host.until(() -> local.length() == 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.viewFileButton).performClick();
		// String.valueOf covers the case where no toast has been shown yet.
		Host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error download"));
	}

	/** The server's admin rules as the app meets them: rights taken while the screen still shows them. */
	@Test
	public void nonAdminIsRefusedAndTold() throws Exception {
		signIn("t5x1");
		Host.account("t5x1b");
		Host.account("t5x1c");
		String id = group("t5x1b", "Sailors", "t5x1", "t5x1c");
		// t5x1 is made an admin before the screen opens, so the screen shows admin actions. Those
		// rights are taken back once the screen is open.
		Host.post("group/set_admin", "username", "t5x1b", "group_id", id, "targetname", "t5x1", "flag", "Y");
		ActivityController<GroupActivity> controller = open(id, "Sailors");
		GroupActivity group = controller.get();
		Host.post("group/set_admin", "username", "t5x1b", "group_id", id, "targetname", "t5x1", "flag", "N");
		String refused = "only a group admin can do this";

		select(group, R.id.group_delete);
		yes();
		Host.toast(refused);
		select(group, R.id.group_edit);
		EditGroup edit = Robolectric.buildActivity(EditGroup.class, shadowOf(group).getNextStartedActivity()).setup()
				.get();
		// The earlier refusal toast is cleared first, so the wait below only passes on the
		// editor's own refusal.
		ShadowToast.reset();
		edit.findViewById(R.id.next).performClick();
		Host.toast(refused);
		// A refused save leaves the editor open.
		assertFalse(edit.isFinishing());
		act(group, 2, 1);
		Host.toast("remove member : " + refused);
		idle();
		assertFalse(group.isFinishing());
		// None of the refused actions changed the membership.
		assertEquals("t5x1b:true,t5x1:false,t5x1c:false", members("t5x1b", id));
		select(group, R.id.group_delete);
		// The local admin flag is now cleared as well, so delete is refused on the device before
		// any dialog opens.
		assertEquals(string(R.string.group_only_admin_access), ShadowToast.getTextOfLatestToast());

		Host.post("group/remove_member", "username", "t5x1b", "group_id", id, "targetname", "t5x1");
		controller.pause().resume();
		idle();
		group.findViewById(R.id.chat_contact_name).performClick();
		// After removal and a reload, this user sees no participants and is told so.
		assertEquals(string(R.string.empty_group_participant), ShadowToast.getTextOfLatestToast());
	}

	/** The group push's branches: a sticker is stored and named in the notice; an empty text is not stored. */
	@Test
	public void groupPushBranches() throws Exception {
		String me = signIn("t5b1");
		Host.account("t5b1b");
		String id = group("t5b1b", "Singers", "t5b1");
		Host.server.take(me);
		Host.post("group/send_message", "username", "t5b1b", "group_id", id, "message",
				groupMessage(id, "Singers", "t5b1b", "stickeranzh|aGk="));
		Host.deliver(me);
		assertEquals("t5b1b send a sticker",
				notification(id + "00").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Host.post("group/send_message", "username", "t5b1b", "group_id", id, "message",
				message("group", "username", "t5b1b", "groupid", id, "groupname", "Singers", "groupdesc", "",
						"groupthumb", "", "msg", ""));
		Host.deliver(me);
		// The count stays at one: the sticker was stored, and the empty message was not.
		assertEquals(1, new ChatDatabaseHandler(RuntimeEnvironment.getApplication()).getAllChat("Singers", "1").size());
	}
}
