/*
 * Drives LoginActivity with the demo account. A good login must save the user id and name but not
 * the password, and open the main menu. A wrong password must show the server's message and keep
 * the screen open, and empty fields must show their hints before any request is sent.
 */
package com.pelmezo.medicreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.pelmezo.medicreservation.activity.LoginActivity;
import com.pelmezo.medicreservation.activity.MainMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

	@Test
	public void goodLoginSavesTheUserAndOpensTheMainMenu() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.userNameView, "demo");
		type(login, R.id.passwordView, "123456");
		click(login, R.id.loginBtn);
		waitFor(login::isFinishing);

		// Clearing the in-memory user before loadUser proves the values come from storage.
		GlobalData.setUser(null);
		GlobalData.loadUser(login);
		assertEquals("U1", GlobalData.getUser().getUserId());
		assertEquals("demo", GlobalData.getUser().getUserName());
		// Reads the preference file by its name to check that no stored value equals the typed
		// password.
		assertFalse(login.getSharedPreferences("PREF_USERINFO", 0).getAll().containsValue("123456"));
		next(login, MainMenuActivity.class);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.userNameView, "demo");
		type(login, R.id.passwordView, "wrong");
		click(login, R.id.loginBtn);

		assertEquals("用户名或密码错误", hint());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyNameOrPasswordShowsItsHintWithoutARequest() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.loginBtn);
		assertEquals(login.getString(R.string.empty_name), hint());
		type(login, R.id.userNameView, "demo");
		click(login, R.id.loginBtn);
		assertEquals(login.getString(R.string.empty_password), hint());
		// No progress dialog was ever shown, so neither empty-field tap sent a request.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof ProgressDialog);
	}
}
