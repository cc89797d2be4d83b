package com.lordetor.smiles;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;
import com.google.android.gcm.GCMRegistrar;

import server.StandInServer;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

/**
 * The host's part that Android and Google's push service would do: the stand-in server on this machine with the
 * address settings pointed at it, the manifest's permissions granted, the services the app starts run, and a
 * device's queued pushes handed to GCMIntentService.
 */
public class Host {

	public static final StandInServer server = start();

	/** On the ports that the address settings name (the build sets them), or on free ones that they then name. */
	private static StandInServer start() {
		try {
			if (System.getProperty("smiles.apiDomain") == null) {
				ServerSocket socket = new ServerSocket(0), catalog = new ServerSocket(0);
				System.setProperty("smiles.apiDomain", "127.0.0.1:" + socket.getLocalPort());
				System.setProperty("smiles.catalogHost", "127.0.0.1:" + catalog.getLocalPort());
				socket.close();
				catalog.close();
			}
			String address = System.getProperty("smiles.apiDomain"), catalog = System.getProperty("smiles.catalogHost");
			return new StandInServer(Integer.parseInt(address.substring(address.indexOf(':') + 1)),
					Integer.parseInt(catalog.substring(catalog.indexOf(':') + 1))).start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Application app() throws Exception {
		// as in a fresh process: GCMIntentService keeps the preferences of an earlier test's app otherwise
		java.lang.reflect.Field settings = GCMIntentService.class.getDeclaredField("mSettings");
		settings.setAccessible(true);
		settings.set(null, null);
		// and with this device's own storage, where the process's image loader made the app's folder
		File cache = new File(Environment.getExternalStorageDirectory(), "SMILES/" + Constans.userListFileName);
		cache.getParentFile().mkdirs();
		Constans.userListLocalFilePath = cache.getPath();
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		return app;
	}

	/** A POST to the stand-in server as another device sends it, e.g. post("user/search", "username", "ann"). */
	public static JSONObject post(String path, String... form) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < form.length; i += 2)
			map.put(form[i], form[i + 1]);
		return new JSONObject(HttpUtilsPost.post(server.url("/alpha2/" + path), General.requestHeaders(), map, null));
	}

	/** An account that another device made (password "secret", regid "device-" + username): its regid. */
	public static String account(String username) throws Exception {
		post("user/register", "username", username, "password", "secret", "fullname", "Full " + username, "email",
				username + "@mail.example", "gender", "Male", "regid", "device-" + username);
		return "device-" + username;
	}

	/** Two accounts that are friends: friend's made here, both asked each other. */
	public static void befriend(String me, String friend) throws Exception {
		account(friend);
		post("friend/add", "username", friend, "targetname", me);
		post("friend/add", "username", me, "targetname", friend);
	}

	/** Waits until the latest toast says text. */
	public static void toast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs this device in as an account() through the Login screen; answers the main screen. */
	public static MainActivity signIn(String username) throws Exception {
		app();
		GCMRegistrar.register(RuntimeEnvironment.getApplication(), CommonUtilities.SENDER_ID);
		runServices();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.account_username)).setText(username);
		((EditText) login.findViewById(R.id.account_password)).setText("secret");
		login.findViewById(R.id.next).performClick();
		until(() -> login.isFinishing());
		Intent main = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/** Runs what the UI thread has queued and the services the app started, until done holds (10 s at most). */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/**
	 * Waits (10 s at most) until no thread runs the app's code: a thread that a test leaves running would post to the
	 * next test's UI thread, where its toast or view no longer has a screen.
	 */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (appThreadRunning() && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	private static final Pattern appCode = Pattern.compile("com\\.(calvevo|lordetor|dheina)\\..*");

	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			if (thread.getKey() != Thread.currentThread())
				for (StackTraceElement frame : thread.getValue())
					if (appCode.matcher(frame.getClassName()).matches())
						return true;
		return false;
	}

	/** Runs GCMIntentService for each intent the app started it with. */
	public static void runServices() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null)
			if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".GCMIntentService"))
				handle(intent);
	}

	/** Hands the server's queued pushes for a device to GCMIntentService; answers how many there were. */
	public static int deliver(String regid) throws Exception {
		int count = 0;
		for (String message : server.take(regid)) {
			handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", message));
			count++;
		}
		return count;
	}

	private static void handle(Intent intent) throws Exception {
		IntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().get();
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, intent);
	}
}
