/*
 * Checks that the launcher activity starts the login screen, and that the login screen built from
 * that very intent has text fields for the user name and password. Unlike the other tests here, it
 * runs under the Robolectric runner without extending AppTest.
 */
package com.pelmezo.medicreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelmezo.medicreservation.activity.LoginActivity;
import com.pelmezo.medicreservation.activity.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheLoginScreen() {
		StartUpActivity start = Robolectric.setupActivity(StartUpActivity.class);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// setup takes the activity through create, start and resume, so its views exist before
		// they are looked up.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.userNameView) instanceof EditText);
		assertTrue(login.findViewById(R.id.passwordView) instanceof EditText);
	}
}
