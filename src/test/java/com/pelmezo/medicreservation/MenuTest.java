/*
 * Checks the main menu's tab host: which activity each bottom radio button shows, and how the
 * action-type extra selects My reservations both at start and through a new intent. It also covers
 * the logout menu item and where it is offered, and the About tab's four text tabs, including
 * swapping their images.
 */
package com.pelmezo.medicreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelmezo.medicreservation.activity.BaseActivity;
import com.pelmezo.medicreservation.activity.LoginActivity;
import com.pelmezo.medicreservation.activity.MainMenuActivity;
import com.pelmezo.medicreservation.activity.about.AboutActivity;
import com.pelmezo.medicreservation.activity.myexpert.MyExpertActivity;
import com.pelmezo.medicreservation.activity.myreversation.MyReservationActivity;
import com.pelmezo.medicreservation.activity.reserveexpert.ReserveExpertActivity;
import com.pelmezo.widget.TabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class MenuTest extends AppTest {

	@Test
	public void radioButtonsSwitchTheTabs() {
		MainMenuActivity menu = mainMenu();
		// With no action-type extra, the menu opens on My experts.
		assertEquals(MyExpertActivity.class, tab(menu).getClass());
		assertEquals(ReserveExpertActivity.class, tab(menu, R.id.menu_reserve_expert).getClass());
		assertEquals(MyReservationActivity.class, tab(menu, R.id.menu_my_reservation).getClass());
		assertEquals(AboutActivity.class, tab(menu, R.id.menu_about).getClass());
		assertEquals(MyExpertActivity.class, tab(menu, R.id.menu_my_expert).getClass());
	}

	@Test
	public void actionTypeOneOpensMyReservations() {
		mainMenu();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class)
				.putExtra(MainMenuActivity.ACTION_TYPE, MainMenuActivity.GO_TO_MY_RESERVATION);
		assertEquals(MyReservationActivity.class,
				tab(Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get()).getClass());

		// A menu already running on the default tab must switch on newIntent too, not only when it
		// is created with the extra.
		ActivityController<MainMenuActivity> running = Robolectric.buildActivity(MainMenuActivity.class).setup();
		assertEquals(MyExpertActivity.class, tab(running.get()).getClass());
		running.newIntent(intent);
		assertEquals(MyReservationActivity.class, tab(running.get()).getClass());
	}

	@Test
	public void logoutClearsTheSavedUserAndReturnsToLogin() {
		Activity screen = tab(mainMenu());
		// Logout finishes the current screen, starts LoginActivity and clears the saved user,
		// which loadUser then finds absent.
		shadowOf(screen).clickMenuItem(BaseActivity.MENU_LOGOUT);
		assertTrue(screen.isFinishing());
		assertFalse(next(screen, LoginActivity.class).isFinishing());

		GlobalData.loadUser(RuntimeEnvironment.getApplication());
		assertNull(GlobalData.getUser());
	}

	@Test
	public void onlyScreensPastLoginOfferLogout() {
		// One RoboMenu is reused: LoginActivity adds no items, then a tab screen adds the logout
		// item with its string title.
		RoboMenu options = new RoboMenu();
		Robolectric.setupActivity(LoginActivity.class).onCreateOptionsMenu(options);
		assertEquals(0, options.size());

		Activity screen = tab(mainMenu());
		screen.onCreateOptionsMenu(options);
		assertEquals(screen.getString(R.string.logout), options.findItem(BaseActivity.MENU_LOGOUT).getTitle());
	}

	@Test
	public void aboutTabsShowTheirTexts() {
		Activity about = tab(mainMenu(), R.id.menu_about);
		TabView tabs = find(about.getWindow().getDecorView(), TabView.class);
		int[] firstLines = { R.string.abouttext0, R.string.contacttext0, R.string.helptext0, R.string.ruletext0 };
		// Selecting from the last tab back to the first checks that each tab's list shows its own
		// first text line, whichever tab was selected before.
		for (int i = 3; i >= 0; i--)
			assertEquals(about.getString(firstLines[i]), ReservationsTest.selectTab(about, i).getAdapter().getItem(0));

		// new images replace the tabs, also after a switch away from the first
		ReservationsTest.selectTab(about, 2);
		// Two image arrays, normal and selected, of two entries each leave the TabView with two
		// tabs, and tab 1 still shows the contact text.
		tabs.setImageRes(about, new int[] { R.drawable.about, R.drawable.call },
				new int[] { R.drawable.aboutsel, R.drawable.callsel });
		assertEquals(2, tabs.getChildCount());
		assertEquals(about.getString(R.string.contacttext0), ReservationsTest.selectTab(about, 1).getAdapter().getItem(0));
	}
}
