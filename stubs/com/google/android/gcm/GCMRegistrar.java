/*
 * Stand-in for the GCM client library's GCMRegistrar. Google's push service is shut down, so this makes the
 * registration id itself and hands it to the app's GCMIntentService as the service did. The id and the
 * "registered on server" flag are kept in this stand-in's own SharedPreferences.
 */
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void onDestroy(Context context) {
	}

	/** The new id reaches GCMIntentService.onRegistered, which stores it (see GCMBaseIntentService). */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.INTENT_REGISTRATION);
		intent.putExtra("registration_id", "APA91" + UUID.randomUUID().toString().replace("-", ""));
		handToService(context, intent);
	}

	public static void unregister(Context context) {
		Intent intent = new Intent(GCMBaseIntentService.INTENT_REGISTRATION);
		intent.putExtra("unregistered", getRegistrationId(context));
		prefs(context).edit().clear().commit();
		handToService(context, intent);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void storeRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static void handToService(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
