/*
 * Exercises ViewProfile in Robolectric across four cases: a stranger's profile, a friend request
 * arriving as a push, a friend's profile with chat and removal, and the viewer's own profile with
 * a photo upload. Each test sets its accounts up through Host and signs one in. It then opens
 * ViewProfile with a Bundle under "profile_data" carrying the viewer, the target and an optional
 * regId. In each case tested, the friend icon acts by relation: it sends a request, accepts one or
 * removes a friend, and then the screen closes. Server state is read back afterwards with
 * Host.post or Host.server.
 */
package com.calvevo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.lordetor.smiles.Chat;
import com.lordetor.smiles.Host;
import com.lordetor.smiles.R;

/** ViewProfile: a user's profile, the friend toggle, chat, photos; and the friend request push. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Runs after each test, whether it passed or failed.
	 */
	@After
	public void settle() throws Exception {
		Host.settle();
	}

	/**
	 * Builds the profile screen and returns only once the name line shows the target, which the
	 * tests take as the profile having loaded. regId may be null; the chat test shows that chat
	 * opens a Chat screen only when it is set.
	 */
	private static ViewProfile open(String me, String target, String regId) throws Exception {
		Bundle data = new Bundle();
		data.putString("username", me);
		data.putString("targetname", target);
		data.putString("regId", regId);
		ViewProfile profile = Robolectric.buildActivity(ViewProfile.class, new Intent().putExtra("profile_data", data))
				.setup().get();
		Host.until(() -> text(profile, R.id.userInfoDetail).equals(target));
		return profile;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns View.VISIBLE, INVISIBLE or GONE for the view with that id.
	 */
	private static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Taps the friend icon: the result is toasted and the profile closes. */
	private static void toggleFriend(ViewProfile profile, String toast) throws Exception {
		profile.findViewById(R.id.isFriendImageView).performClick();
		Host.until(() -> profile.isFinishing() && ShadowToast.showedToast(toast));
	}

	/** A stranger's profile offers adding, not chat; adding sends the request. */
	@Test
	public void addFriendFromProfile() throws Exception {
		Host.account("p6ann");
		Host.account("p6bob");
		Host.signIn("p6ann");
		ViewProfile profile = open("p6ann", "p6bob", null);
		assertEquals("Full p6bob", text(profile, R.id.userFullName));
		assertEquals("Male", text(profile, R.id.userGender));
		// For a stranger, both the chat icon and the edit icon are hidden.
		assertEquals(View.GONE, shown(profile, R.id.profileChatImage));
		assertEquals(View.GONE, shown(profile, R.id.editProfileIcon));
		toggleFriend(profile, "Friend request sent to Full p6bob");
		// The request is checked on the server side: p6ann's outgoing request list now holds
		// p6bob.
		JSONObject asked = Host.post("friend/list/myrequest", "username", "p6ann");
		assertEquals("p6bob", asked.getJSONArray("DATA").getJSONObject(0).getString("username"));
	}

	/** A friend request push is notified and opens the app; adding the sender on the profile accepts it. */
	@Test
	public void friendRequestPush() throws Exception {
		Host.account("p6cid");
		Host.account("p6dee");
		Host.signIn("p6cid");
		// The device's registration id keys its push queue; pushes already queued since sign-in
		// are taken off first, so the delivery below is about the friend request.
		String regid = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		Host.server.take(regid);
		// p6dee asks p6cid directly through the server API, not through the UI.
		Host.post("friend/add", "username", "p6dee", "targetname", "p6cid");
		assertTrue(Host.deliver(regid) > 0);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 0 is the one expected; its tap opens AccountConfigure.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("p6dee", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Full p6dee wants to be your friend", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AccountConfigure.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Adding back the sender of a pending request accepts it, so the active friend count
		// becomes 1.
		toggleFriend(open("p6cid", "p6dee", null), "You and Full p6dee are now friends");
		assertEquals("1", Host.post("friend/list/active", "username", "p6cid").getString("TOTAL"));
	}

	/** A friend's profile opens the chat (only with the regId); removing ends the friendship. */
	@Test
	public void chatAndRemoveFromProfile() throws Exception {
		Host.account("p6eve");
		Host.account("p6fay");
		Host.signIn("p6eve");
		// Requests in both directions make the two friends before the profile opens.
		Host.post("friend/add", "username", "p6eve", "targetname", "p6fay");
		Host.post("friend/add", "username", "p6fay", "targetname", "p6eve");
		ViewProfile profile = open("p6eve", "p6fay", "device-p6fay");
		assertEquals(View.VISIBLE, shown(profile, R.id.profileChatImage));
		while (shadowOf(profile).getNextStartedActivity() != null);
		profile.findViewById(R.id.profileChatImage).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("p6fay", chat.getStringExtra("userName"));
		// Chat receives the regId from the bundle, and opening it finishes the profile.
		assertEquals("device-p6fay", chat.getStringExtra("regId"));
		assertEquals("Full p6fay", chat.getStringExtra("fullname"));
		assertTrue(profile.isFinishing());

		// Opened again with no regId, the chat icon only toasts that the user is offline.
		ViewProfile again = open("p6eve", "p6fay", null);
		again.findViewById(R.id.profileChatImage).performClick();
		assertEquals("This user is offline.", ShadowToast.getTextOfLatestToast());
		toggleFriend(again, "Full p6fay is no longer your friend");
		// Removing the friend leaves p6eve with no active friends.
		assertEquals("0", Host.post("friend/list/active", "username", "p6eve").getString("TOTAL"));
	}

	/** Own profile: no photos yet; pick one, it is uploaded and shows in the photo gallery. */
	@Test
	public void uploadAndBrowsePhotos() throws Exception {
		Host.account("p6gus");
		Host.signIn("p6gus");
		ViewProfile profile = open("p6gus", "p6gus", null);
		// On one's own profile there is no friend icon.
		assertEquals(View.GONE, shown(profile, R.id.isFriendImageView));
		// With no photos yet, both the loaded profile and a tap on the photo view report it, with
		// slightly different texts.
		Host.toast("There is no Photo from this user");
		profile.findViewById(R.id.profilePhotoView).performClick();
		assertEquals("There is no Photo from this profile", ShadowToast.getTextOfLatestToast());

		// a photo whose provider gives no file path can't be uploaded
		profile.findViewById(R.id.profileLikePicture).performClick();
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.cloudphotos/1")));
		assertEquals("This photo can't be read", ShadowToast.getTextOfLatestToast());

		profile.findViewById(R.id.profileLikePicture).performClick();
		pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Inserting into MediaStore gives a row whose DATA column is a file path; the file is
		// written there with four bytes so that the upload has something to read.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
		Uri picked = profile.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor file = profile.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		file.moveToFirst();
		new File(file.getString(0)).getParentFile().mkdirs();
		Files.write(Paths.get(file.getString(0)), new byte[] { 1, 2, 3, 4 });
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Host.until(() -> ShadowToast.showedToast("uploaded status : SUCCESS"));
		// The first photo URL the server stored for p6gus is the one the gallery must show.
		String url = Host.server.user("p6gus").photos.get(0);

		Gallery gallery = (Gallery) profile.findViewById(R.id.profileGalleryView);
		// Each check taps the photo view again, so the gallery can open once a later tap finds the
		// uploaded photo.
		Host.until(() -> {
			profile.findViewById(R.id.profilePhotoView).performClick();
			return gallery.getVisibility() == View.VISIBLE;
		});
		assertEquals(1, gallery.getAdapter().getCount());
		// A gallery row's image tag holds the photo URL it shows.
		assertEquals(url, gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.image_row).getTag());
	}
}
