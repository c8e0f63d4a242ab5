/*
 * Drives the registration screen end to end against the test server and checks what the user sees.
 * It opens the screen from the login screen, asks for a verification code, fills the form, submits
 * it and reads the hint. The helpers are meant to run in the order openRegister, requestCode,
 * fill, then a click on register. The tests cover a full registration followed by a login, and
 * refusals reported by the server. They also cover the order of the screen's own field checks, and
 * a submit made before the hospital list has arrived.
 */
package com.pelmezo.medicreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.Spinner;

import com.pelmezo.medicreservation.activity.LoginActivity;
import com.pelmezo.medicreservation.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTest {
	/**
	 * A number the app accepts; it is used both to request the code and to look that code up on
	 * the server.
	 */
	private static final String MOBILE = "13912345678";

	/**
	 * The hospital spinner gets its adapter only when the server's hospital list arrives, so
	 * waiting for it means a submit will not stop at the hospital check.
	 */
	private RegisterActivity openRegister() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.registBtn);
		RegisterActivity register = next(login, RegisterActivity.class);
		Spinner hospitals = (Spinner) register.findViewById(R.id.hospitalSpinner);
		waitFor(() -> hospitals.getAdapter() != null);
		return register;
	}

	private String requestCode(RegisterActivity register) {
		type(register, R.id.mobileView, MOBILE);
		click(register, R.id.verifyCodeBtn);
		Button button = (Button) register.findViewById(R.id.verifyCodeBtn);
		// A granted request starts a countdown at 60 with the button disabled, so seeing 60 means
		// the server has answered and recorded the code.
		waitFor(() -> button.getText().toString().equals("60"));
		assertFalse(button.isEnabled());
		return server.codeFor(MOBILE);
	}

	private void fill(RegisterActivity register, String code) {
		type(register, R.id.userNameView, "lisi2026");
		type(register, R.id.passwordView, "secret1");
		type(register, R.id.confirmPasswordView, "secret1");
		type(register, R.id.identityCardNumberView, "110101199202020000");
		type(register, R.id.nameView, "李四");
		type(register, R.id.verifyCodeView, code);
	}

	@Test
	public void newAccountRegistersAndThenLogsIn() {
		RegisterActivity register = openRegister();
		Spinner hospitals = (Spinner) register.findViewById(R.id.hospitalSpinner);
		assertEquals("第一人民医院", hospitals.getSelectedItem().toString());
		assertEquals(3, hospitals.getCount());

		fill(register, requestCode(register));
		click(register, R.id.registBtn);
		AlertDialog success = hintDialog();
		assertEquals(register.getString(R.string.register_success), shadowOf(success).getMessage());
		success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog finishes the register screen.
		waitFor(register::isFinishing);

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.userNameView, "lisi2026");
		type(login, R.id.passwordView, "secret1");
		click(login, R.id.loginBtn);
		waitFor(login::isFinishing);
		// The user id is the one the server assigned at registration, which shows the login used
		// the new account.
		assertEquals("U2", GlobalData.getUser().getUserId());
	}

	@Test
	public void wrongCodeAndTakenNameAreRefusedWithTheServersMessage() {
		RegisterActivity register = openRegister();
		String code = requestCode(register);
		// Any code but the issued one is refused; switching to 111111 when the issued code happens
		// to be 000000 keeps the test from ever submitting the right code by chance.
		fill(register, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.registBtn);
		assertEquals("验证码错误", hint());

		// The first attempt failed, so the issued code is still sent again, and the seeded name
		// demo now draws the server's duplicate-name message while the screen stays open.
		type(register, R.id.userNameView, "demo");
		type(register, R.id.verifyCodeView, code);
		click(register, R.id.registBtn);
		assertEquals("用户名已存在", hint());
		assertFalse(register.isFinishing());
	}

	@Test
	public void badMobileNumberGetsNoCode() {
		RegisterActivity register = openRegister();
		// The app rejects this eleven-digit value as a mobile number by itself, shows its hint and
		// leaves the code button enabled.
		type(register, R.id.mobileView, "12345678901");
		click(register, R.id.verifyCodeBtn);
		assertEquals(register.getString(R.string.enter_mobile_no_hint), hint());
		assertTrue(register.findViewById(R.id.verifyCodeBtn).isEnabled());
	}

	@Test
	public void submitChecksEachFieldInTurn() {
		RegisterActivity register = openRegister();
		assertEquals(register.getString(R.string.enter_user_name_hint), submit(register));
		type(register, R.id.userNameView, "12345");
		assertEquals(register.getString(R.string.enter_password_hint), submit(register));
		type(register, R.id.passwordView, "12345");
		assertEquals(register.getString(R.string.enter_confirm_password_hint), submit(register));
		type(register, R.id.confirmPasswordView, "123456");
		((Spinner) register.findViewById(R.id.medicineCardType)).setSelection(1);
		assertEquals(register.getString(R.string.enter_medicine_no_hint), submit(register));
		type(register, R.id.medicCardNumberView, "M0002");
		assertEquals(register.getString(R.string.enter_identity_no_hint), submit(register));
		type(register, R.id.identityCardNumberView, "110101199202020000");
		assertEquals(register.getString(R.string.enter_name_hint), submit(register));
		type(register, R.id.nameView, "李四");
		assertEquals(register.getString(R.string.enter_mobile_no_hint), submit(register));
		type(register, R.id.mobileView, MOBILE);
		assertEquals(register.getString(R.string.enter_code_no_hint), submit(register));
		type(register, R.id.verifyCodeView, "123456");
		assertEquals(register.getString(R.string.user_name_rule_hint), submit(register));
		type(register, R.id.userNameView, "lisi");
		assertEquals(register.getString(R.string.password_rule_hint), submit(register));
		type(register, R.id.passwordView, "1234567");
		assertEquals(register.getString(R.string.not_match_password_hint), submit(register));
	}

	@Test
	public void submitBeforeTheHospitalsArriveAsksForOne() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.registBtn);
		// The server's request handler is synchronized on this same object, so holding its monitor
		// keeps the hospital list from arriving and the spinner is still empty at submit.
		synchronized (server) { // the hospital list is answered only after this block
			RegisterActivity register = next(login, RegisterActivity.class);
			fill(register, "123456");
			assertEquals(register.getString(R.string.select_hospital), submit(register));
		}
	}

	/**
	 * Clicks register and returns the hint that the click produced.
	 */
	private static String submit(RegisterActivity register) {
		click(register, R.id.registBtn);
		return hint();
	}
}
