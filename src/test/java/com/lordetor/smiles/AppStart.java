/*
 * Starts the app's first screen, AccountConfigure, under Robolectric after Host.app has set up the
 * application. It then waits once, prints the server's base address, and prints every visible
 * non-empty text in the screen's view tree. It asserts nothing.
 */
package com.lordetor.smiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevo.ui.AccountConfigure;

/**
 * The app's start: the launcher screen in its host, Robolectric, against the stand-in server, printing what
 * the screen shows. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@After
	public void settle() throws Exception {
		Host.settle();
	}

	@Test
	public void start() throws Exception {
		Host.app();
		Activity screen = Robolectric.buildActivity(AccountConfigure.class).setup().get();
		// The condition is always true, so the wait ends at its first check.
		Host.until(() -> true);
		System.out.println("stand-in server: " + Host.server.url("/alpha2"));
		System.out.println("screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first and skips any view that is not VISIBLE together with all its
	 * children. It prints each TextView that has text, buttons and edit fields included since they
	 * are TextView subclasses, indented by two spaces.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
