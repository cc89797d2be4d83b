/*
 * Drives group creation end to end in Robolectric. A signed-in user with one friend opens the
 * search screen and names a group, then fills its description on AddNewGroup, then invites the
 * friend on InviteToGroup. Each screen is built from the intent the previous one started, so the
 * steps must run in this order. The invite is checked in two ways: by the push queued under the
 * friend's device key, and by a second invite that the server refuses.
 */
package com.calvevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.calvevo.ui.group.AddNewGroup;
import com.calvevo.ui.group.InviteToGroup;
import com.lordetor.smiles.Host;
import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;

/** Creating a group from the search screen and inviting a friend to it. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupTest {

	/**
	 * Runs after each test, whether it passed or failed.
	 */
	@After
	public void settle() throws Exception {
		Host.settle();
	}

	@Test
	public void createGroupAndInviteFriend() throws Exception {
		Host.account("t3nme");
		Host.befriend("t3nme", "t3nfa");
		Host.signIn("t3nme");
		// The main screen's shared userAdapter must have loaded the single friend set up above
		// before the group steps start.
		Host.until(() -> MainActivity.userAdapter.getCount() == 1);

		SearchContact search = Robolectric.buildActivity(SearchContact.class).setup().get();
		search.findViewById(R.id.groupAddButton).performClick();
		// With the name field still empty, the tap gives this toast and the screen stays open;
		// only the second tap, with text set, finishes it.
		Host.toast("please add a new group name");
		((EditText) search.findViewById(R.id.adminBroadcastEditText)).setText(" T3 Crew ");
		search.findViewById(R.id.groupAddButton).performClick();
		assertTrue(search.isFinishing());

		AddNewGroup add = Robolectric.buildActivity(AddNewGroup.class, shadowOf(search).getNextStartedActivity())
				.setup().get();
		// The name was typed with spaces around it, and the test expects it to arrive here
		// trimmed.
		assertEquals("T3 Crew", ((EditText) add.findViewById(R.id.groupNameText)).getText().toString());
		add.findViewById(R.id.next).performClick();
		// The description is empty at this point, so next is refused until it is filled below.
		Host.toast("please fill the required value");
		((EditText) add.findViewById(R.id.groupDescText)).setText("our crew");
		add.findViewById(R.id.next).performClick();
		Host.toast("add group SUCCESS");
		assertTrue(add.isFinishing());

		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(InviteToGroup.class.getName(), next.getComponent().getClassName());
		InviteToGroup invite = Robolectric.buildActivity(InviteToGroup.class, next).setup().get();
		ListView friends = (ListView) invite.findViewById(R.id.inviteListView);
		friends.performItemClick(null, 0, 0);
		Host.toast("SUCCESS");
		// Pushes are looked up under the friend's device key; exactly one means a single invite
		// was sent.
		List<String> pushes = Host.server.take("device-t3nfa");
		assertEquals(1, pushes.size());
		// The stored push is URL-encoded twice, so it is decoded twice before being parsed as
		// JSON.
		JSONObject content = new JSONObject(Uri.decode(Uri.decode(pushes.get(0)))).getJSONObject("content");
		assertEquals("group_invite", content.getString("type"));
		assertEquals("T3 Crew", content.getString("group_name"));
		// The group id in the push must match the one AddNewGroup passed on to InviteToGroup.
		assertEquals(next.getStringExtra("groupid"), content.getString("group_id"));

		// A second tap sends a second invite, which the server refuses.
		friends.performItemClick(null, 0, 0);
		Host.toast("t3nfa is already a member of T3 Crew");
		// Next on the invite screen closes it.
		invite.findViewById(R.id.next).performClick();
		assertTrue(invite.isFinishing());
	}
}
