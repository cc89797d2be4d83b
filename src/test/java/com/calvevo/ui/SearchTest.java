/*
 * Drives SearchContact in Robolectric. Typing a key and tapping search fills the result list, and
 * tapping a row opens an action dialog whose actions depend on the relation. The static helpers
 * chain: tap calls search and returns the latest dialog, actions reads its titles, choose taps one
 * by index, and profileOpened checks that ViewProfile was started. Strangers get
 * Constans.searchActionTitle, friends get searchFriendActionTitle, and a blocked friend gets
 * searchFriendActionTitleUnBlocked. After each action, the tests check the records on the server.
 */
package com.calvevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.utils.Constans;
import com.lordetor.smiles.Chat;
import com.lordetor.smiles.Host;
import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;

/** Finding users on the search screen and acting on a stranger or a friend found. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Runs after each test, whether it passed or failed.
	 */
	@After
	public void settle() throws Exception {
		Host.settle();
	}

	/** Types the key and taps search; answers the result list once it has rows. */
	static ListView search(SearchContact screen, String key) throws Exception {
		((EditText) screen.findViewById(R.id.adminBroadcastEditText)).setText(key);
		// The search is started by the view with id logoutButton; with an empty key it gives the
		// prompt toast tested in searchUsers.
		screen.findViewById(R.id.logoutButton).performClick();
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// Returns only once at least one row is listed.
		Host.until(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** Searches, taps the user's row and answers the action dialog. */
	static Dialog tap(SearchContact screen, String key, String username) throws Exception {
		ListView list = search(screen, key);
		// Every row whose username matches is clicked. The returned dialog is simply the latest
		// one shown, so a key that matches no row gives an earlier dialog, or null.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contactusername)).getText()
					.toString().equals(username))
				list.performItemClick(null, i, i);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads the dialog's action items as text, in order, for comparison with the Constans title
	 * arrays.
	 */
	static List<String> actions(Dialog dialog) {
		Adapter adapter = ((ListView) dialog.findViewById(R.id.rightMenuActionList)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(adapter.getItem(i).toString());
		return titles;
	}

	/**
	 * The action is an index into that list. For a stranger, 0 opens the profile and 1 sends a
	 * friend request; for a friend, 0 opens the profile, 1 chats, 2 blocks or unblocks and 3
	 * removes.
	 */
	static void choose(Dialog dialog, int action) {
		((ListView) dialog.findViewById(R.id.rightMenuActionList)).performItemClick(null, action, action);
	}

	/**
	 * Takes the next started activity, fails unless it is ViewProfile, and returns the bundle that
	 * screen reads.
	 */
	static Bundle profileOpened(SearchContact screen) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewProfile.class.getName(), intent.getComponent().getClassName());
		return intent.getBundleExtra("profile_data");
	}

	@Test
	public void searchUsers() throws Exception {
		Host.account("t3sqann");
		Host.account("t3sqbob");
		Host.account("t3sme");
		MainActivity main = Host.signIn("t3sme");
		ListView menu = (ListView) main.findViewById(R.id.sidebar_list);
		// Item 0 of the side menu opens the search screen, and it is clicked only once the menu's
		// listener has been set.
		Host.until(() -> menu.getOnItemClickListener() != null);
		menu.performItemClick(null, 0, 0);
		SearchContact screen = Robolectric.buildActivity(SearchContact.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Searching with the key still empty gives the prompt instead of results.
		screen.findViewById(R.id.logoutButton).performClick();
		Host.toast("Please insert username or email");
		ListView list = search(screen, "t3sq");
		// Both t3sq users match the key but t3sme does not; row 1 is t3sqbob.
		assertEquals(2, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("Full t3sqbob", ((TextView) row.findViewById(R.id.contactlistpseudo)).getText().toString());
		assertEquals("t3sqbob", ((TextView) row.findViewById(R.id.contactusername)).getText().toString());
	}

	@Test
	public void strangerProfileAndFriendRequest() throws Exception {
		Host.account("t3gann");
		Host.account("t3gme");
		Host.signIn("t3gme");
		SearchContact screen = Robolectric.buildActivity(SearchContact.class).setup().get();
		Dialog dialog = tap(screen, "t3gann", "t3gann");
		assertEquals(Arrays.asList(Constans.searchActionTitle), actions(dialog));
		choose(dialog, 0);
		assertEquals("t3gann", profileOpened(screen).getString("targetname"));
		// Viewing a stranger's profile finishes the search screen.
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(SearchContact.class).setup().get();
		choose(tap(screen, "t3gann", "t3gann"), 1);
		Host.toast("Friend request sent to Full t3gann");
		List<String> pushes = Host.server.take("device-t3gann");
		assertEquals(1, pushes.size());
		// The push is URL-encoded twice, so it is decoded twice before being parsed.
		JSONObject push = new JSONObject(android.net.Uri.decode(android.net.Uri.decode(pushes.get(0))));
		assertEquals("frequest", push.getJSONObject("content").getString("type"));
		assertEquals("t3gme", push.getJSONObject("content").getString("sender"));

		// Still a stranger while the request waits: asking again is refused.
		dialog = tap(screen, "t3gann", "t3gann");
		assertEquals(Arrays.asList(Constans.searchActionTitle), actions(dialog));
		choose(dialog, 1);
		Host.toast("You already asked Full t3gann");
	}

	@Test
	public void friendProfileChatBlockRemove() throws Exception {
		Host.account("t3fme");
		Host.befriend("t3fme", "t3fa");
		Host.befriend("t3fme", "t3fb");
		Host.signIn("t3fme");
		SearchContact screen = Robolectric.buildActivity(SearchContact.class).setup().get();
		Dialog dialog = tap(screen, "t3f", "t3fa");
		assertEquals(Arrays.asList(Constans.searchFriendActionTitle), actions(dialog));
		choose(dialog, 0);
		Bundle profile = profileOpened(screen);
		assertEquals("t3fa", profile.getString("targetname"));
		assertEquals("device-t3fa", profile.getString("regId"));
		// Viewing a friend's profile leaves the search screen open, unlike a stranger's, so the
		// same dialog is used again below.
		assertFalse(screen.isFinishing());

		// Index 2 blocks; the server's blocked set then holds t3fa, and the friend menu switches
		// to the unblock titles.
		choose(dialog, 2);
		Host.toast("Full t3fa is blocked");
		assertTrue(Host.server.user("t3fme").blocked.contains("t3fa"));
		dialog = tap(screen, "t3f", "t3fa");
		assertEquals(Arrays.asList(Constans.searchFriendActionTitleUnBlocked), actions(dialog));
		choose(dialog, 2);
		Host.toast("Full t3fa is unblocked");
		assertFalse(Host.server.user("t3fme").blocked.contains("t3fa"));

		// Index 3 removes the friend, and the next search shows the stranger actions.
		choose(tap(screen, "t3f", "t3fa"), 3);
		Host.toast("Full t3fa is no longer your friend");
		assertEquals(Arrays.asList(Constans.searchActionTitle), actions(tap(screen, "t3f", "t3fa")));

		// With t3fb logged out, choosing chat gives the logout message instead of opening Chat;
		// once Host.account("t3fb") is called again, the same choice starts Chat.
		Host.post("user/logout", "username", "t3fb");
		choose(tap(screen, "t3f", "t3fb"), 1);
		Host.toast(screen.getString(R.string.user_logout_disc));
		Host.account("t3fb");
		choose(tap(screen, "t3f", "t3fb"), 1);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("t3fb", chat.getStringExtra("userName"));
		assertEquals("device-t3fb", chat.getStringExtra("regId"));
		// Opening a chat finishes the search screen.
		assertTrue(screen.isFinishing());
	}
}
