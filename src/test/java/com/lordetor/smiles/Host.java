package com.lordetor.smiles;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import server.StandInServer;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

/**
 * The host's part that Android and Google's push service would do: the stand-in server on this machine with the
 * address settings pointed at it, the manifest's permissions granted, the services the app starts run, and a
 * device's queued pushes handed to GCMIntentService.
 */
public class Host {

	public static final StandInServer server = start();

	private static StandInServer start() {
		try {
			ServerSocket socket = new ServerSocket(0);
			int port = socket.getLocalPort();
			socket.close();
			System.setProperty("smiles.apiDomain", "127.0.0.1:" + port);
			System.setProperty("smiles.catalogHost", "127.0.0.1:" + port);
			return new StandInServer(port).start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Application app() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		return app;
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
		for (String price : server.take(regid)) {
			handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", price));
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
