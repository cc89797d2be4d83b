package com.lordetor.smiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.ui.AdminNotification;
import com.calvevo.ui.ViewProfile;
import com.calvevo.utils.Constans;
import com.google.android.gcm.GCMRegistrar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** The main screen and the friend actions on it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Runs after every test, so that a thread still working for this test cannot post a toast or
	 * view update into the next test's UI thread.
	 */
	@After
	public void settle() throws Exception {
		Host.settle();
	}

	/**
	 * Static, so it keeps counting across the fresh instance JUnit makes for each test. Every name
	 * this class makes in a run is therefore distinct on the server, which is shared through
	 * Host.server.
	 */
	private static int count;
	private MainActivity main;
	/**
	 * Set once per test instance. For example, the first instance gets "t2me1", and a following
	 * account("bob") in it gets "t2bob2".
	 */
	private String me = name("me");

	private static String name(String who) {
		// The count is added after the caller's word, so a name never repeats even when the word
		// does.
		return "t2" + who + (++count);
	}

	/**
	 * Registers the name through Host.account and answers the username, not the regid that
	 * Host.account returns.
	 */
	private static String account(String who) throws Exception {
		String name = name(who);
		Host.account(name);
		return name;
	}

	/** a asks b for friendship from a's device; b approves from b's device. */
	private static void friends(String a, String b) throws Exception {
		// The REL_CODE from the request's answer is what approve needs. Only b's approval makes
		// the pair friends.
		String code = Host.post("friend/add", "username", a, "targetname", b).getString("REL_CODE");
		Host.post("friend/approve", "username", b, "rel_code", code);
	}

	/** Signs me in and waits for the load chain and for the left-menu badges to match the server. */
	private void signIn() throws Exception {
		// roomItems is static and would still hold an earlier test's rooms. Clearing it means the
		// wait below ends only after this sign-in's own load.
		MainActivity.roomItems = null;
		// Counts are read from the server before sign-in, for badge rows 1, 2, 3 and 7. The
		// visitor count is taken as the length of the DATA array.
		String[] counts = { list("request").getString("TOTAL"), list("myrequest").getString("TOTAL"),
				list("block").getString("TOTAL"), "" + Host.post("user/visitor", "username", me).getJSONArray("DATA").length() };
		main = Host.signIn(me);
		Host.until(() -> MainActivity.roomItems != null && badge(1).equals(counts[0]) && badge(2).equals(counts[1])
				&& badge(3).equals(counts[2]) && badge(7).equals(counts[3]));
		// Drops whatever the sign-in started, so next() in a test sees only activities started by
		// its own taps.
		shadowOf(main).clearNextStartedActivities();
	}

	private <T extends View> T view(int id) {
		return main.findViewById(id);
	}

	/**
	 * A TextView gives its text; a ViewGroup gives each child's text followed by "|", depth first;
	 * any other view gives "". A row with "Full bob" and "hi" reads "Full bob|hi|", which the
	 * contains() checks rely on.
	 */
	private static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		String text = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			text += text(((ViewGroup) view).getChildAt(i)) + "|";
		return text;
	}

	private static String row(ListView list, int position) {
		// Builds a fresh view from the adapter's data (convertView null), so the on-screen view is
		// not needed.
		return text(list.getAdapter().getView(position, null, list));
	}

	/** The position of the first row showing what. */
	private static int find(ListView list, String what) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (row(list, i).contains(what))
				return i;
		// Fails the test rather than answering -1, so a missing row cannot turn into a click on a
		// wrong position.
		throw new AssertionError(what + " not in the list");
	}

	private static void click(ListView list, int position) {
		// The id passed equals the position, as with adapters whose getItemId answers the
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A long press, which the screen consumes: the row's tap does not fire as well. */
	private static void longClick(ListView list, int position) {
		// Calls the listener directly with a null view. The assertion checks that it answers true,
		// the answer that consumes the press.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
	}

	/** The list in the latest shown dialog that has one. */
	private static ListView dialogList(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog back and skips dismissed ones, so an earlier
		// menu's list is not picked up again.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null)
				return shown.get(i).findViewById(id);
		throw new AssertionError("no dialog with that list");
	}

	private void menu(int row) {
		click(view(R.id.sidebar_list), row);
	}

	private String badge(int row) {
		ListView menu = view(R.id.sidebar_list);
		// Each left-menu row shows its count in txtComplement; row 5 shows ">" instead of a
		// number.
		return text(menu.getAdapter().getView(row, null, menu).findViewById(R.id.txtComplement));
	}

	/**
	 * Index in the static MainActivity.userList. It answers -1 when absent, which the tests use to
	 * wait for a friend's removal.
	 */
	private int friend(String username) {
		for (int i = 0; i < MainActivity.userList.size(); i++)
			if (MainActivity.userList.get(i).username.equals(username))
				return i;
		return -1;
	}

	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	private static String profileOf(Intent intent) {
		assertEquals(ViewProfile.class.getName(), intent.getComponent().getClassName());
		// The profile screen gets its username through the "profile_data" bundle, not as a plain
		// extra.
		return intent.getBundleExtra("profile_data").getString("targetname");
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String regid() throws Exception {
		// The id GCMRegistrar stored for this device during Host.signIn; the server's queued
		// pushes for the device are keyed by it.
		return GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
	}

	/** from sends me a private message from its device, encoded as Chat sends it; this device receives it. */
	private void message(String from, String text) throws Exception {
		// The text goes through Uri.encode as Chat sends it, so "hello from bob" travels as
		// "hello%20from%20bob".
		Host.post("user/send_message2", "sendername", from, "targetname", me, "message", new JSONObject()
				.put("type", "private").put("content", new JSONObject().put("userid", "1").put("username", from)
						.put("regid", "device-" + from).put("msg", Uri.encode(text))).toString());
		// Exactly one push must be queued for this device, or the message never reached it.
		assertEquals(1, Host.deliver(regid()));
	}

	private JSONObject list(String path) throws Exception {
		// The friend/list answers carry TOTAL and DATA, used for badge counts and for checks of
		// server state.
		return Host.post("friend/list/" + path, "username", me);
	}

	/** Friends, groups, rooms, recent chats and the left-menu badges load. */
	@Test
	public void mainScreenLoads() throws Exception {
		// The setup gives exactly one of each: friend bob, an incoming request from asker, an
		// outgoing one to asked, a blocked enemy, a visit by asker and a group with me. Hence the
		// counters and badges of 1.
		Host.account(me);
		String bob = account("bob"), asker = account("ask"), asked = account("asked"), enemy = account("enemy");
		friends(bob, me);
		Host.post("friend/add", "username", asker, "targetname", me);
		Host.post("friend/add", "username", me, "targetname", asked);
		Host.post("friend/block", "username", me, "targetname", enemy, "flag", "Y");
		Host.post("user/get_profile", "username", asker, "targetname", me);
		String group = Host.post("group/add", "username", bob, "group_name", "Band " + bob, "max_member", "30")
				.getString("GROUP_ID");
		Host.post("group/add_member", "username", bob, "group_id", group, "targetname", me);
		signIn();
		assertEquals("(1)", text(view(R.id.contactCounterTextView)));
		assertTrue(row(view(R.id.contactlistview), 0).contains("Full " + bob));
		assertEquals("(1)", text(view(R.id.groupsCounterTextView)));
		assertTrue(row(view(R.id.grouplistview), 0).contains("Band " + bob));
		assertEquals("1", badge(1));
		assertEquals("1", badge(2));
		assertEquals("1", badge(3));
		// Row 9 (Rooms) opens a dialog listing the rooms, which need to have loaded during signIn.
		menu(9);
		assertTrue(dialogList(R.id.rightMenuActionList).getAdapter().getCount() > 0);
		message(bob, "hello from bob");
		Host.until(() -> "(1)".equals(text(view(R.id.recentChatCounterTextView))));
		assertTrue(row(view(R.id.recentChatView), 0).contains("hello from bob"));
	}

	/** A tap on an online friend opens the chat; a friend without regid is refused. */
	@Test
	public void chatWithFriend() throws Exception {
		Host.account(me);
		String bob = account("bob"), gone = account("gone");
		friends(bob, me);
		friends(me, gone);
		// After logout the server holds gone without a regid, and a tap on such a friend shows a
		// toast and starts nothing.
		Host.post("user/logout", "username", gone);
		signIn();
		click(view(R.id.contactlistview), friend(bob));
		Intent chat = next();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob, chat.getStringExtra("userName"));
		assertEquals("device-" + bob, chat.getStringExtra("regId"));
		click(view(R.id.contactlistview), friend(gone));
		assertEquals(main.getString(R.string.user_logout_disc), toast());
		assertNull(next());
	}

	/** A long press on a friend: profile, chat, block, unblock, remove after confirming. */
	@Test
	public void friendActions() throws Exception {
		Host.account(me);
		String bob = account("bob");
		friends(bob, me);
		signIn();
		ListView friends = view(R.id.contactlistview);
		longClick(friends, 0);
		// The long-press menu's rows are 0 profile, 1 chat, 2 block or unblock, and 3 remove.
		click(dialogList(R.id.rightMenuActionList), 0);
		assertEquals(bob, profileOf(next()));
		longClick(friends, 0);
		click(dialogList(R.id.rightMenuActionList), 1);
		assertEquals(bob, next().getStringExtra("userName"));
		longClick(friends, 0);
		click(dialogList(R.id.rightMenuActionList), 2);
		Host.until(() -> ("Full " + bob + " is blocked").equals(toast()));
		assertTrue(Host.server.user(me).blocked.contains(bob));
		((EditText) view(R.id.searchText)).setText("b");
		view(R.id.searchImage).performClick();
		Host.until(() -> "true".equals(MainActivity.userList.get(0).isBlock));
		longClick(friends, 0);
		assertEquals("Unblock", row(dialogList(R.id.rightMenuActionList), 2));
		click(dialogList(R.id.rightMenuActionList), 2);
		Host.until(() -> ("Full " + bob + " is unblocked").equals(toast()));
		assertFalse(Host.server.user(me).blocked.contains(bob));
		longClick(friends, 0);
		click(dialogList(R.id.rightMenuActionList), 3);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(() -> ("Full " + bob + " is no longer your friend").equals(toast()) && friend(bob) < 0);
		// The server confirms that the removal ended the friendship.
		assertEquals("0", list("active").getString("TOTAL"));
	}

	/** The search field filters the friend list; no match empties it, the next key restores it. */
	@Test
	public void filterFriends() throws Exception {
		Host.account(me);
		String bob = account("bob"), ann = account("ann");
		friends(bob, me);
		friends(ann, me);
		signIn();
		EditText search = view(R.id.searchText);
		ListView friends = view(R.id.contactlistview);
		search.setText(bob);
		Host.until(() -> friends.getAdapter().getCount() == 1);
		assertTrue(row(friends, 0).contains("Full " + bob));
		// another word searches all the friends again, not the last result
		search.setText(ann);
		Host.until(() -> friends.getAdapter().getCount() == 1 && row(friends, 0).contains("Full " + ann));
		search.setText("zzz");
		Host.until(() -> friends.getAdapter().getCount() == 0);
		// With no match the counter is blank, not "(0)".
		assertEquals("", text(view(R.id.contactCounterTextView)));
		search.setText("zzzz");
		// A further key after an empty result shows the toast and puts both friends back.
		assertEquals("Empty search result", toast());
		assertEquals(2, friends.getAdapter().getCount());
	}

	/** A recent private chat opens with a tap or from its long-press menu, and is deleted there. */
	@Test
	public void recentChat() throws Exception {
		Host.account(me);
		String bob = account("bob");
		friends(bob, me);
		signIn();
		message(bob, "Are you there?");
		ListView recent = view(R.id.recentChatView);
		Host.until(() -> recent.getAdapter().getCount() == 1);
		assertTrue(row(recent, 0).contains("Full " + bob));
		// the preview shows the text as typed
		assertEquals("Are you there?", text(recent.getAdapter().getView(0, null, recent).findViewById(R.id.userstatus)));
		// a message of today shows its time
		assertTrue(((TextView) recent.getAdapter().getView(0, null, recent).findViewById(R.id.datestext)).getText()
				.toString().matches("\\d\\d:\\d\\d"));
		click(recent, 0);
		assertEquals(bob, next().getStringExtra("userName"));
		longClick(recent, 0);
		// The recent chat's long-press menu has 0 open chat and 1 delete.
		click(dialogList(R.id.rightMenuActionList), 0);
		assertEquals(bob, next().getStringExtra("userName"));
		longClick(recent, 0);
		click(dialogList(R.id.rightMenuActionList), 1);
		assertEquals("(0)", text(view(R.id.recentChatCounterTextView)));
		assertEquals(0, ((ListView) view(R.id.recentChatView)).getAdapter().getCount());
		// Deleting also removes bob's stored rows from the chat database, not only the list entry.
		assertTrue(new ChatDatabaseHandler(main).getAllChat(bob, "0").isEmpty());
	}

	/**
	 * A friend called Me has a recent chat too; a message that comes while the friend list is not cached
	 * (as before its first load) waits for it, stored; dates say yesterday of yesterday's messages only.
	 */
	@Test
	public void recentChatKeptAndDated() throws Exception {
		Host.account(me);
		Host.account("Me");
		String bob = account("bob"), ann = account("ann");
		friends("Me", me);
		friends(bob, me);
		friends(ann, me);
		// bob wrote yesterday, ann a month before that
		Calendar day = Calendar.getInstance();
		String[] dates = new String[2];
		// Host.app() runs before signIn so the database belongs to the same fresh app as the test.
		ChatDatabaseHandler db = new ChatDatabaseHandler(Host.app());
		for (int i = 0; i < 2; i++) {
			day.add(i == 0 ? Calendar.DAY_OF_MONTH : Calendar.MONTH, -1);
			// MONTH is zero-based, hence the +1. Months and days are not zero-padded.
			dates[i] = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
			db.addChat(i == 0 ? bob : ann, me, "Hi", dates[i] + " 9:05:00", "", "0");
			db.setRecentChat(i == 0 ? bob : ann, "0");
		}
		signIn();
		message("Me", "Hello");
		ListView recent = view(R.id.recentChatView);
		// Three rows: Me's new message plus bob's and ann's stored chats.
		Host.until(() -> recent.getAdapter().getCount() == 3);
		// Me's message is the newest, so it comes first; the name Me is not mistaken for this
		// device's own user.
		assertTrue(row(recent, 0).contains("Full Me"));
		assertEquals("yesterday", text(recent.getAdapter().getView(find(recent, "Full " + bob), null, recent).findViewById(R.id.datestext)));
		// An older date is shown as the date followed by a space, where the time would otherwise
		// be.
		assertEquals(dates[1] + " ", text(recent.getAdapter().getView(find(recent, "Full " + ann), null, recent).findViewById(R.id.datestext)));
		// the recent chats read a cache file that is not there yet; the main screen's own loads keep theirs
		String cache = Constans.userListLocalFilePath;
		// Points only the recent-chat reader at a file that does not exist. The message still
		// arrives, but the recent list ends empty.
		Constans.userListLocalFilePath = cache + ".none";
		try {
			message("Me", "Still there?");
			Host.until(() -> "(0)".equals(text(view(R.id.recentChatCounterTextView))));
		} finally {
			// Restored in finally, so later tests and the rest of this one read the real cache.
			Constans.userListLocalFilePath = cache;
		}
		// Both of Me's messages were stored, including the one that came while the cache was
		// missing.
		assertEquals(2, db.getAllChat("Me", "0").size());
	}

	/** A tap on a group opens it. */
	@Test
	public void openGroup() throws Exception {
		Host.account(me);
		String group = Host.post("group/add", "username", me, "group_name", "Club " + me, "group_desc", "d")
				.getString("GROUP_ID");
		signIn();
		// Position 0 is the only group me belongs to.
		click(view(R.id.grouplistview), 0);
		Intent open = next();
		assertEquals(GroupActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(group, open.getStringExtra("groupId"));
		assertEquals("Club " + me, open.getStringExtra("groupName"));
	}

	/** Incoming friend requests: accept, ignore, block. */
	@Test
	public void friendRequests() throws Exception {
		Host.account(me);
		String ann = account("ann"), ida = account("ida"), bad = account("bad");
		for (String asker : new String[] { ann, ida, bad })
			Host.post("friend/add", "username", asker, "targetname", me);
		signIn();
		assertEquals("3", badge(1));
		answer(ann, R.id.friendRequestAcceptButton);
		// Accepting moves ann into the friend list and lowers the request badge from 3 to 2.
		Host.until(() -> friend(ann) >= 0 && "2".equals(badge(1)));
		assertEquals("SUCCESS:You and Full " + ann + " are now friends", toast());
		assertEquals(ann, list("active").getJSONArray("DATA").getJSONObject(0).getString("username"));
		answer(ida, R.id.friendRequestIgnoreButton);
		// Still 2, ida and bad: ignoring only closes the dialog and leaves the request on the
		// server.
		assertEquals("2", list("request").getString("TOTAL"));
		answer(bad, R.id.friendRequestBlockButton);
		// Blocking moves bad from requests (down to 1) to blocked (up to 1).
		Host.until(() -> "1".equals(badge(1)) && "1".equals(badge(3)));
		assertEquals("Full " + bad + " is blocked", toast());
		assertTrue(Host.server.user(me).blocked.contains(bad));
	}

	private void answer(String asker, int button) {
		// Row 1 opens the incoming-request list; a tap on a request opens a dialog with the three
		// buttons.
		menu(1);
		ListView requests = dialogList(R.id.rightMenuActionList);
		click(requests, find(requests, "Full " + asker));
		Dialog request = ShadowDialog.getLatestDialog();
		assertEquals("Full " + asker, text(request.findViewById(R.id.friendRequestName)));
		request.findViewById(button).performClick();
		if (button == R.id.friendRequestIgnoreButton)
			assertFalse(request.isShowing());
	}

	/** My pending requests, blocked users and visitors open their profiles. */
	@Test
	public void pendingBlockedVisitors() throws Exception {
		Host.account(me);
		String asked = account("asked"), enemy = account("enemy"), guest = account("guest");
		Host.post("friend/add", "username", me, "targetname", asked);
		Host.post("friend/block", "username", me, "targetname", enemy, "flag", "Y");
		Host.post("user/get_profile", "username", guest, "targetname", me);
		signIn();
		// Indexed by menu row, so row 2 pairs with asked in listView1, row 3 with enemy and row 7
		// with guest; the other entries are never read.
		String[] who = { null, null, asked, enemy, null, null, null, guest };
		int[] lists = { 0, 0, R.id.listView1, R.id.rightMenuActionList, 0, 0, 0, R.id.rightMenuActionList };
		for (int row : new int[] { 2, 3, 7 }) {
			assertEquals("1", badge(row));
			menu(row);
			ListView list = dialogList(lists[row]);
			click(list, find(list, "Full " + who[row]));
			assertEquals(who[row], profileOf(next()));
		}
	}

	/** The friends' activity timeline opens, leads to a profile and closes. */
	@Test
	public void timeline() throws Exception {
		Host.account(me);
		String bob = account("bob");
		friends(bob, me);
		// The status change and the friendship with me give the two timeline entries, newest
		// first.
		Host.post("user/update_status", "username", bob, "status", "on holiday");
		signIn();
		ListView timeline = view(R.id.homeTimelineListview);
		menu(5);
		Host.until(() -> timeline.getVisibility() == View.VISIBLE);
		assertTrue(row(timeline, 0).contains("changed the status to: on holiday"));
		assertTrue(row(timeline, 1).contains("is now friends with Full " + me));
		click(timeline, 0);
		assertEquals(bob, profileOf(next()));
		menu(6);
		// Row 6 hides the timeline that row 5 showed.
		assertEquals(View.GONE, timeline.getVisibility());
	}

	/** The admin and purchase notices list: empty, then an admin broadcast and a paid ticket. */
	@Test
	public void adminNotices() throws Exception {
		Host.account(me);
		signIn();
		menu(8);
		Intent open = next();
		assertEquals(AdminNotification.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(AdminNotification.class, open).setup();
		// Opening the notices before any exist shows the empty-list toast.
		assertEquals(main.getString(R.string.no_admin_notification), toast());
		Host.post("user/admin_broadcast", "username", "admin", "message", new JSONObject().put("type", "admin")
				.put("content", new JSONObject().put("username", "admin").put("title", "News").put("msg", "<b>Hi</b>"))
				.toString());
		// A 5000 ticket for sticker 2. Once the server marks it paid, the device has two pushes
		// queued: the broadcast and the payment.
		String ticket = Host.post("transaction/generate_ticket", "username", me, "amount", "5000", "items",
				"[{\"type\":\"STICKER\",\"id\":\"2\",\"amount\":\"5000\"}]").getString("TICKET_ID");
		assertTrue(Host.server.stickers.pay(ticket));
		assertEquals(2, Host.deliver(regid()));
		// A new instance reads the notices that delivery stored, with the payment first and the
		// admin news second.
		Activity notices = Robolectric.buildActivity(AdminNotification.class, open).setup().get();
		ListView list = notices.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, 0).contains("Payment received for Animal Friends"));
		assertTrue(row(list, 1).contains("News"));
		click(list, 1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The server's friend rules as the main screen meets them: a block hides a request and unblocking shows it
	 * again (after leaving and returning to the screen); a friend who ends the friendship leaves the list.
	 */
	@Test
	public void friendRelationRules() throws Exception {
		Host.account(me);
		String bob = account("bob"), ann = account("ann");
		friends(bob, me);
		Host.post("friend/add", "username", ann, "targetname", me);
		signIn();
		// The Activity's own Instrumentation runs onPause and onResume as leaving and returning
		// would, and the badges reload on resume.
		Instrumentation leaveAndReturn = ReflectionHelpers.getField(main, "mInstrumentation");
		for (String flag : new String[] { "Y", "N" }) {
			Host.post("friend/block", "username", me, "targetname", ann, "flag", flag);
			leaveAndReturn.callActivityOnPause(main);
			leaveAndReturn.callActivityOnResume(main);
			// Blocking (Y) hides ann's request and counts her as blocked; unblocking (N) reverses
			// both.
			String requests = flag.equals("Y") ? "0" : "1", blocked = flag.equals("Y") ? "1" : "0";
			Host.until(() -> requests.equals(badge(1)) && blocked.equals(badge(3)));
		}
		Host.post("friend/delete", "username", bob, "rel_code", me);
		((EditText) view(R.id.searchText)).setText("x");
		view(R.id.searchImage).performClick();
		Host.until(() -> friend(bob) < 0 && "(0)".equals(text(view(R.id.contactCounterTextView))));
	}

	/** The left menu's row branches for a plain user with no blocked users and no visitors. */
	@Test
	public void leftMenuRows() throws Exception {
		Host.account(me);
		signIn();
		ListView menu = view(R.id.sidebar_list);
		// A plain user's menu has 14 rows.
		assertEquals(14, menu.getAdapter().getCount());
		for (int row : new int[] { 1, 2, 3, 7, 8 })
			assertEquals("0", badge(row));
		assertEquals(">", badge(5));
		// Row 13's manager part is hidden for a user who is not a group admin, and tapping it only
		// toasts.
		assertEquals(View.GONE, menu.getAdapter().getView(13, null, menu).findViewById(R.id.leftMenuManager).getVisibility());
		menu(3);
		assertEquals("There is no friend blocked.", toast());
		menu(7);
		assertEquals("There is no friend visit.", toast());
		menu(13);
		assertEquals(main.getString(R.string.group_only_admin_access), toast());
		MainActivity.roomItems = null; // Rooms tapped before the room list came
		menu(9);
		assertEquals("there is no room active", toast());
		menu(4);
		// Row 4 starts no activity for this user.
		assertNull(next());
	}
}
