/*
 * Walks the account flows under Robolectric: the configure wizard, the registration form, the
 * CheckToRegister step that sends the registration to Host.server, and the Login screen. Each test
 * starts from fresh(), which resets static state that survives between tests. It then fills the
 * form through form() and builds CheckToRegister from the intent the form started, because the
 * next activity is not launched automatically. Checks read Host.server's user records, especially
 * their regid, and the activity that the application or the check screen starts next.
 */
package com.lordetor.smiles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevo.ui.AccountConfigure;
import com.calvevo.utils.Constans;
import com.google.android.gcm.GCMRegistrar;

import server.StandInServer;

/** Create an account, sign in; the form's and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void settle() throws Exception {
		Host.settle();
	}

	/**
	 * A device on its first start: no app statics left from other tests, which Robolectric keeps (GCMIntentService
	 * would read the preferences of an earlier test's application).
	 */
	static Application fresh() throws Exception {
		Application app = Host.app(); // first: Host points the address settings at the stand-in server
		// Clears GCMIntentService's private static mSettings by reflection so it is loaded again
		// from this test's application; a null target is used because the field is static.
		Field settings = GCMIntentService.class.getDeclaredField("mSettings");
		settings.setAccessible(true);
		settings.set(null, null);
		// CheckToRegister.name and Constans.isMainScreenActive are static as well and would
		// otherwise keep an earlier test's values.
		CheckToRegister.name = null;
		Constans.isMainScreenActive = false;
		return app;
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Opens the registration form with the given intent, or with null when there is no wizard
	 * intent, then fills every field and presses create. The full name is always "Full " plus the
	 * username. Callers read the form's next started activity to see whether it moved on.
	 */
	static RegisterActivity form(Intent intent, String name, String password, String confirm, String mail) {
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(form, R.id.create_account_username, name);
		type(form, R.id.create_account_password, password);
		type(form, R.id.create_account_confirm_password, confirm);
		type(form, R.id.txtName, "Full " + name);
		type(form, R.id.txtEmail, mail);
		form.findViewById(R.id.create_account_button).performClick();
		return form;
	}

	@Test
	public void createAccount() throws Exception {
		Application app = fresh();
		AccountConfigure wizard = Robolectric.buildActivity(AccountConfigure.class).setup().get();
		// Choosing create account and then next makes the wizard start the registration form,
		// whose intent is passed to form.
		wizard.findViewById(R.id.create_account).performClick();
		wizard.findViewById(R.id.next).performClick();
		RegisterActivity form = form(shadowOf(wizard).getNextStartedActivity(), "t1new", "pw1", "pw1", "t1new@mail.example");
		// CheckToRegister talks to the server asynchronously, hence the wait for the user record
		// to appear.
		Robolectric.buildActivity(CheckToRegister.class, shadowOf(form).getNextStartedActivity()).setup();
		Host.until(() -> Host.server.user("t1new") != null);
		// The new account must carry the push id this device obtained.
		assertEquals(GCMRegistrar.getRegistrationId(app), Host.server.user("t1new").regid);
		// The main screen is started on the application, not on the check activity.
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertFalse(screen.isFinishing());
		assertEquals("Full t1new", ((TextView) screen.findViewById(R.id.profile_name)).getText().toString());
	}

	/**
	 * A device that has its push id but no account on the server for it: the sign-in screen asked for the id;
	 * then a registration with an unreadable first reply, once the device is known to the server.
	 */
	@Test
	public void createAccountOnDeviceWithId() throws Exception {
		Application app = fresh();
		// Registers for push and runs the queued services so the device already has its id before
		// the form is sent.
		GCMRegistrar.register(app, CommonUtilities.SENDER_ID);
		Host.runServices();
		RegisterActivity form = form(null, "t1late", "pw3", "pw3", "t1late@mail.example");
		Robolectric.buildActivity(CheckToRegister.class, shadowOf(form).getNextStartedActivity()).setup();
		Host.until(() -> Host.server.user("t1late") != null);
		assertEquals(GCMRegistrar.getRegistrationId(app), Host.server.user("t1late").regid);

		// Resets the statics again so the second registration starts as on a first launch, while
		// the device keeps its push id.
		fresh();
		String path = "/alpha2/user/register";
		// Replaces the register route with one that puts the real route back and answers an
		// unreadable body, so only the first register request gets the bad reply.
		StandInServer.Route register = Host.server.routes.get(path);
		Host.server.routes.put(path, request -> {
			Host.server.routes.put(path, register);
			return "Service busy";
		});
		try {
			form = form(null, "t1busy", "pw4", "pw4", "t1busy@mail.example");
			CheckToRegister check = Robolectric.buildActivity(CheckToRegister.class, shadowOf(form).getNextStartedActivity())
					.setup().get();
			// Even though the first register reply was unreadable, the check finishes and starts
			// MainActivity, and the user exists with this device's id.
			Host.until(check::isFinishing);
			assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
			assertEquals(GCMRegistrar.getRegistrationId(app), Host.server.user("t1busy").regid);
		} finally {
			// Restores the route even when an assertion fails, so later tests see the normal
			// register route.
			Host.server.routes.put(path, register);
		}
	}

	@Test
	public void formRefusals() throws Exception {
		fresh();
		// An empty confirmation puts the fill-in error on the confirmation field.
		RegisterActivity form = form(null, "t1bad", "pw", "", "t1bad@mail.example");
		assertEquals("Please fill in all fields.",
				((EditText) form.findViewById(R.id.create_account_confirm_password)).getError().toString());
		// A confirmation that does not match also sets an error on that field.
		form = form(null, "t1bad", "pw", "px", "t1bad@mail.example");
		assertNotNull(((EditText) form.findViewById(R.id.create_account_confirm_password)).getError());
		form = form(null, "t1bad", "pw", "pw", "no mail");
		assertNotNull(((EditText) form.findViewById(R.id.txtEmail)).getError());
		// Only the last form is checked here: it started nothing.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void takenUsernameGoesBackToForm() throws Exception {
		Application app = fresh();
		// The name is already taken on the server, where its account carries the regid
		// device-t1taken.
		Host.account("t1taken");
		RegisterActivity form = form(null, "t1taken", "pw2", "pw2", "t1taken@mail.example");
		Robolectric.buildActivity(CheckToRegister.class, shadowOf(form).getNextStartedActivity()).setup();
		Host.until(() -> ShadowToast.showedToast("The username t1taken is already taken"));
		// After the refusal the application starts the form again, and no username is saved in the
		// default preferences.
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), again.getComponent().getClassName());
		assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString(Constans.USERNAME_KEY, null));
		// The existing account's device id is left unchanged.
		assertEquals("device-t1taken", Host.server.user("t1taken").regid);
		// the next try on this device goes through
		form = form(again, "t1other", "pw2", "pw2", "t1other@mail.example");
		Robolectric.buildActivity(CheckToRegister.class, shadowOf(form).getNextStartedActivity()).setup();
		Host.until(() -> Host.server.user("t1other") != null);
		assertEquals(GCMRegistrar.getRegistrationId(app), Host.server.user("t1other").regid);
	}

	@Test
	public void signIn() throws Exception {
		Application app = fresh();
		Host.account("t1sign");
		GCMRegistrar.register(app, CommonUtilities.SENDER_ID);
		Host.runServices();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.account_username, "t1sign");
		// With a wrong password, an alert with a refusal title and message appears while the login
		// screen stays open; it is polled for because the reply is asynchronous.
		type(login, R.id.account_password, "wrong");
		login.findViewById(R.id.next).performClick();
		Host.until(() -> "Sign in failed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wrong username or password", shadowOf(refusal).getMessage().toString());
		assertFalse(login.isFinishing());

		// A correct sign-in moves the account's regid to this device.
		MainActivity main = Host.signIn("t1sign");
		assertFalse(main.isFinishing());
		assertEquals(GCMRegistrar.getRegistrationId(app), Host.server.user("t1sign").regid);
		// Exactly one push is queued for the account's earlier device id; take also empties that
		// queue.
		assertEquals(1, Host.server.take("device-t1sign").size());
	}
}
