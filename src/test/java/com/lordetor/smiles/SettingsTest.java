/*
 * Covers the user's own account screens: one's profile, status and avatar changes, the about,
 * terms and privacy texts, and logging out from Settings. It also covers two ways of being logged
 * out because the account signed in on another device. Screens are chained with next, which checks
 * the activity the previous one started and builds it from the same intent, since Robolectric only
 * records started intents. Checks read the UI, Host.server's data, the default preferences and the
 * GCMRegistrar id. One forced logout calls System.exit, so its test turns the exit into an
 * exception with a SecurityManager.
 */
package com.lordetor.smiles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.ui.AccountConfigure;
import com.calvevo.ui.ChangeStatus;
import com.calvevo.ui.ViewProfile;
import com.calvevo.utils.Constans;
import com.google.android.gcm.GCMRegistrar;

/** Own profile, status and avatar, the texts, log out, forced logouts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void settle() throws Exception {
		Host.settle();
	}

	/**
	 * Fails with a NullPointerException when nothing was started; the built activity goes through
	 * the full setup lifecycle.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The app's default preferences, where the tests read the stored username and avatar.
	 */
	static SharedPreferences prefs() throws Exception {
		return PreferenceManager.getDefaultSharedPreferences(Host.app());
	}

	@Test
	public void ownProfile() throws Exception {
		AccountTest.fresh();
		Host.account("t1me");
		MainActivity main = Host.signIn("t1me");
		main.findViewById(R.id.user_avatar).performClick();
		ViewProfile profile = next(main, ViewProfile.class);
		// Profile data arrives asynchronously, and the username field filling shows that it has.
		Host.until(() -> text(profile, R.id.userInfoDetail).equals("t1me"));
		assertEquals("Full t1me", text(profile, R.id.userFullName));
		// On one's own profile, the edit icon is shown and the friend marker is hidden.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.editProfileIcon).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.isFriendImageView).getVisibility());
	}

	@Test
	public void changeStatusAndAvatar() throws Exception {
		AccountTest.fresh();
		Host.account("t1status");
		MainActivity main = Host.signIn("t1status");
		((ListView) main.findViewById(R.id.sidebar_list)).performItemClick(null, 11, 11);
		Settings settings = next(main, Settings.class);
		settings.findViewById(R.id.textView1).performClick();
		// Opening the profile from Settings closes Settings.
		assertTrue(settings.isFinishing());
		ViewProfile profile = next(settings, ViewProfile.class);
		profile.findViewById(R.id.editProfileIcon).performClick();
		ChangeStatus change = next(profile, ChangeStatus.class);
		AccountTest.type(change, R.id.ChangeStatusMessage, "Out fishing");
		change.findViewById(R.id.ChangeStatusOk).performClick();
		// Saving the status is asynchronous, and the toast marks its end.
		Host.until(() -> ShadowToast.showedToast("Status updated"));
		assertEquals("Out fishing", Host.server.user("t1status").status);
		// The main screen's title shows the new status too.
		assertEquals("Out fishing", text(main, R.id.profile_title));
		// A second save of the same text gets the unchanged toast.
		change.findViewById(R.id.ChangeStatusOk).performClick();
		assertEquals("Your status is unchanged.", ShadowToast.getTextOfLatestToast());

		change.findViewById(R.id.avatarButton).performClick();
		// Item 1 of the avatar dialog leads to a pick request, whose result is fed back below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(change).getNextStartedActivity();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] image = "a picked image".getBytes();
		// Makes the content resolver return these bytes for the picked URI, so the upload can be
		// compared byte for byte.
		shadowOf(change.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
		shadowOf(change).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Host.until(() -> ShadowToast.showedToast("Avatar uploaded"));
		String avatar = Host.server.user("t1status").avatar;
		// The file the server stored under the avatar URL's path holds exactly the picked bytes.
		assertArrayEquals(image, Host.server.files.get(new URL(avatar).getPath()));
		assertEquals(avatar, prefs().getString(Constans.USER_AVATAR_KEY, null));
	}

	/**
	 * Depth-first search that returns the first WebView under view, or null if there is none. The
	 * matching child is searched twice: once to test it and once to return it.
	 */
	static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (webView(((ViewGroup) view).getChildAt(i)) != null)
				return webView(((ViewGroup) view).getChildAt(i));
		return null;
	}

	@Test
	public void aboutTermsPrivacy() throws Exception {
		AccountTest.fresh();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		int[] links = { R.id.aboutTextView, R.id.tosTextView, R.id.ppTextView };
		// Same order as links: about shows text 8, terms text 6, privacy text 7.
		String[] ids = { "8", "6", "7" };
		JSONObject texts = Host.server.data.getJSONObject("texts");
		String about = texts.getString("8");
		// Appends a paragraph containing % and #, so the check shows these characters reach the
		// WebView unchanged. The finally block restores the shared server text for other tests.
		texts.put("8", about + "<p>100% yours, #1 for friends</p>");
		try {
			for (int i = 0; i < links.length; i++) {
				settings.findViewById(links[i]).performClick();
				// The dialog with its WebView appears only after the text loads.
				Host.until(() -> webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
				String shown = shadowOf(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
						.getLastLoadDataWithBaseURL().data;
				assertTrue(shown.contains(texts.getString(ids[i])));
				ShadowDialog.getLatestDialog().dismiss();
			}
		} finally {
			texts.put("8", about);
		}
		// a screen left while its text loads shows no popup
		settings.findViewById(R.id.aboutTextView).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		settings.finish();
		Host.until(() -> !loading.isShowing());
		// No later dialog appeared, so the finished screen showed nothing when its text arrived.
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void logOut() throws Exception {
		Application app = AccountTest.fresh();
		Host.account("t1out");
		MainActivity main = Host.signIn("t1out");
		ChatDatabaseHandler db = new ChatDatabaseHandler(app);
		// Seeds one chat row, so the check below can show that logging out empties the chat
		// database.
		db.addChat("t1pal", "t1out", "hi", "2024-01-01 10:00:00", "", "0");
		((ListView) main.findViewById(R.id.sidebar_list)).performItemClick(null, 11, 11);
		// Peeked, not taken, so next can still take it; the intent is kept for handing back
		// Settings' result.
		Intent asked = shadowOf(main).peekNextStartedActivity();
		Settings settings = next(main, Settings.class);
		settings.findViewById(R.id.logouttext).performClick();
		assertTrue(settings.isFinishing());
		// Robolectric does not deliver activity results itself, so Settings' result is passed to
		// main by hand; main then asks for confirmation.
		shadowOf(main).receiveResult(asked, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to log out?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(main::isFinishing);
		// After logging out, the stored username, chats and registration id are gone, the process
		// is killed, and the server's regid for the user is empty.
		assertNull(prefs().getString(Constans.USERNAME_KEY, null));
		assertNull(db.getLastChatId());
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		Host.until(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(ShadowToast.showedToast("You are logged out"));
		assertEquals("", Host.server.user("t1out").regid);
	}

	@Test
	public void logoutPushFromAnotherDevice() throws Exception {
		Application app = AccountTest.fresh();
		Host.account("t1away");
		Host.signIn("t1away");
		String mine = GCMRegistrar.getRegistrationId(app);
		// A login with another regid; the server then pushes to this device's old id, which is
		// taken below.
		Host.post("user/login", "username", "t1away", "password", "secret", "regid", "t1-elsewhere");
		// Allows every permission but turns System.exit into a SecurityException, so the exit the
		// push triggers does not end the test JVM.
		SecurityManager noExit = new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkPermission(Permission perm, Object context) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(noExit);
		// handled on a worker thread without a looper, as GCMIntentService handles its pushes
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", Host.server.take(mine).get(0));
		IntentService service = Robolectric.buildService(GCMIntentService.class, push).create().get();
		// onHandleIntent is protected, so it is called through reflection.
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		Throwable[] thrown = new Throwable[1];
		Thread worker = new Thread(() -> {
			try {
				onHandleIntent.invoke(service, push);
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		try {
			worker.start();
			worker.join();
		} finally {
			// Removed in finally, so later code can exit normally even if join is interrupted.
			System.setSecurityManager(null);
		}
		// Reflection wraps the exit's SecurityException, and "exit 0" shows that the app called
		// System.exit(0).
		assertEquals("exit 0", ((InvocationTargetException) thrown[0]).getCause().getMessage());
		Host.until(() -> ShadowToast.showedToast("SMILES:Your account was signed in on another device"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(prefs().getString(Constans.USERNAME_KEY, null));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void otherRegidAtMainScreenStart() throws Exception {
		Application app = AccountTest.fresh();
		Host.account("t1twice");
		Host.signIn("t1twice");
		while (shadowOf(app).getNextStartedActivity() != null)
			; // the tour of that first start
		// Another device signs in after this one and replaces the server's regid.
		Host.post("user/login", "username", "t1twice", "password", "secret", "regid", "t1-other");
		AccountConfigure start = Robolectric.buildActivity(AccountConfigure.class).setup().get();
		Host.until(start::isFinishing);
		MainActivity main = next(start, MainActivity.class);
		assertTrue(ShadowToast.showedToast("Your account was signed in on another device."));
		// The main screen sees the other regid, shows the toast and finishes without starting
		// anything.
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		Host.until(() -> true);
		// The stored username is cleared, while the server keeps the other device's regid.
		assertNull(prefs().getString(Constans.USERNAME_KEY, null));
		assertEquals("t1-other", Host.server.user("t1twice").regid);
	}
}
