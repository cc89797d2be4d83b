package com.lordetor.smiles;

import android.content.Context;
import android.content.Intent;

import com.calvevo.utils.Constans;

public final class CommonUtilities {
	/**	 * Tag used on log messages.	 */
	static final String TAG = "AndroidHive GCM";

	/**
	 * Registration endpoint on the app server.
	 */
	static final String SERVER_URL = Constans.apiRegister;

	/**	 * Google API project id registered to use GCM.	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**	 * Intent used to display a message in the screen.	 */
	public static final String DISPLAY_MESSAGE_ACTION =	"com.calvevo.googlecloudmessaging.DISPLAY_MESSAGE";

	/**	 * Intent's extra that contains the message to be displayed.	 */
	public static final String EXTRA_MESSAGE = "message";

	/**	 * Notifies UI to display a message.	 */

	static void displayMessage(Context context, String message) {

		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
