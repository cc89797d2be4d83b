/*
 * Drives the sticker store and sticker detail screens under Robolectric against Host.server, after
 * making and signing in a fresh account for each test. Assertions then read list rows, button
 * states, started intents, the ChatDatabaseHandler tables and the posted notification. Server
 * replies arrive asynchronously, so every step that depends on one polls with Host.until before
 * asserting. Pushes reach the device only when Host.deliver is called with its registration id,
 * and that is how the payment and admin notices are made to land.
 */
package com.calvevo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.controller.Admin;
import com.calvevo.controller.Sticker;
import com.calvevo.model.ChatDatabaseHandler;
import com.google.android.gcm.GCMRegistrar;
import com.lordetor.smiles.Host;
import com.lordetor.smiles.R;

/** The sticker store, buying a package, and the admin and purchase pushes that land in the admin notices. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {

	/**
	 * JUnit runs this after each test of the class, whether the test passed or failed.
	 */
	@After
	public void settle() throws Exception {
		Host.settle();
	}

	/**
	 * Builds the adapter's row at position afresh, with no recycled view, and reads the text of
	 * the TextView with the given id. Because the row is built here, this works for rows that were
	 * never laid out on screen.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Drains the activity's queue of started intents and returns the last one, or null when there
	 * is none. Calling it therefore also discards older starts, which is why tests call it once
	 * before a click to empty the queue and again after the click to get only that click's intent.
	 */
	private static Intent next(Activity activity) {
		Intent intent, last = null;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			last = intent;
		return last;
	}

	/**
	 * Opens a new detail screen for one package with type "0", the type browseStore sees for the
	 * sticker list. It then blocks until the title view is non-empty, meaning the package reply
	 * has been shown, so each call reads the package state from the server again.
	 */
	private static StickerDetail detail(String id) throws Exception {
		StickerDetail detail = Robolectric.buildActivity(StickerDetail.class,
				new Intent().putExtra("stickerId", id).putExtra("type", "0")).setup().get();
		Host.until(() -> !((TextView) detail.findViewById(R.id.stickerTitleTextView)).getText().toString().isEmpty());
		return detail;
	}

	/**
	 * Reads the notification posted under id 0 from the shadow NotificationManager; both push
	 * tests expect their notice under that id.
	 */
	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(0);
	}

	/** Stickers, then ikonia; the shown type's button is off; a tap opens that package. */
	@Test
	public void browseStore() throws Exception {
		Host.account("s6amy");
		Host.signIn("s6amy");
		StickerStore store = Robolectric.buildActivity(StickerStore.class, new Intent().putExtra("type", "0")).setup().get();
		ListView list = (ListView) store.findViewById(R.id.listView1);
		// The list fills asynchronously; for type "0" the server serves two packages.
		Host.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("Smiley Faces", text(list, 0, R.id.listUserName));
		assertEquals("Price : 5000", text(list, 1, R.id.listUserStatus));
		// The button for the type already on show is disabled.
		assertFalse(store.findViewById(R.id.stickerButton).isEnabled());
		store.findViewById(R.id.ikoniaButton).performClick();
		// Waiting on the count alone would pass at once, since the sticker list also has two rows,
		// so the first name must change as well.
		Host.until(() -> list.getAdapter().getCount() == 2 && text(list, 0, R.id.listUserName).equals("Ikonia Basic"));
		assertFalse(store.findViewById(R.id.ikoniaButton).isEnabled());
		// Empties the started-intent queue so the next call returns only the intent from the row
		// tap.
		next(store);
		// Taps row 1, the second ikonia package; its intent must carry that package's id and the
		// type of the list it came from.
		list.performItemClick(null, 1, 1);
		Intent open = next(store);
		assertEquals(StickerDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("4", open.getStringExtra("stickerId"));
		assertEquals("1", open.getStringExtra("type"));
	}

	/** A free package is added once; a paid one gets a ticket, stays unpaid until billing pays it. */
	@Test
	public void addFreeAndBuyPackage() throws Exception {
		Host.account("s6ben");
		Host.account("s6cat");
		Host.signIn("s6ben");
		ChatDatabaseHandler db = new ChatDatabaseHandler(RuntimeEnvironment.getApplication());
		StickerDetail free = detail("1");
		assertEquals("IDR : 0", ((TextView) free.findViewById(R.id.stickerPriceTextView)).getText().toString());
		assertEquals("Download", ((Button) free.findViewById(R.id.purchaseButton)).getText().toString());
		free.findViewById(R.id.purchaseButton).performClick();
		// A free package is stored at once, and the screen closes itself.
		assertTrue(free.isFinishing());
		List<Sticker> mine = db.getStickerContent("0");
		assertEquals("Smiley Faces", mine.get(0).getStickerName());
		// A second download of the same package is refused with a toast.
		detail("1").findViewById(R.id.purchaseButton).performClick();
		assertEquals("Sticker Exists!!", ShadowToast.getTextOfLatestToast());

		StickerDetail paid = detail("2");
		assertEquals("Purchase", ((Button) paid.findViewById(R.id.purchaseButton)).getText().toString());
		// Clears earlier starts so the polling below sees only the purchase's intent.
		next(paid);
		paid.findViewById(R.id.purchaseButton).performClick();
		Intent[] charge = new Intent[1];
		// Charge is started only after the server answers with a ticket, so the intent is polled
		// for; the one-element array lets the lambda hand it out.
		Host.until(() -> (charge[0] = next(paid)) != null);
		assertEquals(Charge.class.getName(), charge[0].getComponent().getClassName());
		assertEquals("5000", charge[0].getStringExtra("amount"));
		String ticket = charge[0].getStringExtra("ticketId");
		// Charge is opened with the ticket while nothing has been paid, so it reports the ticket
		// as unpaid.
		Robolectric.buildActivity(Charge.class, charge[0]).setup();
		Host.toast("ticket " + ticket + " is not paid yet");

		// The device's registration id is the key of its push queue on the server.
		String regid = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		// Paying the ticket on the server queues exactly one push for the buyer's device.
		assertTrue(Host.server.stickers.pay(ticket));
		assertEquals(1, Host.deliver(regid));
		Admin notice = db.getAdminContent().get(0);
		assertEquals("Payment received for Animal Friends", notice.getTitle());
		assertTrue(notice.getContent().contains("ticket:" + ticket + ", item type:STICKER, id:2"));
		// The notification's text is the notice title, and tapping it opens the admin notices
		// list.
		assertEquals("Payment received for Animal Friends", notification().extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AdminNotification.class.getName(),
				shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

		// Reopened after payment, the package counts as owned, so the button reads Download;
		// tapping it makes Animal Friends the first type "0" row.
		StickerDetail bought = detail("2");
		assertEquals("Download", ((Button) bought.findViewById(R.id.purchaseButton)).getText().toString());
		bought.findViewById(R.id.purchaseButton).performClick();
		assertEquals("Animal Friends", db.getStickerContent("0").get(0).getStickerName());
		// the package is the buyer's only
		assertEquals("false", Host.post("sticker/package_detail", "username", "s6cat", "package_id", "2").getString("ALLOW_USE"));
	}

	/** An admin's broadcast reaches this device: stored as an admin notice, notified, listed. */
	@Test
	public void adminBroadcast() throws Exception {
		Host.account("s6dan");
		Host.signIn("s6dan");
		String regid = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		// Empties this device's push queue so that the delivery below carries only the broadcast.
		Host.server.take(regid);
		// The inner content object is what the app stores as the notice: its title and msg become
		// the notice's title and body.
		JSONObject content = new JSONObject().put("username", "admin").put("title", "Maintenance").put("msg", "Down at 2am");
		Host.post("user/admin_broadcast", "username", "admin", "message",
				new JSONObject().put("type", "admin").put("content", content).toString());
		// Host.deliver returns how many pushes it handed over, and at least one must arrive.
		assertTrue(Host.deliver(regid) > 0);
		Admin notice = new ChatDatabaseHandler(RuntimeEnvironment.getApplication()).getAdminContent().get(0);
		assertEquals("Maintenance", notice.getTitle());
		assertEquals("Down at 2am", notice.getContent());
		assertEquals("SMILES", notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Maintenance", notification().extras.getString(Notification.EXTRA_TEXT));
		// Following the notification's intent opens the admin notices list, whose first row shows
		// the stored title.
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		AdminNotification list = Robolectric.buildActivity(AdminNotification.class, open).setup().get();
		assertEquals("Maintenance", text((ListView) list.findViewById(R.id.listView1), 0, R.id.roomName));
	}
}
