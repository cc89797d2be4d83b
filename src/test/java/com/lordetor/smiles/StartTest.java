/*
 * Checks what the launcher AccountConfigure does with and without a stored account, and the
 * welcome tour on the first main screen. Without an account it shows a wizard whose two radios
 * lead to Login or RegisterActivity. With a loadable account it forwards to MainActivity; when the
 * account's data can't be loaded, it falls back to Login.
 */
package com.lordetor.smiles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.calvevo.ui.AccountConfigure;
import com.calvevo.utils.Constans;
import com.calvevo.welcome.pager.ViewPagerStyle1Activity;

/** The launcher's wizard or main screen; the welcome tour on the first main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void settle() throws Exception {
		Host.settle();
	}

	/**
	 * Builds a fresh wizard, picks one radio and returns the class name of the activity Next
	 * starts. Next stays disabled until a choice is made, and it closes the wizard.
	 */
	static String choose(int radio) {
		AccountConfigure wizard = Robolectric.buildActivity(AccountConfigure.class).setup().get();
		Button next = wizard.findViewById(R.id.next);
		assertFalse(next.isEnabled());
		wizard.findViewById(radio).performClick();
		assertTrue(next.isEnabled());
		next.performClick();
		assertTrue(wizard.isFinishing());
		return shadowOf(wizard).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void wizardOrMainScreen() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AccountTest.fresh());
		assertEquals(Login.class.getName(), choose(R.id.configure_account));
		assertEquals(RegisterActivity.class.getName(), choose(R.id.create_account));

		Host.account("t1start");
		// A stored username and mail mark the device as signed in, so the launcher skips the
		// wizard.
		prefs.edit().putString(Constans.USERNAME_KEY, "t1start").putString(Constans.MAIL_KEY, "t1start@mail.example")
				.commit();
		AccountConfigure start = Robolectric.buildActivity(AccountConfigure.class).setup().get();
		// No Next button means the wizard layout was not shown.
		assertNull(start.findViewById(R.id.next));
		Host.until(start::isFinishing);
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("t1start", main.getStringExtra("name"));
		// The stored registration id is the device-<name> one that pushTo also addresses
		// elsewhere.
		assertEquals("device-t1start", prefs.getString(Constans.REGID_KEY, null));

		// an account whose data can't be loaded signs in again
		prefs.edit().putString(Constans.USERNAME_KEY, "t1gone").commit();
		AccountConfigure gone = Robolectric.buildActivity(AccountConfigure.class).setup().get();
		Host.until(gone::isFinishing);
		assertEquals(Login.class.getName(), shadowOf(gone).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void welcomeTourOnFirstMainScreen() throws Exception {
		AccountTest.fresh();
		Host.account("t1tour");
		// Signing in starts the tour, and next builds it.
		ViewPagerStyle1Activity tour = SettingsTest.next(Host.signIn("t1tour"), ViewPagerStyle1Activity.class);
		ViewPager pager = tour.findViewById(R.id.viewPager);
		View next = tour.findViewById(R.id.nextImage), prev = tour.findViewById(R.id.prevImage);
		// Seven pages, with indices 0 to 6.
		assertEquals(7, pager.getAdapter().getCount());
		assertTrue(pager.getChildCount() > 0); // the first page shows
		assertEquals(View.INVISIBLE, prev.getVisibility());
		// Six clicks move from page 0 to the last page, 6.
		for (int page = 1; page < 7; page++)
			next.performClick();
		assertEquals(6, pager.getCurrentItem());
		assertEquals(View.VISIBLE, prev.getVisibility());
		prev.performClick();
		assertEquals(5, pager.getCurrentItem());
		// Next on page 5 returns to page 6; a further next on the last page closes the tour.
		next.performClick();
		assertFalse(tour.isFinishing());
		next.performClick();
		assertTrue(tour.isFinishing());
		// once only; a start with no registration id stored yet goes on too
		PreferenceManager.getDefaultSharedPreferences(tour).edit().remove(Constans.REGID_KEY).commit();
		// A MainActivity built again neither finishes nor starts the tour.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
